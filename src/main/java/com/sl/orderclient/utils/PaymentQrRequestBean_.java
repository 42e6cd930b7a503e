/*
 * Builds PaymentQrRequestBean instances with their dependencies filled in and makes the UI helpers
 * run on the main thread. Either factory method stores the context and, optionally, a root
 * fragment, and then init_ wires the RequestHelper and the activity. showToast and showProgressBar
 * are wrapped so that request callbacks on any thread can touch views.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.UiThreadExecutor;

public final class PaymentQrRequestBean_ extends PaymentQrRequestBean {
  private Context context_;
  private Object rootFragment_;

  private PaymentQrRequestBean_(Context context) {
    context_ = context;
    init_();
  }

  private PaymentQrRequestBean_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static PaymentQrRequestBean_ getInstance_(Context context) {
    return new PaymentQrRequestBean_(context);
  }

  public static PaymentQrRequestBean_ getInstance_(Context context, Object rootFragment) {
    return new PaymentQrRequestBean_(context, rootFragment);
  }

  /**
   * The RequestHelper gets the same context and root fragment as this bean.
   */
  private void init_() {
    requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
    // The activity field is set only for an Activity context; with any other context it stays
    // null, and callbacks that use it would fail.
    if (context_ instanceof Activity) {
      ctx = ((Activity) context_);
    } else {
      Log.w("PaymentQrRequestBean_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
    }
  }

  /**
   * Swaps in a new context and redoes all wiring, while the root fragment from construction is
   * kept.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  public void showToast(final String message, final int duration) {
    // Calls already on the main thread run at once; calls from any other thread are posted to the
    // UI thread with no delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToast(message, duration);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          PaymentQrRequestBean_.super.showToast(message, duration);
        }
      }, 0L);
    }
  }

  @Override
  public void showProgressBar(final boolean visible) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showProgressBar(visible);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          PaymentQrRequestBean_.super.showProgressBar(visible);
        }
      }, 0L);
    }
  }
}
