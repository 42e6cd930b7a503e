/*
 * Subclass of PaymentCardListActivity that fills the parent's helpers, views, click handlers and
 * the showRegister extra, and moves calls onto the right thread, using AndroidAnnotations helpers.
 * onCreate first runs init_, which builds the preferences and helper singletons and reads the
 * intent extras. It then lets the parent create itself and sets the layout, which fires
 * onViewChanged to bind views and listeners and then call onAfterViews. View work (list update,
 * toast, progress bar, dialog removal) is posted to the UI thread, while loadPaymentCardList runs
 * on a background executor. IntentBuilder_ builds the launching intent and can add showRegister.
 */
package com.sl.orderclient.payment.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.payment.PaymentRequestService_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentCardListActivity_
    extends PaymentCardListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_.showRegister writes under this key and injectExtras_ reads it back, so both
     * sides depend on this one string.
     */
    public final static String SHOW_REGISTER_EXTRA = "showRegister";
    /**
     * Holds the listeners registered during init_ and calls their onViewChanged each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class; a class that was never put yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener lands on
        // this activity's notifier. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so view binding and onAfterViews run only after init_ and the
        // parent's onCreate have set up their fields.
        setContentView(R.layout.paymentcard_list_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets the notifier look views up through HasViews; it yields null when the layout has no
        // view with that id.
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate can already use these fields. Each
     * helper comes from getInstance_ with this activity as context, and extras are read last.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        requestHelper = RequestHelper_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        paymentRequestService = PaymentRequestService_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the view is in place, so any later
        // layout change also rebinds the fields and runs onAfterViews again.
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

    public static PaymentCardListActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentCardListActivity_.IntentBuilder_(context);
    }

    public static PaymentCardListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PaymentCardListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can give null if the layout lacks the id. Listeners are attached only to
        // views that were found, but onAfterViews runs either way.
        listView = hasViews.internalFindViewById(android.R.id.list);
        listEmptyTextView = hasViews.internalFindViewById(R.id.list_empty_tv);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        registerCard = hasViews.internalFindViewById(R.id.btn_register_card);
        if (registerCard!= null) {
            registerCard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRegisterClick();
                }

            });
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position's adapter item is cast to PaymentCard, so the list's
                    // adapter must hold PaymentCard objects, as PaymentCardListAdapter does.
                    onItemClickListView(((PaymentCard) parent.getAdapter().getItem(position)));
                }

            });
        }
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras at all, showRegister keeps the value it already has.
        if (extras_ == null) {
            return ;
        }
        if (extras_.containsKey(SHOW_REGISTER_EXTRA)) {
            // The extra is read as Serializable and cast to Boolean, so a stored null makes
            // showRegister null.
            showRegister = ((Boolean) extras_.getSerializable(SHOW_REGISTER_EXTRA));
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced: a new intent carrying the key
        // overrides showRegister, and one without the key leaves it as it was.
        injectExtras_();
    }

    @Override
    protected void updateListItems(final List<PaymentCard> items) {
        // Posted to the UI thread with zero delay, so the list can be updated from the background
        // load. The caller returns before the update has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentCardListActivity_.super.updateListItems(items);
            }

        }
        , 0);
    }

    @Override
    protected void showToast(final String message, final int toastLength) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentCardListActivity_.super.showToast(message, toastLength);
            }

        }
        , 0);
    }

    @Override
    protected void showProgressBar(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentCardListActivity_.super.showProgressBar(show);
            }

        }
        , 0);
    }

    @Override
    protected void removeDialog() {
        // On the main thread the dialog is removed at once. From any other thread the removal is
        // posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PaymentCardListActivity_.super.removeDialog();
                }

            }
            , 0);
        }
    }

    @Override
    protected void loadPaymentCardList() {
        // The parent's load runs off the UI thread. A Throwable from it is passed to the default
        // uncaught exception handler rather than being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PaymentCardListActivity_.super.loadPaymentCardList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the intent that opens this activity. Built from a fragment, it routes the
     * result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentCardListActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentCardListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentCardListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes precedence so its onActivityResult gets the result. Otherwise an
            // Activity context starts with the stored options. A plain context cannot receive a
            // result, so it just starts the activity and requestCode is not used.
            if (fragmentSupport_!= null) {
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

        /**
         * Stores the flag under SHOW_REGISTER_EXTRA, where injectExtras_ picks it up when the
         * activity is created.
         */
        public PaymentCardListActivity_.IntentBuilder_ showRegister(Boolean showRegister) {
            return super.extra(PaymentCardListActivity_.SHOW_REGISTER_EXTRA, showRegister);
        }

    }

}
