/*
 * Shows text pushes from OnReceivedTextPushEvent on the default EventBus as non-cancelable alert
 * dialogs over an Activity.
 */
package com.sl.orderclient.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.sl.orderclient.R;
import com.sl.orderclient.events.OnReceivedTextPushEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextPushHandler {

    protected Activity ctx;

    /**
     * Registers with the default EventBus; onDestroy must be called to unregister, or the bus
     * keeps delivering events to this object.
     */
    protected void onAfterInject() {
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, whichever thread posted it, as the dialog needs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedTextPushEvent(OnReceivedTextPushEvent e) {
        showTextPush(e.getTitle(), e.getMessage());
    }

    public void showTextPush(String title, String message) {
        // Does nothing when no Activity is set or it is finishing. A null title falls back to
        // general_attention, and the close button has no listener, so it only dismisses the
        // dialog.
        if (ctx != null && !ctx.isFinishing()) {
            new AlertDialog.Builder(ctx)
                    .setTitle((title == null) ? ctx.getString(R.string.general_attention) : title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.general_close, null)
                    .show();
        }
    }

}
