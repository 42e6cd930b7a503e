/*
 * Builds PhotoBean instances with the permission helper, the customer repository and the activity
 * filled in. It also makes sure the choice dialog is always built on the main thread. Both factory
 * methods end in init_, and rebind repeats it for a new context.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.sl.orderclient.repository.CustomerRepository_;

import org.androidannotations.api.UiThreadExecutor;

public final class PhotoBean_ extends PhotoBean {
  private Context context_;
  private Object rootFragment_;

  private PhotoBean_(Context context) {
    context_ = context;
    init_();
  }

  private PhotoBean_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static PhotoBean_ getInstance_(Context context) {
    return new PhotoBean_(context);
  }

  public static PhotoBean_ getInstance_(Context context, Object rootFragment) {
    return new PhotoBean_(context, rootFragment);
  }

  /**
   * Both helpers are created with the same context and root fragment as this bean.
   */
  private void init_() {
    this.permissionHelper = PermissionHelper_.getInstance_(context_, rootFragment_);
    this.customerRepository = CustomerRepository_.getInstance_(context_, rootFragment_);
    // The activity is set only for an Activity context; otherwise it stays null, and the dialog
    // and intent methods would fail.
    if (context_ instanceof Activity) {
      activity = ((Activity) context_);
    } else {
      Log.w("PhotoBean_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
    }
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  /**
   *
   * @see PhotoBean#showSelfieDialog()
   *
   */
  @Override
  public void showSelfieDialog() {
    // On the main thread the dialog is built at once; from any other thread it is posted to the UI
    // thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showSelfieDialog();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          PhotoBean_.super.showSelfieDialog();
        }
      }, 0L);
    }
  }
}
