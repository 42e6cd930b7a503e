/*
 * Builds ShowcaseViewHelper instances through static factories and fills the parent's protected
 * fields. init_ creates the preferences and payment-card bean and registers with
 * OnViewChangedNotifier. It stores the context as the activity only when it is one. When a
 * HasViews later arrives, onViewChanged looks up the four target views by id, so show() depends on
 * that callback having run.
 */
package com.sl.orderclient.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.R;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.RegisterNewPaymentCardBean_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowcaseViewHelper_
    extends ShowcaseViewHelper
    implements OnViewChangedListener
{

    private Context context_;
    /**
     * Null when the one-argument factory is used; it is passed on to the payment-card bean
     * factory.
     */
    private Object rootFragment_;

    private ShowcaseViewHelper_(Context context) {
        context_ = context;
        init_();
    }

    private ShowcaseViewHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ShowcaseViewHelper_ getInstance_(Context context) {
        return new ShowcaseViewHelper_(context);
    }

    public static ShowcaseViewHelper_ getInstance_(Context context, Object rootFragment) {
        return new ShowcaseViewHelper_(context, rootFragment);
    }

    private void init_() {
        myPrefs = new MyPrefs_(context_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        registerNewPaymentCardBean = RegisterNewPaymentCardBean_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            // With a non-Activity context, the parent's context field is left unset, and show()
            // and onClick both call methods on it.
            Log.w("ShowcaseViewHelper_", ((("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated")));
        }
    }

    /**
     * Runs init_ again with the new context, which rebuilds the collaborators and keeps the
     * earlier rootFragment_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        departureButton = hasViews.internalFindViewById(R.id.neworder_map_departure_button);
        acceptAddressButton = hasViews.internalFindViewById(R.id.neworder_map_bottom_container);
        myLocationButton = hasViews.internalFindViewById(R.id.neworder_map_mylocation_button);
        settterImageView = hasViews.internalFindViewById(R.id.neworder_map_departure_setter_image_view);
    }
}
