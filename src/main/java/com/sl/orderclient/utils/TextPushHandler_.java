/*
 * Subclass that sets the Activity on TextPushHandler and then registers it on the event bus
 * through onAfterInject. showTextPush is overridden so the dialog is always built on the main
 * thread. Each getInstance_ call builds a new instance that registers itself at once.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.androidannotations.api.UiThreadExecutor;

public final class TextPushHandler_
    extends TextPushHandler
{

    private Context context_;
    private Object rootFragment_;

    private TextPushHandler_(Context context) {
        context_ = context;
        init_();
    }

    private TextPushHandler_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static TextPushHandler_ getInstance_(Context context) {
        return new TextPushHandler_(context);
    }

    public static TextPushHandler_ getInstance_(Context context, Object rootFragment) {
        return new TextPushHandler_(context, rootFragment);
    }

    /**
     * ctx is set only when the context is an Activity; otherwise a warning is logged, and
     * showTextPush does nothing while ctx is null.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            this.ctx = ((Activity) context_);
        } else {
            Log.w("TextPushHandler_", ((("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated")));
        }
        onAfterInject();
    }

    /**
     * Reassigns the context and reruns init_, which calls onAfterInject again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showTextPush(final String title, final String message) {
        // On the main thread the dialog is shown directly. From any other thread it is posted
        // through UiThreadExecutor, so the call returns before the dialog appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTextPush(title, message);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TextPushHandler_.super.showTextPush(title, message);
            }

        }
        , 0);
    }

}
