/*
 * Setup follows a fixed order. onCreate makes this activity's notifier current, creates the helper
 * beans and reads the extras before the base onCreate runs. setContentView then binds every view
 * field and listener and finally calls onAfterViews. Four UI hooks run inline on the main thread
 * and are otherwise posted to it, so network callbacks on other threads may call them directly.
 * IntentBuilder_ starts the screen with the "task" and "preOrderExtra" extras that injectExtras_
 * reads back.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.DateTimeUtils_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker_;
import com.sl.orderclient.utils.WishHelper_;
import com.wafflecopter.charcounttextview.CharCountTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations-style subclass. It creates the helper beans, reads the task and pre-order
 * extras, binds views and listeners from edit_order_layout, and runs the methods that request
 * callbacks call on the main thread.
 */
public final class EditOrderActivity_
    extends EditOrderActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String TASK_EXTRA = "task";
    public static final String PRE_ORDER_EXTRA_EXTRA = "preOrderExtra";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier, so the registerOnViewChangedListener
        // call in init_ lands on this activity's notifier. The previous notifier is put back right
        // after the base onCreate, so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base onCreate already finds the beans and the extras
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binds the views and runs onAfterViews, after super.onCreate has created the progress dialog.
        setContentView(R.layout.edit_order_layout);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the layout. The cast to T is unchecked, so a view of
        // the wrong type only fails where the caller assigns or uses it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dateTimeUtils = DateTimeUtils_.getInstance_(this, null);
        wishHelper = WishHelper_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        requestHelper = RequestHelper_.getInstance_(this, null);
        addressHelper = AddressHelper_.getInstance_(this, null);
        // Read last, after all beans exist. If the intent has no extras, task and preOrderExtra
        // keep their field defaults.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is inflated, so onViewChanged can find every view. Each of the
        // three setContentView forms triggers the same full rebind.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditOrderActivity_.IntentBuilder_ intent(Context context) {
        return new EditOrderActivity_.IntentBuilder_(context);
    }

    public static EditOrderActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new EditOrderActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never passed to putBean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id and cast. A missing id leaves the field null, and a view
        // of another type throws ClassCastException here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        startAddress = ((TextInputEditText) hasViews.internalFindViewById(R.id.startAddress));
        endAddress = ((TextInputEditText) hasViews.internalFindViewById(R.id.endAddress));
        expectedCost = ((TextInputEditText) hasViews.internalFindViewById(R.id.expectedCost));
        distance = ((TextInputEditText) hasViews.internalFindViewById(R.id.distance));
        nameTF = ((EditText) hasViews.internalFindViewById(R.id.nameTF));
        commentTF = ((EditText) hasViews.internalFindViewById(R.id.commentTF));
        commentTFCounter = ((CharCountTextView) hasViews.internalFindViewById(R.id.commentTFCounter));
        passangersSpinner = ((Spinner) hasViews.internalFindViewById(R.id.passangersSpinner));
        payMethodSpinner = ((Spinner) hasViews.internalFindViewById(R.id.payment_method_spinner));
        privacyStatementSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.privacy_statement_switch));
        privacyStatementText = ((TextView) hasViews.internalFindViewById(R.id.privacy_statement_text));
        onlinePaymentOption = ((RadioGroup) hasViews.internalFindViewById(R.id.online_payment_radio_group));
        enterCardData = ((RadioButton) hasViews.internalFindViewById(R.id.enter_card_data));
        cardsSpinner = ((Spinner) hasViews.internalFindViewById(R.id.cards_spinner));
        savedCardsPaymentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.saved_cards_payment_layout));
        onlinePaymentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.depositpayment));
        table = ((TableLayout) hasViews.internalFindViewById(R.id.wishtable));
        taskInfoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.task_detail_layout));
        // Kept as a plain View with no cast, so any view type under that id is accepted.
        legacyPassangers = hasViews.internalFindViewById(R.id.legacyPassangers);
        preOrderSwitch = ((Switch) hasViews.internalFindViewById(R.id.expositenable));
        expositionBtn = ((Button) hasViews.internalFindViewById(R.id.expositionbutton));
        {
            // Looks the button up again instead of reusing expositionBtn. The null check means a
            // layout without this id just gets no click handling.
            View view = hasViews.internalFindViewById(R.id.expositionbutton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EditOrderActivity_.this.onClickExpositionButton();
                    }
                });
            }
        }
        {
            // Optional view as well: with no simplepay_logo in the layout, onSimplePayLogoClick is
            // never wired.
            View view = hasViews.internalFindViewById(R.id.simplepay_logo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EditOrderActivity_.this.onSimplePayLogoClick();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.expositenable);
            // The instanceof test also rejects null, so only a compound button under this id gets
            // the checked-change listener. A plain view would get none.
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        EditOrderActivity_.this.onExpositionRadioChange(buttonView, isChecked);
                    }
                });
            }
        }
        // Called last, once every field and listener is bound, so onAfterViews may use any of the
        // views.
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TASK_EXTRA)) {
                // The key is checked first, so a task already set stays when a new intent lacks
                // the key. A key stored with a null value sets the field to null.
                task = ((Task) extras_.getSerializable(TASK_EXTRA));
            }
            if (extras_.containsKey(PRE_ORDER_EXTRA_EXTRA)) {
                // Read as a boxed Boolean through getSerializable, so the null that
                // IntentBuilder_.preOrderExtra may store comes back as null rather than false.
                preOrderExtra = ((Boolean) extras_.getSerializable(PRE_ORDER_EXTRA_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced. Keys missing from the new intent
        // leave the earlier values in place.
        injectExtras_();
    }

    @Override
    protected void showToast(final String message, final int length) {
        // On the main thread the base method runs synchronously. From any other thread it is
        // queued with zero delay, so the caller returns before the toast is shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showToast(message, length);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    EditOrderActivity_.super.showToast(message, length);
                }
            }, 0L);
        }
    }

    @Override
    protected void updateCardsSpinnerItems(final List<PaymentCard> cards) {
        // Same thread switch for the card list. When it is queued, the base method receives the
        // same list reference later, so the caller should not change the list after the call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.updateCardsSpinnerItems(cards);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    EditOrderActivity_.super.updateCardsSpinnerItems(cards);
                }
            }, 0L);
        }
    }

    @Override
    protected void resetSelectedCard() {
        // Same pattern: the selection is reset inline on the main thread and posted from other
        // threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.resetSelectedCard();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    EditOrderActivity_.super.resetSelectedCard();
                }
            }, 0L);
        }
    }

    @Override
    protected void showPaymentCardRegistrationDialog() {
        // Showing a dialog must happen on the main thread, so calls from request callbacks are
        // posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showPaymentCardRegistrationDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    EditOrderActivity_.super.showPaymentCardRegistrationDialog();
                }
            }, 0L);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditOrderActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() is used as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), EditOrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment's
            // onActivityResult. A non-Activity context cannot receive a result, so it falls back
            // to a plain start and requestCode is ignored.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public EditOrderActivity_.IntentBuilder_ task(Task task) {
            // injectExtras_ reads this key back with getSerializable, so the Task has to travel as
            // a Serializable extra.
            return super.extra(TASK_EXTRA, task);
        }

        /**
         * Boxed, because the map passes its own preOrder extra, which is null when it was not given.
         */
        public EditOrderActivity_.IntentBuilder_ preOrderExtra(Boolean preOrderExtra) {
            return super.extra(PRE_ORDER_EXTRA_EXTRA, preOrderExtra);
        }

    }

}
