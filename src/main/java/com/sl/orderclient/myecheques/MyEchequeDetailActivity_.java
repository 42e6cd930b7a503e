/*
 * Connects MyEchequeDetailActivity to the AndroidAnnotations runtime. It supplies the helper and
 * checker beans, reads the echeque and user from intent extras, binds the layout's views once
 * content is set, and then hands control to onAfterViews. In onCreate, dependencies and extras are
 * filled before the superclass runs and the layout is set last, so onViewChanged finds every field
 * ready. IntentBuilder_ lets other screens build the launching intent, storing extras under the
 * same keys this class reads back.
 */
package com.sl.orderclient.myecheques;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.utils.EchequeHelper_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.SessionChecker_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyEchequeDetailActivity_
        extends MyEchequeDetailActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and injectExtras_; changing only one side would
     * leave the matching field null.
     */
    public static final String ECHEQUE_EXTRA = "echeque";

    public static final String USER_EXTRA = "user";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Per-instance bean registry for BeanHolder; getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ attaches to whichever notifier is current. Swapping in
        // this activity's own notifier makes it the one that later calls onViewChanged. The
        // previous notifier is restored afterwards so objects built later are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content last triggers notifyViewChanged through the override below, which binds
        // the views and calls onAfterViews once beans and extras are already in place.
        setContentView(R.layout.myecheque_detail_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before the superclass's onCreate and before any view exists, so it can only fill beans
     * and extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        echequeHelper = EchequeHelper_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the real call, so the listener finds
        // the views that call just created.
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

    public static MyEchequeDetailActivity_.IntentBuilder_ intent(Context context) {
        return new MyEchequeDetailActivity_.IntentBuilder_(context);
    }

    public static MyEchequeDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyEchequeDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id in the current content; an id missing from the layout
        // leaves its field null.
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        uniqueCodeTextView = hasViews.internalFindViewById(R.id.myecheque_detail_unique_code_text_view);
        usernameTextView = hasViews.internalFindViewById(R.id.myecheque_detail_username_text_view);
        avatarImageView = hasViews.internalFindViewById(R.id.myecheque_detail_avatar_image_view);
        validUntilTextView = hasViews.internalFindViewById(R.id.myecheque_detail_valid_until_text_view);
        sumValueTextView = hasViews.internalFindViewById(R.id.myecheque_detail_available_sum_text_view);
        availableRidesTextView = hasViews.internalFindViewById(R.id.myecheque_detail_available_rides_text_view);
        qrcodeImageView = hasViews.internalFindViewById(R.id.myecheque_detail_qrcode_image_view);
        {
            // The click listener goes on the same QR view; if that view is missing, no listener is
            // set.
            View view = hasViews.internalFindViewById(R.id.myecheque_detail_qrcode_image_view);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickQRCodeImageView();
                    }
                });
            }
        }
        // Called last so every field it uses is already bound.
        onAfterViews();
    }

    /**
     * Copies an extra only when its key is present. A missing key keeps the field's current value,
     * which is null on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MyEchequeDetailActivity_.ECHEQUE_EXTRA)) {
                echeque = ((Echeque) extras_.getSerializable(MyEchequeDetailActivity_.ECHEQUE_EXTRA));
            }
            if (extras_.containsKey(MyEchequeDetailActivity_.USER_EXTRA)) {
                user = ((TaxiUser) extras_.getSerializable(MyEchequeDetailActivity_.USER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so echeque and user follow the newly set intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<MyEchequeDetailActivity_.IntentBuilder_> {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, MyEchequeDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so a result
            // launch returns to it.
            super(fragment.getActivity(), MyEchequeDetailActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch delivers the result to that fragment. An Activity context goes
            // through ActivityCompat with any options set on the builder. Any other context just
            // starts the activity, and requestCode is ignored.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public MyEchequeDetailActivity_.IntentBuilder_ echeque(Echeque echeque) {
            // Stored under ECHEQUE_EXTRA, which injectExtras_ reads back with getSerializable and
            // casts to Echeque; user() below does the same with USER_EXTRA.
            return super.extra(ECHEQUE_EXTRA, echeque);
        }

        public MyEchequeDetailActivity_.IntentBuilder_ user(TaxiUser user) {
            return super.extra(USER_EXTRA, user);
        }
    }
}
