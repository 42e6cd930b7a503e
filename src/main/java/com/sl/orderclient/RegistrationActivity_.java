/*
 * Subclass of RegistrationActivity that builds it through AndroidAnnotations at runtime: it
 * creates the helper beans, looks up the views after the layout is set, wires the two buttons, and
 * makes UI-touching methods run on the main thread. The order during onCreate is: init_ creates
 * the beans and registers the view listener; setContentView triggers onViewChanged; onViewChanged
 * assigns the view fields and then calls onAfterViews. It also supplies a builder for starting
 * this screen from a Context or a support Fragment.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.functions.LoginHelper_;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.models.exchanges.RegisterResponse;
import com.sl.orderclient.utils.BasicParamsBean_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistrationActivity_
    extends RegistrationActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean map used by getBean and putBean, keyed by class.
     */
    private final Map<Class<?> , Object> objectGraph_ = new HashMap<Class<?> , Object>();

    /**
     * The notifier swap is needed because init_ registers this object as a listener on whichever
     * notifier is current. It makes that listener land on this instance's own notifier. The
     * previous notifier is restored before the layout is set. The layout is set last, so the view
     * lookups and onAfterViews happen inside onCreate, once the beans exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.registration_layout);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View > T internalFindViewById(int id) {
        // The cast is unchecked. A view of a different type fails with a ClassCastException where
        // the result is assigned, not here.
        return ((T) findViewById(id));
    }

    /**
     * Bean fields are filled before super.onCreate, so they are ready for onResume and
     * onAfterViews.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        paramsDownloader = ParamsDownloader_.getInstance_(this);
        basicParamsBean = BasicParamsBean_.getInstance_(this, null);
    }

    /**
     * All three setContentView overloads notify the listener, so views are re-bound whenever the
     * content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static RegistrationActivity_.IntentBuilder_ intent(Context context) {
        return new RegistrationActivity_.IntentBuilder_(context);
    }

    public static RegistrationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RegistrationActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T > T getBean(Class<T> clazz) {
        // Returns null for a class that was never stored. Storing the same class again replaces
        // the earlier bean.
        return ((T) objectGraph_.get(clazz));
    }

    @Override
    public<T > void putBean(Class<T> clazz, T bean) {
        objectGraph_.put(clazz, bean);
    }

    /**
     * Views missing from the layout leave their fields null. Only the two buttons are null-checked
     * before listeners are attached. onAfterViews is called last because it needs toolbar and
     * tv_terms.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        emailTF = ((EditText) hasViews.internalFindViewById(R.id.regemailTF));
        repEmailTF = ((EditText) hasViews.internalFindViewById(R.id.regrepemailTF));
        passTF = ((EditText) hasViews.internalFindViewById(R.id.regpasswordTF));
        repPassTF = ((EditText) hasViews.internalFindViewById(R.id.regreppasswordTF));
        firstNameTF = ((EditText) hasViews.internalFindViewById(R.id.ownerfirstname));
        lastNameTF = ((EditText) hasViews.internalFindViewById(R.id.ownerlastname));
        phoneNumberTF = ((EditText) hasViews.internalFindViewById(R.id.ownerphonenumber));
        tv_terms = ((TextView) hasViews.internalFindViewById(R.id.tv_terms));
        cb_terms = ((CheckBox) hasViews.internalFindViewById(R.id.cb_acceptterms));
        privacyStatementTV = ((TextView) hasViews.internalFindViewById(R.id.tv_privacy_statement));
        cb_gdpr = ((CheckBox) hasViews.internalFindViewById(R.id.cb_acceptgdpr));
        cbNewsletter = ((CheckBox) hasViews.internalFindViewById(R.id.cb_newsletter));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.general_toolbar));
        View view_ = hasViews.internalFindViewById(R.id.registerBtn);
        View view_0 = hasViews.internalFindViewById(R.id.backtologinBtn);
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistrationActivity_.this.onClickRegisterButton();
                }

            }
            );
        }
        if (view_0!= null) {
            view_0.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistrationActivity_.this.onClickBackToLoginButton();
                }

            }
            );
        }
        onAfterViews();
    }

    /**
     * Both response handlers are handed to the main thread, because they touch views, preferences
     * and dialogs after a network reply.
     */
    @Override
    protected void registerResponseHandler(final RegisterResponse registerResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationActivity_.super.registerResponseHandler(registerResponse);
            }

        }
        , 0);
    }

    @Override
    protected void loginResponseHandler(final GetLoginResponse getLoginResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationActivity_.super.loginResponseHandler(getLoginResponse);
            }

        }
        , 0);
    }

    /**
     * Runs directly when already on the main thread, and queues the call otherwise.
     */
    @Override
    protected void showValidataionMessage(final int stringId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showValidataionMessage(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RegistrationActivity_.super.showValidataionMessage(stringId);
                }

            }
            , 0);
        }
    }

    /**
     * Queued on the main thread even when the caller is already there. This is unlike
     * showValidataionMessage, so the toast appears after the current task ends.
     */
    @Override
    protected void showToast(final String msg, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationActivity_.super.showToast(msg, duration);
            }

        }
        , 0);
    }

    /**
     * The varargs array is captured as it is, so the queued call sees the same title and message
     * strings.
     */
    @Override
    protected void showProgressDialog(final boolean show, final String... title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationActivity_.super.showProgressDialog(show, title);
            }

        }
        , 0);
    }

    @Override
    protected void showRegistrationErrorDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegistrationActivity_.super.showRegistrationErrorDialog();
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegistrationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegistrationActivity_.class);
        }

        /**
         * The fragment's host activity is used as the context. The fragment is kept so that
         * results go back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegistrationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts the screen through whichever owner can receive a result: the fragment if one was
         * given, otherwise an Activity context with any stored options. A plain non-Activity
         * context falls back to startActivity, which ignores requestCode, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
