/*
 * Static helpers that change an Activity's soft keyboard through its InputMethodManager.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class KeyBoard {

    /**
     * Each method calls toggleSoftInput, which flips the keyboard's current state rather than
     * setting it, so the result depends on whether the keyboard is already shown.
     */
    public static void show(final Activity activity) {
        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE));
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hide(final Activity activity) {
        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE));
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void toggle(final Activity activity) {
        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE));
        // The no-argument isActive is true when any view is active in the input method.
        if (imm.isActive()){
            hide(activity);
        }else{
            show(activity);
        }
    }



}
