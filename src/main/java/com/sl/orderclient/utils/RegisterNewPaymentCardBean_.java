/*
 * Builds RegisterNewPaymentCardBean instances with preferences, the RequestHelper and the activity
 * filled in. It also runs the card check on a background executor and the dialog on the UI thread.
 * Callers use the factory methods or rebind to set the context. The overrides route each call to
 * its thread before the base code runs.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class RegisterNewPaymentCardBean_ extends RegisterNewPaymentCardBean {
  private Context context_;
  private Object rootFragment_;

  private RegisterNewPaymentCardBean_(Context context) {
    context_ = context;
    init_();
  }

  private RegisterNewPaymentCardBean_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static RegisterNewPaymentCardBean_ getInstance_(Context context) {
    return new RegisterNewPaymentCardBean_(context);
  }

  public static RegisterNewPaymentCardBean_ getInstance_(Context context, Object rootFragment) {
    return new RegisterNewPaymentCardBean_(context, rootFragment);
  }

  /**
   * The activity field is filled only for an Activity context; otherwise it stays null, and the
   * dialog and toast code would fail.
   */
  private void init_() {
    myPrefs = new MyPrefs_(context_);
    requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
    if (context_ instanceof Activity) {
      context = ((Activity) context_);
    } else {
      Log.w("RegisterNewPaymentCardB", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
    }
  }

  /**
   * Replaces the context and rebuilds the preferences, the RequestHelper and the activity; the
   * root fragment from construction stays.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  /**
   *
   * @see RegisterNewPaymentCardBean#showRegisterCardDialog()
   *
   */
  @Override
  protected void showRegisterCardDialog() {
    // The dialog is always posted to the UI thread, even when the call comes from the main thread,
    // so it appears only after the current work finishes.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RegisterNewPaymentCardBean_.super.showRegisterCardDialog();
      }
    }, 0L);
  }

  /**
   *
   * @see RegisterNewPaymentCardBean#showRegisterPaymentCardsDialogIfNeeded()
   *
   */
  @Override
  public void showRegisterPaymentCardsDialogIfNeeded() {
    // The card check is queued on the background executor and the method returns at once, so the
    // network call never blocks the caller's thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          RegisterNewPaymentCardBean_.super.showRegisterPaymentCardsDialogIfNeeded();
        } catch (Throwable throwable) {
          // Any Throwable from the background work goes to the default uncaught-exception handler
          // rather than being lost on the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
}
