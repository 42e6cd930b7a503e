/*
 * Builds PermissionHelper instances and fills in their preferences, PowerManager and context. Both
 * factory methods end in init_, and rebind repeats it for a new context.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.os.PowerManager;

public final class PermissionHelper_ extends PermissionHelper {
  private Context context_;
  private Object rootFragment_;

  private PermissionHelper_(Context context) {
    context_ = context;
    init_();
  }

  private PermissionHelper_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static PermissionHelper_ getInstance_(Context context) {
    return new PermissionHelper_(context);
  }

  public static PermissionHelper_ getInstance_(Context context, Object rootFragment) {
    return new PermissionHelper_(context, rootFragment);
  }

  /**
   * Any Context type is accepted here, because PermissionHelper's root context is a plain Context,
   * not an Activity.
   */
  private void init_() {
    this.myPrefs = new MyPrefs_(context_);
    this.pm = ((PowerManager) context_.getSystemService(Context.POWER_SERVICE));
    this.ctx = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
