/*
 * Subclass of ScanActivity that wires in its views, its intent extra and a bean map while it runs.
 * onCreate makes this activity's view-change notifier current, registers itself on it and reads
 * the qrData extra before the base onCreate runs, then sets scan_layout. Setting the layout fires
 * onViewChanged, which binds toolbar and mySurfaceView and calls afterViews. setIntent reads the
 * extra again, and the static intent methods return a builder that puts qrData into the launch
 * Intent and starts the activity.
 */
package com.sl.orderclient.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanActivity_ extends ScanActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String QR_DATA_EXTRA = "qrData";
    /**
     * Made current only during init_ and super.onCreate so that listeners registered there land
     * here; each setContentView override notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean store for this activity, keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back after super.onCreate; the swap makes
        // registerOnViewChangedListener in init_ attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the old notifier is restored still reaches onViewChanged,
        // because the setContentView overrides notify onViewChangedNotifier_ directly.
        setContentView(R.layout.scan_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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

    public static ScanActivity_.IntentBuilder_ intent(Context context) {
        return new ScanActivity_.IntentBuilder_(context);
    }

    public static ScanActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ScanActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before afterViews so it can use toolbar and mySurfaceView; a layout
        // lacking these ids leaves the fields null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mySurfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.camera_view));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no qrData key, qrData keeps its current value, so a later setIntent
        // without the key does not clear it.
        if (extras_!= null) {
            if (extras_.containsKey(QR_DATA_EXTRA)) {
                qrData = extras_.getString(QR_DATA_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ScanActivity_.IntentBuilder_> {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ScanActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScanActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment builder starts through the fragment so the result returns to it; an
            // Activity context uses ActivityCompat with lastOptions; any other Context falls back
            // to startActivity, which delivers no result and drops requestCode.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ScanActivity_.IntentBuilder_ qrData(String qrData) {
            // Stores the value under QR_DATA_EXTRA, the same key injectExtras_ reads back.
            return super.extra(QR_DATA_EXTRA, qrData);
        }

    }

}
