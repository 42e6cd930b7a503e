/*
 * Subclass of SettingsActivity that fills its injected fields, binds its views and listeners, and
 * moves some calls onto the right thread. onCreate makes this activity's own notifier the current
 * one and runs init_, which builds the prefs, fetches the shared helper instances and registers
 * for view changes. Then the parent onCreate runs and the previous notifier is restored. Every
 * setContentView override fires the notifier, so onViewChanged looks up the views, attaches click,
 * check and text listeners, and calls onAfterViews last. updateFields, showPicture,
 * showAlertDialog and showToast run on the main thread, and uploadPhoto runs on a background
 * executor.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.repository.CustomerRepository_;
import com.sl.orderclient.utils.BasicParamsBean_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader_;
import com.sl.orderclient.utils.PermissionHelper_;
import com.sl.orderclient.utils.PhotoBean_;
import com.sl.orderclient.utils.SessionChecker_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
    extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; because onCreate installs it before init_ runs, the
     * registration in init_ lands here and not on another component's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Store for the BeanHolder contract, keyed by class; it starts empty and only getBean and
     * putBean touch it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, but the override still fires this
        // instance's notifier, so the view fields are bound here, after the parent onCreate has
        // returned.
        setContentView(R.layout.settings_layout);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment, and an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    /**
     * Called before super.onCreate, so every injected field is already set when the parent's
     * onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        // Registers with whatever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        paramsDownloader = ParamsDownloader_.getInstance_(this);
        basicParamsBean = BasicParamsBean_.getInstance_(this, null);
        permissionHelper = PermissionHelper_.getInstance_(this, null);
        photoBean = PhotoBean_.getInstance_(this, null);
        customerRepository = CustomerRepository_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change calls onViewChanged again, so a second setContentView rebinds the
        // fields and attaches fresh listeners to the new views.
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

    /**
     * Builds an intent for SettingsActivity_ rather than the parent class, so the started activity
     * gets this injection and binding.
     */
    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    /**
     * With a fragment, the builder routes startForResult through that fragment so the result
     * returns to it.
     */
    public static SettingsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when nothing was stored under the class; the cast is unchecked.
     */
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * An id missing from the current layout leaves its field null, and the listener blocks below
     * skip such views through their null checks.
     */
    public void onViewChanged(HasViews hasViews) {
        emailTF = hasViews.internalFindViewById(R.id.newemailTF);
        newPasswordTF = hasViews.internalFindViewById(R.id.newpasswordTF);
        repPassTF = hasViews.internalFindViewById(R.id.newreppasswordTF);
        oldPassTF = hasViews.internalFindViewById(R.id.oldpasswordTF);
        firstNameTF = hasViews.internalFindViewById(R.id.newfirstname);
        lastNameTF = hasViews.internalFindViewById(R.id.newlastname);
        phoneNumberTF = hasViews.internalFindViewById(R.id.newphonenumber);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.general_toolbar));
        taxameterSwitch = hasViews.internalFindViewById(R.id.taxameter_switch);
        newsletterSwitch = hasViews.internalFindViewById(R.id.newsletter_switch);
        uploadPhotoButton = hasViews.internalFindViewById(R.id.upload_photo_button);
        photoLayout = hasViews.internalFindViewById(R.id.photo_layout);
        privacyStatementTV = hasViews.internalFindViewById(R.id.tv_privacy_statement);
        profilePictureView = hasViews.internalFindViewById(R.id.profile_picture_view);
        removePhotoButton = hasViews.internalFindViewById(R.id.remove_photo_button);
        privacyStatementCb = hasViews.internalFindViewById(R.id.cb_acceptgdpr);
        {
            View view = hasViews.internalFindViewById(R.id.updateBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SettingsActivity_.this.onClickUpdateButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.backtomapBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SettingsActivity_.this.onClickBackToMapButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.upload_photo_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SettingsActivity_.this.takeSelfie();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.remove_photo_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SettingsActivity_.this.removePhoto();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.cb_acceptgdpr);
            // The instanceof test rejects both null and non-CheckBox views; the forwarded call
            // passes the button and its new checked state.
            if (view instanceof CheckBox) {
                ((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SettingsActivity_.this.onAcceptPrivacy(compoundButton, b);
                    }

                }
                );
            }
        }
        {
            // Unlike the blocks above, this casts before checking, so a view with this id that is
            // not a TextView throws ClassCastException.
            TextView textView = ((TextView) hasViews.internalFindViewById(R.id.newpasswordTF));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Only this callback forwards, so onTextChangeNewPassword runs on every edit
                    // of the new-password field, not once after typing ends.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SettingsActivity_.this.onTextChangeNewPassword();
                    }

                }
                );
            }
        }
        // Runs after every field and listener is in place, so onAfterViews can use them.
        onAfterViews();
    }

    @Override
    protected void updateFields() {
        // On the main thread the parent runs at once; from any other thread it is posted with zero
        // delay, and the caller returns before the update happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateFields();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    // Qualified super calls the parent implementation directly, so the posted task
                    // does not re-enter this override and post itself again.
                    SettingsActivity_.super.updateFields();
                }

            }, 0L);
        }
    }

    @Override
    protected void showPicture(final byte[] img) {
        // The posted task keeps a reference to the same array, so it shows whatever the array
        // holds when the task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showPicture(img);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    SettingsActivity_.super.showPicture(img);
                }

            }, 0L);
        }
    }

    @Override
    protected void showAlertDialog(final int title, final int message, final boolean finish) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(title, message, finish);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    SettingsActivity_.super.showAlertDialog(title, message, finish);
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(message, length);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    SettingsActivity_.super.showToast(message, length);
                }

            }, 0L);
        }
    }

    @Override
    protected void uploadPhoto(final Bitmap bitmap565, final ProgressDialog progressDialog) {
        // The upload is queued on the background executor even when the caller is already off the
        // main thread, and this method returns before it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    SettingsActivity_.super.uploadPhoto(bitmap565, progressDialog);
                } catch (Throwable _ex) {
                    // A failure inside the task is passed to the thread's default
                    // uncaught-exception handler rather than ending only inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ex);
                }
            }

        }
        );
    }

    /**
     * Intent builder for this activity; it holds a fragment only when built from one.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes precedence. Otherwise an Activity context starts for a result with
            // any stored options, and a plain Context can only start the activity, so no result
            // comes back.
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

    }

}
