/*
 * Lets the user review and finish an order before sending it. It fills the form from the task,
 * writes each change from spinners, switches and dialogs back into that task, and then posts it.
 * Pay methods, wish attributes and pre-order limits come from JSON and values in the shared
 * preferences. The wish table is built at runtime and read back by a recursive walk at posting
 * time. Online payment with two-step payment on sends the request to a separate prepare URL and
 * may need a saved card. The card list is fetched on each resume and again after a successful
 * card-registration event, and a successful post opens a payment page or the next order screen and
 * finishes this one.
 */
package com.sl.orderclient;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norbelor.payment.v2.request.option.OneClickPaymentOption;
import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.Attribute;
import com.sl.orderclient.models.AttributeValue;
import com.sl.orderclient.models.PayMethod;
import com.sl.orderclient.models.PaymentCardItem;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPriceCalculation;
import com.sl.orderclient.models.Wish;
import com.sl.orderclient.models.enums.PaymentMethod;
import com.sl.orderclient.models.enums.PaymentType;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.models.exchanges.NewTaskRequest;
import com.sl.orderclient.models.exchanges.PaymentCardResponse;
import com.sl.orderclient.models.exchanges.PrepareTwoStepNewTaskResponse;
import com.sl.orderclient.models.exchanges.TaskPaymentOption;
import com.sl.orderclient.payment.CardItemSelectedListener;
import com.sl.orderclient.payment.PaymentPageActivity_;
import com.sl.orderclient.payment.card.PaymentCardListActivity_;
import com.sl.orderclient.preorder.PreOrderListActivity_;
import com.sl.orderclient.taxameter.events.OnCardRegisterCompleteEvent;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.DateTimeUtils;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MeasurementUtil;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ResourceHelper;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.orderclient.utils.SystemUtil;
import com.sl.orderclient.utils.TaskUtil;
import com.sl.orderclient.utils.WishHelper;
import com.wafflecopter.charcounttextview.CharCountTextView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity to update an order
 */
@EActivity
public class EditOrderActivity extends AppCompatActivity {

    public static final int EDIT_TASK_REQUEST = 123;
    private static final String LOG_TAG = EditOrderActivity.class.getSimpleName();
    /**
     * The order being edited. onAfterViews reads it to fill the form, the listeners and dialogs
     * write the user's choices straight into it, and postOrder serializes it as the request body,
     * so it must be non-null before the views are set up.
     */
    protected Task task;
    @ViewById
    protected Toolbar toolbar;
    @ViewById
    protected TextInputEditText startAddress;
    @ViewById
    protected TextInputEditText endAddress;
    @ViewById
    protected TextInputEditText expectedCost;
    @ViewById
    protected TextInputEditText distance;

    @ViewById
    protected EditText nameTF;

    @ViewById
    protected EditText commentTF;

    @ViewById
    protected CharCountTextView commentTFCounter;

    @ViewById
    protected Spinner passangersSpinner;

    @ViewById(R.id.payment_method_spinner)
    protected Spinner payMethodSpinner;

    /**
     * Kept in the same order as the pay-method spinner's adapter, with the placeholder with id -1
     * at index 0. The item listener and handlePostOrder look entries up by spinner position, so
     * the two must not drift apart.
     */
    private List<PayMethod> payMethods;

    @ViewById(R.id.privacy_statement_switch)
    protected SwitchCompat privacyStatementSwitch;

    @ViewById(R.id.privacy_statement_text)
    protected TextView privacyStatementText;

    @ViewById(R.id.online_payment_radio_group)
    protected RadioGroup onlinePaymentOption;

    @ViewById(R.id.enter_card_data)
    protected RadioButton enterCardData;

    @ViewById(R.id.cards_spinner)
    protected Spinner cardsSpinner;

    @ViewById(R.id.saved_cards_payment_layout)
    protected LinearLayout savedCardsPaymentLayout;

    @ViewById(R.id.depositpayment)
    protected LinearLayout onlinePaymentLayout;

    @ViewById(R.id.wishtable)
    protected TableLayout table;

    @ViewById(R.id.task_detail_layout)
    protected LinearLayout taskInfoLayout;

    @ViewById
    protected View legacyPassangers;

    @ViewById(R.id.expositenable)
    protected Switch preOrderSwitch;

    @ViewById(R.id.expositionbutton)
    protected Button expositionBtn;

    @Bean
    protected DateTimeUtils dateTimeUtils;
    @Bean
    protected WishHelper wishHelper;
    @Bean
    protected MaintenanceChecker maintenanceChecker;
    @Bean
    protected SessionChecker sessionChecker;
    @Bean
    protected RequestHelper requestHelper;
    @Bean
    protected AddressHelper addressHelper;
    @Pref
    protected MyPrefs_ myPrefs;
    /**
     * The saved card chosen for one-click payment. It is null after a deselect, an empty option
     * after resetSelectedCard, and a filled option once a card and its password are entered.
     * postOrder rejects the first two when the saved-cards option is checked.
     */
    private OneClickPaymentOption oneClickPaymentOption;
    private SimpleDateFormat dateFormat;
    private ProgressDialog progress;
    /**
     * When TRUE, the first onResume opens the date-time picker at once and then clears the flag,
     * so later resumes fall back to the pay-method prompt.
     */
    protected Boolean preOrderExtra;

    /**
     * The last limit warning shown by updateDateTime. It is cancelled before a new one is shown so
     * toasts do not pile up. Its being null also marks the first violation, which is the only time
     * the call-dispatcher dialog opens.
     */
    private Toast limitWarningToast;
    protected TaskPriceCalculation taskPriceCalculation;

    /**
     * Guards showPaymentCardRegistrationDialog against stacking. It is set when the dialog is
     * shown and cleared by its dismiss or cancel listener.
     */
    private boolean isPresentCardRegistrationDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single progress dialog is reused for every post. postOrder shows it only if it is not
        // already showing, and the request's finallyRequest dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.wait));
        progress.setMessage(getString(R.string.sending));
        progress.setIndeterminate(true);
        progress.setCancelable(true);
    }

    @AfterViews
    protected void onAfterViews() {
        // Runs after the annotated views are bound, so every view field used below is ready here.
        // It also relies on task already being set.
        oneClickPaymentOption = new OneClickPaymentOption();
        dateFormat = new SimpleDateFormat(getString(R.string.datetime_mins));
        toolbar.setTitle(R.string.orderdetails);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // altCity serves as the "has a destination" test here and again in the pay-method listener
        // and the pre-order conflict dialog.
        startAddress.setText(addressHelper.formattedDepartureAddressFromTask(task));

        if (task.getAltCity()!=null) {
            endAddress.setText(addressHelper.destinationAddressToString(task));
        } else {
            endAddress.setText(R.string.overview_order_not_specified);
        }
        // With no tariff calculation the whole cost and distance block is hidden instead of
        // showing empty fields. Otherwise the cost is cut to whole forints and the metres are
        // converted to kilometres for display.
        if (task.getTaxiTariffCalculation()!=null) {
            expectedCost.setText(task.getTaxiTariffCalculation().getCostTo().intValue() + " Ft");
            distance.setText((MeasurementUtil.convertMeterToKilometer(task.getTaxiTariffCalculation().getDistance().floatValue())).toString() + " km");
        } else {
            taskInfoLayout.setVisibility(View.GONE);
        }

        nameTF.setText(task.getName());
        initPassangers();

        if (task.getExposition() != null) {
            expositionBtn.setText(dateFormat.format(task.getExposition()));
        }

        commentTF.setText(task.getStatement());
        commentTFCounter.setEditText(commentTF);
        // Resets the line count on each character-count change so the comment field grows to fit
        // its text.
        commentTFCounter.setCharCountChangedListener(new CharCountTextView.CharCountChangedListener() {
            @Override
            public void onCountChanged(int count, boolean exceeded) {
                // hack to have multiline exist & re-layout done
                commentTF.setLines(commentTF.getLineCount());
            }
        });
        initPayMethodSpinner();

        // The string resource receives the privacy-statement link from the preferences, with a
        // fixed anchor appended, and a second linked text. LinkMovementMethod makes the resulting
        // HTML links clickable.
        privacyStatementText.setText(Html.fromHtml(getResources()
                .getString(R.string.fare_summary_privacy_statement, myPrefs.privacyStatementLink().get() + "#otpmobildtd",
                        getString(R.string.fare_summary_simple_regulation))));
        privacyStatementText.setMovementMethod(LinkMovementMethod.getInstance());

        // enterPassword stores the card option once the user has picked a card and entered its
        // password. deselect drops it and moves the spinner back to the placeholder at index 0.
        cardsSpinner.setOnItemSelectedListener(new CardItemSelectedListener(this) {
            @Override
            public void enterPassword(OneClickPaymentOption oneClickPaymentOption) {
                EditOrderActivity.this.oneClickPaymentOption = oneClickPaymentOption;
            }

            @Override
            public void deselect() {
                EditOrderActivity.this.oneClickPaymentOption = null;
                cardsSpinner.setSelection(0);
            }
        });

        initWishFields();
        // Switching to manual card entry hides the saved-card list and clears any chosen card.
        // Switching to saved cards shows the list and may offer card registration when no card
        // exists yet.
        onlinePaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.enter_card_data:
                        savedCardsPaymentLayout.setVisibility(View.GONE);
                        resetSelectedCard();
                        break;
                    case R.id.pay_with_saved_cards:
                        savedCardsPaymentLayout.setVisibility(View.VISIBLE);
                        showPaymentCardRegistrationDialog();
                        break;
                }
            }
        });
        // The switch starts checked only when the activity was opened with the pre-order extra.
        // The time button is shown only while the switch is on.
        preOrderSwitch.setChecked(Boolean.TRUE.equals(preOrderExtra));
        if (!preOrderSwitch.isChecked()) {
            expositionBtn.setVisibility(View.GONE);
        }

        // A pre-order time limit of 0 turns pre-ordering off, so the switch and the time button
        // are both hidden.
        if(myPrefs.preOrderTimeLimit().get() == 0) {
            preOrderSwitch.setVisibility(View.GONE);
            expositionBtn.setVisibility(View.GONE);
        }
    }

    @Click(R.id.expositionbutton)
    protected void onClickExpositionButton() {
        try {
            // The picker opens at the task's current exposition if there is one. Otherwise it
            // opens at the configured minimum lead time from now, in the time zone stored in the
            // preferences.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(myPrefs.timeZone().get()));

            if (task.getExposition() != null) {
                cal.setTimeInMillis(task.getExposition());
            } else {
                cal.add(Calendar.MINUTE, myPrefs.preOrderMinTimeMinutes().get());
            }
            showDateTimePicker(cal);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds the pay-method spinner from the JSON list in the preferences. It adds the
     * placeholder, drops the e-cheque method for non-e-cheque users, gives each item a localized
     * name found through its tag, and preselects the task's method or the default. Any failure is
     * logged and reported, and the spinner is left as it was.
     */
    private void initPayMethodSpinner() {
        try {
            Type collectionType = new TypeToken<ArrayList<PayMethod>>() {
            }.getType();
            payMethods = new Gson().fromJson(myPrefs.payMethods().get(), collectionType);
            if (payMethods != null && payMethods.size() > 0) {

                // The placeholder's id of -1 means "nothing chosen". The listener turns it into a
                // null pay-method id, and handlePostOrder checks for it when no default is set.
                PayMethod pleaseSelectItem= new PayMethod();
                pleaseSelectItem.setId(-1);
                pleaseSelectItem.setTag("please_select");
                payMethods.add(0, pleaseSelectItem);

                // Only the first entry tagged "echeque" is removed. The break leaves the loop
                // right after the removal, so the iterator is never used again on the changed
                // list.
                if (!myPrefs.isEchequeUser().get()){
                    for (PayMethod payMethodItem : payMethods){
                        if ("echeque".equals(payMethodItem.getTag())){
                            payMethods.remove(payMethodItem);
                            break;
                        }
                    }
                }

                int itemIndex = 0;
                int selectedIndex = 0;
                int defaultIndex = 0;
                for (PayMethod payMethodItem : payMethods) {
                    // A result of -1 means no string resource matches the tag, and the item then
                    // shows the generic "unknown" name.
                    int resId = ResourceHelper.getResId(payMethodItem.getTag(), R.string.class);
                    if (resId != -1) {
                        payMethodItem.setName(getResources().getString(resId));
                    } else {
                        payMethodItem.setName(getResources().getString(R.string.general_string_unknown));
                    }
                    if (payMethodItem.getId().equals(myPrefs.payMethodDefault().get())) {
                        defaultIndex = itemIndex;
                    }
                    if (payMethodItem.getId().equals(task.getPayMethodId())) {
                        selectedIndex = itemIndex;
                    }
                    itemIndex++;
                }
                ArrayAdapter<PayMethod> adapter = new ArrayAdapter<PayMethod>(this, android.R.layout.simple_spinner_item, payMethods);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                payMethodSpinner.setAdapter(adapter);
                // The order of the branches matters. A pre-order combined with two-step online
                // payment raises the conflict dialog first. Two-step online payment without a
                // destination asks for an address next. Online payment otherwise shows the card
                // section. Any other method hides that section and clears the chosen card. In the
                // first two cases the online-payment layout stays as it was.
                payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                        PayMethod method = payMethods.get(index);
                        if (method.getId().intValue() == -1) {
                            task.setPayMethodId(null);
                        } else {
                            task.setPayMethodId(method.getId());
                            if (PaymentMethod.ONLINE_PAYMENT.name().equalsIgnoreCase(method.getTag()) && myPrefs.twoStepPaymentEnabled().getOr(false) && preOrderSwitch.isChecked()) {
                                buildAndShowPreOrderWithOnlinePaymentDialog();
                            } else if (PaymentMethod.ONLINE_PAYMENT.name().equalsIgnoreCase(method.getTag()) && myPrefs.twoStepPaymentEnabled().getOr(false) && task.getAltCity() == null) {
                                buildAndShowMissingDestinationAddressDialog();
                            } else if (PaymentMethod.ONLINE_PAYMENT.name().equalsIgnoreCase(method.getTag())) {
                                onlinePaymentLayout.setVisibility(View.VISIBLE);
                                showPaymentCardRegistrationDialog();
                            } else {
                                onlinePaymentLayout.setVisibility(View.GONE);
                                resetSelectedCard();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // When the task has no pay method yet, the configured default is selected. If that
                // id is not in the list either, the index stays 0, the placeholder.
                payMethodSpinner.setSelection(task.getPayMethodId() != null ? selectedIndex : defaultIndex);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one table row per wish attribute from the JSON in the preferences. Type 1 gets a
     * checkbox, types 3 and 4 get a spinner, and type 2 gets only its label. Each input is tagged
     * with the attribute tag so findTaggedValues can rebuild the wish list when the order is
     * posted.
     */
    private void initWishFields() {
        if (!myPrefs.attributes().exists()){
            return;
        }

        // Labels are in Hungarian only when the device's default language code is "hun". Every
        // other locale gets the English label.
        boolean hasHungarianLanguage = Locale.getDefault().getISO3Language().equals("hun");

        LayoutInflater inflater = LayoutInflater.from(this);

        try {
            Type collectionType = new TypeToken<List<Attribute>>() {
            }.getType();
            List<Attribute> attrs = new GsonBuilder().create().fromJson(myPrefs.attributes().get(), collectionType);

            for (Attribute attr : attrs) {
                // Returns the task's existing wish for this attribute, if any, which is used below
                // to preselect the input.
                Wish wish = wishHelper.findWish(task.getWishes(), attr.getTag());
                TableRow tableRow = (TableRow) inflater.inflate(R.layout.form_table_row, null);

                TextView label = (TextView) inflater.inflate(R.layout.form_table_label, null);
                label.setText(hasHungarianLanguage ? attr.getLabel_hu() : attr.getLabel_en());

                tableRow.addView(label);

                switch (attr.getType()) {
                    case 1:
                        CompoundButton check = (CompoundButton) inflater.inflate(R.layout.form_table_boolean, null);
                        check.setTag(attr.getTag());

                        tableRow.addView(check);
                        if (wish != null) {
                            // A boolean wish is checked when its value is 1: Integer 1 as set
                            // here, or 1.0 in a task the server sent back (Gson).
                            check.setChecked(wish.getValue() instanceof Number && ((Number) wish.getValue()).intValue() == 1);
                        }
                        break;
                    case 2:
                        Log.d(getClass().getName(), "INT NOT SUPPORTED");
                        break;
                    case 3:
                    case 4:
                        List<AttributeValue> values = attr.getValues();

                        // With no values, the row is still added, holding only its label.
                        if (values == null || values.isEmpty()) {
                            break;
                        }

                        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                        params.weight = 1.0f;

                        Spinner spinner = (Spinner) inflater.inflate(R.layout.form_spinner, null);
                        spinner.setLayoutParams(params);
                        spinner.setTag(attr.getTag());

                        tableRow.addView(spinner);

                        int position = 0;
                        // The passenger attribute replaces the legacy passenger spinner. It gets
                        // no "all the same" entry, so the first real value is selected by default.
                        if ("PASSANGERS".equals(attr.getTag())) {
                            legacyPassangers.setVisibility(View.GONE);
                            // a single passenger option leaves the row out of the table
                            if (values.size()==1) {
                                // The continue skips table.addView, so the row is dropped. The
                                // legacy spinner stays hidden as well.
                                continue;
                            }
                        } else {
                            // Other spinners start with an entry that has only a display value and
                            // no tag. findTaggedValues skips tagless entries, so leaving it
                            // selected sends no wish for that attribute.
                            AttributeValue empty = new AttributeValue();
                            empty.setValue(getString(R.string.allthesame));
                            values.add(0, empty);
                        }

                        // The existing wish selects the entry whose tag equals its value. If
                        // several entries match, the last one wins, and with no match the first
                        // entry stays selected.
                        if (wish != null) {
                            for (int i = 0; i < values.size(); i++) {
                                AttributeValue val = values.get(i);
                                if (wish.getValue().equals(val.getTag())) {
                                    position = i;
                                }
                            }
                        }

                        ArrayAdapter<AttributeValue> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values.toArray(new AttributeValue[0]));

                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerArrayAdapter);
                        spinner.setSelection(position);
                        break;
                }
                table.addView(tableRow);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Shows the time button while the pre-order switch is on and hides it otherwise. Turning the
     * switch off does not clear an exposition already set on the task.
     */
    @CheckedChange(R.id.expositenable)
    protected void onExpositionRadioChange(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            expositionBtn.setVisibility(View.VISIBLE);
        } else {
            expositionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each entry in the passenger string array is matched by its first character only. For
     * example, a task with 3 passengers selects the first entry starting with "3", and a null
     * count is treated as 1. The same first character is parsed back into the task whenever the
     * selection changes.
     */
    private void initPassangers() {
        final String[] passangersArr = getResources().getStringArray(R.array.passangerEnrties);
        for (int i = 0; i < passangersArr.length; i++) {
            String passangerCount = String.valueOf(task.getPassangers() != null ? task.getPassangers() : 1);
            if (passangerCount.equals(passangersArr[i].substring(0, 1))) {
                passangersSpinner.setSelection(i);
                break;
            }
        }
        passangersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                task.setPassangers(Integer.parseInt(passangersArr[index].substring(0, 1)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                task.setPassangers(1);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while started, so onCardRegisterCompleteEvent receives card registrations.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The maintenance and session checks run on every return to the screen, before any pay-method
     * or picker prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();

        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();

        if (Boolean.TRUE.equals(preOrderExtra)) {
            preOrderExtra = false;
            onClickExpositionButton();
        } else {
            showPaymentMethodOptions();
        }
        // The card list is reloaded on each resume, so a card registered on another screen shows
        // up when the user comes back.
        loadPaymentCardList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu action is sending the order, which goes through handlePostOrder's checks
        // before any request is made.
        MenuItem item = menu.add(R.string.postorder);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(R.drawable.send);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                handlePostOrder();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Walks the view tree depth-first and appends one wish per tagged input. A checked
     * CompoundButton gives value 1, and a spinner gives its selected entry's tag. Spinner is
     * itself a ViewGroup, so its branch must come before the generic ViewGroup branch, or the walk
     * would descend into the spinner's children. Label TextViews match no branch and are skipped.
     */
    private void findTaggedValues(ViewGroup group, List<Wish> wishes) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            String tag = (String) view.getTag();

            if (view instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) view;

                if (button.isChecked()) {
                    Wish wish = new Wish();
                    wish.setTag(tag);
                    wish.setValue(1);

                    wishes.add(wish);
                }
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                Object item = spinner.getAdapter().getItem(spinner.getSelectedItemPosition());

                if (item instanceof AttributeValue) {
                    AttributeValue value = (AttributeValue) item;
                    if(value.getTag() == null){
                        continue;
                    }
                    Wish wish = new Wish();
                    wish.setTag(tag);
                    wish.setValue(value.getTag());

                    wishes.add(wish);
                }
            } else if (view instanceof ViewGroup) {
                findTaggedValues((ViewGroup) view, wishes);
            }
        }
    }

    // BUTTONS

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super. Instead it clears the alternate address and the tariff calculation and
     * returns to the map screen with this task, clearing the activities above it.
     */
    @Override
    public void onBackPressed() {
        TaskUtil.resetAltAddress(task);
        task.setTaxiTariffCalculation(null);
        NewOrderMapActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).task(task).start();
    }


    /**
     * Opens the date-time dialog with a hint that describes the allowed window. The hint shows
     * dates when the maximum is over 720 minutes, and times otherwise. For example, a minimum of
     * 30 and a maximum of 1440 uses the "mintime_date" hint with both values as dates. A maximum
     * of 0 means no upper limit and leaves the hint empty and hidden.
     */
    private void showDateTimePicker(Calendar cal) {
        final Integer preOrderMinTime = myPrefs.preOrderMinTimeMinutes().get();
        final Integer preOrderMaxTime = myPrefs.preOrderTimeLimit().get();
        final String finalHintText;
        if (preOrderMinTime > 0) {
            if (preOrderMaxTime > TimeUnit.HOURS.toMinutes(12)) {
                finalHintText = getString(R.string.exposition_date_dialog_hint_mintime_date,
                        dateTimeUtils.getDateStr(preOrderMinTime), dateTimeUtils.getDateStr(preOrderMaxTime));
            } else {
                finalHintText = getString(R.string.exposition_date_dialog_hint_mintime,
                        dateTimeUtils.getTimeStr(preOrderMinTime), dateTimeUtils.getTimeStr(preOrderMaxTime));
            }
        } else {
            if (preOrderMaxTime != 0) {
                if (preOrderMaxTime > TimeUnit.HOURS.toMinutes(12)) {
                    finalHintText = getString(R.string.exposition_date_dialog_hint_date,
                            dateTimeUtils.getDateStr(preOrderMaxTime));
                } else {
                    finalHintText = getString(R.string.exposition_date_dialog_hint, dateTimeUtils.getTimeStr(preOrderMaxTime));
                }
            } else {
                finalHintText = "";
            }
        }

        View view = getLayoutInflater().inflate(R.layout.activity_datetimepicker, null);
        TextView hintText = view.findViewById(R.id.hint);
        hintText.setVisibility(preOrderMaxTime > 0 ? View.VISIBLE : View.GONE);
        hintText.setText(finalHintText);
        // OK keeps the exposition that updateDateTime last accepted and goes on to the pay-method
        // prompt. Cancel clears the exposition but leaves the switch on, so handlePostOrder will
        // ask for a date.
        final AlertDialog dialog = new AlertDialog.Builder(EditOrderActivity.this)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    	showPaymentMethodOptions();
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetExposition();
                    }
                })
                .create();
        dialog.show();

        // The earliest date is now plus the minimum lead time, with -1 minute when that preference
        // is unset. It is never earlier than one second ago. With a minimum of 30, for example,
        // the earlier half-hour is excluded.
        final Calendar minDateCal = Calendar.getInstance();
        minDateCal.add(Calendar.MINUTE, myPrefs.preOrderMinTimeMinutes().getOr(-1));

        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setMinDate(Math.max(minDateCal.getTimeInMillis(), System.currentTimeMillis() - 1000L));

        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // The latest date is now plus the maximum in milliseconds. For example, 1440 minutes gives
        // 86,400,000 ms, or one day ahead. The long factor keeps the product from overflowing int.
        if(preOrderMaxTime != 0) {
            datePicker.setMaxDate(System.currentTimeMillis() + preOrderMaxTime*1000L*60);
        }

        // The date listener is only set on API 26 and later. On older versions, a date change
        // takes effect only once the time is changed as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    updateDateTime(cal, datePicker, timePicker, dialog, preOrderMinTime, preOrderMaxTime, finalHintText);
                }
            });
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                updateDateTime(cal, datePicker, timePicker, dialog, preOrderMinTime, preOrderMaxTime, finalHintText);
            }
        });
        // The time listener is already attached here, so a change made by these setters also goes
        // through updateDateTime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(cal.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        }
    }

    /**
     * Tells the user the chosen time is past the pre-order limit, shown as a date above 720
     * minutes and as a time otherwise. A call button that opens the dialer with the company number
     * is added only when that number is stored.
     */
    protected void showCallDispatcherDialog() {
        final Integer preOrderMaxTime = myPrefs.preOrderTimeLimit().get();
        final String hintText = getString(R.string.preorder_call_to_dispatcher, preOrderMaxTime > TimeUnit.HOURS.toMinutes(12) ? dateTimeUtils.getDateStr(preOrderMaxTime) : dateTimeUtils.getTimeStr(preOrderMaxTime));
        AlertDialog.Builder builder = new AlertDialog.Builder(EditOrderActivity.this)
                .setTitle(R.string.general_attention)
                .setMessage(hintText)
                .setPositiveButton(R.string.general_close, null);
        if (myPrefs.companyPhoneNumber().getOr(null) == null) {
        } else {
            builder.setNegativeButton(R.string.general_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", myPrefs.companyPhoneNumber().get(), null));
                    startActivity(intent);
                }
            });
        }
        builder.show();
    }

    /**
     * Copies the picker values into cal and checks the lead time in whole minutes. The task's
     * exposition and the button text change only when the time is inside both limits. Otherwise OK
     * is disabled and the task keeps its last valid time.
     */
    private void updateDateTime(Calendar cal, DatePicker datePicker, TimePicker timePicker, AlertDialog dialog, Integer preOrderMinTime, Integer preOrderMaxTime, String hintText) {
        cal.set(Calendar.YEAR, datePicker.getYear());
        cal.set(Calendar.MONTH, datePicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        long showedTime = cal.getTimeInMillis();
        long currentTime = System.currentTimeMillis();
        // The lead time is truncated to whole minutes and then raised by one. For example, a time
        // 30 min 20 s ahead gives 30 + 1 = 31, and one 59 s ahead gives 0 + 1 = 1.
        long diff = (showedTime - currentTime) / 1000L / 60L + TimeUnit.MINUTES.toMinutes(1);

        if (preOrderMaxTime > 0) {
            if (diff > preOrderMaxTime) {
                // The dispatcher dialog opens only while no warning toast exists yet. After that,
                // each new violation only replaces the previous toast.
                if (limitWarningToast != null) {
                    limitWarningToast.cancel();
                } else {
                    showCallDispatcherDialog();
                }

                limitWarningToast = Toast.makeText(getBaseContext(), hintText, Toast.LENGTH_SHORT);
                limitWarningToast.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                return;
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        if (preOrderMinTime > 0) {
            if (diff < preOrderMinTime) {
                if (limitWarningToast != null) {
                    limitWarningToast.cancel();
                }

                limitWarningToast = Toast.makeText(getBaseContext(), hintText, Toast.LENGTH_SHORT);
                limitWarningToast.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                return;
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        expositionBtn.setText(dateFormat.format(cal.getTime()));
        task.setExposition(cal.getTimeInMillis());
    }

    /**
     * Marks the order as immediate by showing the "right away" text and clearing the task's
     * exposition.
     */
    private void resetExposition() {
        expositionBtn.setText(R.string.rightaway);
        task.setExposition(null);
    }

    /**
     * Runs the checks before sending. A pay method is required when there is no default, online
     * payment cannot be combined with a pre-order, and a pre-order needs a time. It then copies
     * the name, comment and wishes into the task. Finally it shows either a reorder-limit warning
     * or a confirmation that calls postOrder.
     */
    protected void handlePostOrder() {
        // A stored default of 0 means there is no default, so the user must have chosen a real
        // method rather than the -1 placeholder.
        if (myPrefs.payMethodDefault().get().intValue() == 0 && (task.getPayMethodId() == null || task.getPayMethodId().intValue() == -1)) {
            Toast.makeText(this, R.string.select_warning_message, Toast.LENGTH_SHORT).show();
            return;
        }

        PayMethod method = payMethods.get(payMethodSpinner.getSelectedItemPosition());
        if (PaymentMethod.ONLINE_PAYMENT.name().equalsIgnoreCase(method.getTag()) && preOrderSwitch.isChecked()) {
            buildAndShowPreOrderWithOnlinePaymentDialog();
            return;
        }
        
        if (preOrderSwitch.isChecked() && task.getExposition() == null) {
            Toast.makeText(this, R.string.select_date_warning_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty name or comment fields leave the task's existing values in place instead of
        // clearing them.
        String statement = commentTF.getText().toString();
        if (statement.length() > 0) {
            task.setStatement(statement);
        }
        String name = nameTF.getText().toString();
        if (name.length() > 0) {
            task.setName(name);
        }

        TableLayout wishTable = findViewById(R.id.wishtable);
        List<Wish> wishes = new ArrayList<>();
        findTaggedValues(wishTable, wishes);
        task.setWishes(wishes);

        // An immediate order within the reorder limit is blocked, and the dialog shows the
        // remaining wait. For example, a limit of 300 s with the last order 120 s ago passes (300
        // − 120) × 1000 = 180,000 ms to getTimePart. Pre-orders skip this check.
        int lastOrderSecondsAgo = (int) ((System.currentTimeMillis() - myPrefs.lastOrderTime().get()) / 1000L);
        if (!preOrderSwitch.isChecked() && lastOrderSecondsAgo < myPrefs.reorderingTimeLimit().get()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditOrderActivity.this)
                    .setTitle(R.string.general_invocation)
                    .setMessage(getString(R.string.postorder_reorder_time_limit_warning, dateTimeUtils.getTimePart((myPrefs.reorderingTimeLimit().get() - lastOrderSecondsAgo) * 1000)))
                    .setPositiveButton(R.string.general_close, null);
            if (myPrefs.companyPhoneNumber().getOr(null) == null) {
            } else {
                builder.setNegativeButton(R.string.general_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
                                myPrefs.companyPhoneNumber().get(), null));
                        startActivity(intent);
                    }
                });
            }
            builder.show();
        } else {
            new android.app.AlertDialog.Builder(EditOrderActivity.this).setTitle(R.string.general_attention).setMessage(R.string.postorderconfirm)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postOrder();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    /**
     * Sends the task to the new-task URL. With two-step online payment it uses the prepare URL
     * instead, and first requires the privacy switch and, when paying by saved card, a card id and
     * password. The one-click option goes into the request only when a card id is set.
     */
    protected void postOrder() {
        NewTaskRequest taskRequest = new NewTaskRequest();
        taskRequest.setTask(task);
        taskRequest.setUserId(myPrefs.userId().get());
        String url = BeanLocator.getNewTaskUrl();
        if (isOnlinePaymentEnabled()) {
            url = BeanLocator.getPrepareTwoStepNewTaskUrl();

            if (!privacyStatementSwitch.isChecked()) {
                showToast(getString(R.string.editorderactivity_privacy_statement_acceptance), Toast.LENGTH_LONG);
                return;
            }
            if (onlinePaymentOption.getCheckedRadioButtonId() == R.id.pay_with_saved_cards
                    && (oneClickPaymentOption == null || StringUtils.isEmpty(oneClickPaymentOption.getCardId())
                || StringUtils.isEmpty(oneClickPaymentOption.getCardPassword()))) {
                showToast(getString(R.string.editorderactivity_required_card_selection), Toast.LENGTH_LONG);
                return;
            }
            TaskPaymentOption paymentOptions = new TaskPaymentOption();
            paymentOptions.setPaymentProviderTag(PaymentType.SIMPLEPAY.name());
            if (oneClickPaymentOption != null && StringUtils.isNotEmpty(oneClickPaymentOption.getCardId())) {
                oneClickPaymentOption.setBrowser(SystemUtil.buildBrowser(getApplicationContext()));
                paymentOptions.setOneClickPaymentOption(oneClickPaymentOption);
            }
            taskRequest.setPaymentOptions(paymentOptions);
        }
        if (!progress.isShowing()) {
            progress.show();
        }

        Gson gson = new GsonBuilder().create();
        requestHelper.sendHTTPPost(url, gson.toJson(taskRequest), true, new RequestHelper.RequestCallback<PrepareTwoStepNewTaskResponse>() {
            @Override
            public void communicationError() {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
            }

            @Override
            public void networkError() {
                showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
            }

            @Override
            public void handledError(String errCode) {
                // Known server error codes get their own message, and anything else gets the
                // generic internal-error toast. A failed payment also clears the chosen card so
                // the user has to pick it again.
                switch (errCode) {
                    case "taxi_user_is_banned":
                        showToast(getString(R.string.banned_user_error_message), Toast.LENGTH_LONG);
                        break;
                    case "taxi_invalid_area":
                        showToast(getString(R.string.invalid_area_error_message), Toast.LENGTH_LONG);
                        break;
                    case "payment_failed":
                        showToast(getString(R.string.payment_failed), Toast.LENGTH_LONG);
                        resetSelectedCard();
                        break;
                    default:
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void successful(PrepareTwoStepNewTaskResponse response) {
                // Copies the alternate-address data from the returned task before moving on. A
                // payment URL in the deposit response leads to the payment page. Otherwise an
                // immediate order goes to the running-order map and a pre-order to the pre-order
                // list.
                addressHelper.copyAltAddressData(task, response.getTask());
                if (response.getDepositResponse() != null && response.getDepositResponse().getPaymentUrl() != null) {
                    Intent depositIntent = PaymentPageActivity_.intent(EditOrderActivity.this)
                            .url(response.getDepositResponse().getPaymentUrl())
                            .task(response.getTask())
                            .get();
                    startActivity(depositIntent);
                    finish();
                } else {
                    Intent intent = !preOrderSwitch.isChecked() ?
                            ProgressOrderMapActivity_.intent(EditOrderActivity.this).initTask(response.getTask()).preorder(false).get() :
                            PreOrderListActivity_.intent(EditOrderActivity.this).get();
                    startActivity(intent);
                    finish();
                    task = response.getTask();
                    //reordering
                    if (!preOrderSwitch.isChecked()) {
                        myPrefs.lastOrderTime().put(System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void finallyRequest() {
                progress.dismiss();
            }
        }, PrepareTwoStepNewTaskResponse.class);
    }

    protected void showToast(String message, int length) {
        Toast.makeText(EditOrderActivity.this, message, length).show();
    }

    /**
     * Offers two ways out when two-step online payment has no destination. One goes back to the
     * map to set a destination. The other resets the spinner to the placeholder and opens the
     * pay-method list again.
     */
    private void buildAndShowMissingDestinationAddressDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(EditOrderActivity.this)
                .setMessage(R.string.editorderactivity_empty_destination_address)
                .setPositiveButton(R.string.editorderactivity_set_destination, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).setNegativeButton(R.string.editorderactivity_other_payment_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setPayMethodId(null);
                        payMethodSpinner.setSelection(0);
                        showPaymentMethodOptions();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Resolves the clash between a pre-order and online payment. One option turns the switch off
     * and clears the exposition, and then asks for a destination if none is set. The other reopens
     * the pay-method dropdown so a different method can be chosen.
     */
    private void buildAndShowPreOrderWithOnlinePaymentDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(EditOrderActivity.this)
                .setMessage(R.string.pre_order_vs_online_payment_warning)
                .setPositiveButton(R.string.editorderactivity_not_preorder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preOrderSwitch.setChecked(false);
                        resetExposition();
                        if (task.getAltCity() == null) {
                            buildAndShowMissingDestinationAddressDialog();
                        }
                    }
                }).setNegativeButton(R.string.editorderactivity_other_payment_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            payMethodSpinner.performClick();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.toString(), e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Posting to the spinner defers the click until its queued layout work has run. The dropdown
     * opens only when there is no default method and the task has no pay method yet.
     */
    private void showPaymentMethodOptions() {
        if (payMethodSpinner != null) {
            payMethodSpinner.post(new Runnable() {
                @Override
                public void run() {
                    if (myPrefs.payMethodDefault().get().intValue() == 0 && task.getPayMethodId() == null) {
                        try {
                            payMethodSpinner.performClick();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.toString(), e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses the raw preference JSON rather than the edited spinner list, so the placeholder is
     * not present. The first method whose tag matches the online-payment name, ignoring case,
     * gives the id. It returns null when there is none.
     */
    private Integer getOnlinePaymentMethodId() {
        PayMethod[] payMethodList = new Gson().fromJson(myPrefs.payMethods().get(), PayMethod[].class);
        for (PayMethod item : payMethodList) {
            if (item.getTag().toLowerCase().equalsIgnoreCase(PaymentMethod.ONLINE_PAYMENT.name().toLowerCase())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * Skipped unless online payment is enabled in the preferences. A handled server error is only
     * logged, while communication and network errors show a toast.
     */
    protected void loadPaymentCardList() {
        if (!myPrefs.onlinePaymentEnabled().get()) {
            return;
        }
        String url = BeanLocator.getAuthGetPaymentCardListServletUrl();
        Gson gson = new GsonBuilder().create();
        requestHelper.sendHTTPPost(url, gson.toJson(new BaseRequest()), true, new RequestHelper.RequestCallback<PaymentCardResponse>() {
            @Override
            public void communicationError() {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
            }

            @Override
            public void networkError() {
                showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
            }

            @Override
            public void handledError(String errCode) {
                Log.w(LOG_TAG, String.format("error: %s", errCode));
            }

            @Override
            public void successful(PaymentCardResponse response) {
                updateCardsSpinnerItems(response.getCards());
            }
        }, PaymentCardResponse.class);
    }

    /**
     * Rebuilds the card spinner with a "please select" entry at index 0, followed by one item per
     * card. An empty list may trigger the registration prompt, whose own checks decide whether it
     * appears.
     */
    protected void updateCardsSpinnerItems(List<PaymentCard> cards) {
        List<PaymentCardItem> paymentCardItems = new ArrayList<>();
        for (PaymentCard card : cards) {
            paymentCardItems.add(new PaymentCardItem(card));
        }
        paymentCardItems.add(0, new PaymentCardItem(getString(R.string.please_select)));
        ArrayAdapter<PaymentCardItem> cardAdapter = new ArrayAdapter<PaymentCardItem>(this,
                android.R.layout.simple_spinner_item, paymentCardItems);
        cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardsSpinner.setAdapter(cardAdapter);
        if (cards.isEmpty()) {
            showPaymentCardRegistrationDialog();
        }
    }

    @Click(R.id.simplepay_logo)
    protected void onSimplePayLogoClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.online_payment_simple_information))));
    }

    protected void resetSelectedCard() {
        cardsSpinner.setSelection(0);
        oneClickPaymentOption = new OneClickPaymentOption();
    }

    /**
     * Offers card registration only when all of these hold: no such dialog is open, two-step
     * online payment is the task's method, saved-card payment is checked, and the card adapter
     * holds only the placeholder.
     */
    protected void showPaymentCardRegistrationDialog() {
        if (isPresentCardRegistrationDialog){
            Log.d(LOG_TAG, "Card registration dialog already present!");
            return;
        }
        if (onlinePaymentOption == null || (cardsSpinner == null || cardsSpinner.getAdapter() == null)
                || (task.getPayMethodId() == null || !isOnlinePaymentEnabled())
                || onlinePaymentOption.getCheckedRadioButtonId() != R.id.pay_with_saved_cards
                || (cardsSpinner.getAdapter().getCount() > 1)) {
            Log.d(LOG_TAG, "Payment card registration dialog cannot be displayed in invalid state!");
            return;
        }
        android.app.AlertDialog paymentRegistrationDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.card_registration)
                .setMessage(R.string.register_payment_card_message)
                .setPositiveButton(R.string.register_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(PaymentCardListActivity_.intent(EditOrderActivity.this)
                                .extra("showRegister", true).get());
                    }
                }).setNegativeButton(R.string.register_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        paymentRegistrationDialog.show();
        isPresentCardRegistrationDialog = true;
        paymentRegistrationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPresentCardRegistrationDialog = false;
            }
        });
        // Cancelling, either through "not now" or back, toggles the manual-entry radio. Its
        // listener then hides the saved-card list and clears the chosen card.
        paymentRegistrationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isPresentCardRegistrationDialog = false;
                enterCardData.toggle();
            }
        });
    }

    /**
     * True only when the task's pay method is the online-payment method from the preferences and
     * two-step payment is on. It parses the preference JSON on each call.
     */
    private boolean isOnlinePaymentEnabled() {
        return getOnlinePaymentMethodId() != null && getOnlinePaymentMethodId().equals(task.getPayMethodId()) &&
                myPrefs.twoStepPaymentEnabled().getOr(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardRegisterCompleteEvent(OnCardRegisterCompleteEvent cardRegisterCompleteEvent) {
        // Events that arrive while the activity is finishing are ignored. A successful
        // registration reloads the cards so the new one can be chosen.
        if(isFinishing()){
            return;
        }

        if (cardRegisterCompleteEvent.isSuccess()) {
            loadPaymentCardList();
        }
    }
}
