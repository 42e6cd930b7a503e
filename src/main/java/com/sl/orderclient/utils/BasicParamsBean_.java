/*
 * Subclass of BasicParamsBean that fills its fields and moves work between threads. The three
 * download methods run their base versions on the AndroidAnnotations BackgroundExecutor, so the
 * blocking request stays off the main thread. The two handle methods run their base versions
 * through UiThreadExecutor, so view changes happen on the main thread. Instances come only from
 * the getInstance_ factories, and rebind swaps the context in place.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class BasicParamsBean_ extends BasicParamsBean {
    private Context context_;
    private Object rootFragment_;

    private BasicParamsBean_(Context context) {
        context_ = context;
        init_();
    }

    private BasicParamsBean_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static BasicParamsBean_ getInstance_(Context context) {
        return new BasicParamsBean_(context);
    }

    public static BasicParamsBean_ getInstance_(Context context, Object rootFragment) {
        return new BasicParamsBean_(context, rootFragment);
    }

    /**
     * RequestHelper_ gets the same context and root fragment; rebind reruns this with a new
     * context but keeps the earlier root fragment.
     */
    private void init_() {
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void handlePrivacyStatementUrl(final String url, final TextView privacyStatementTV) {
        // Queued to the main thread with zero delay; the base method then checks isAliveUI there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BasicParamsBean_.super.handlePrivacyStatementUrl(url, privacyStatementTV);
            }
        }, 0L);
    }

    @Override
    protected void handleNewRegisterType(final Button registerButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BasicParamsBean_.super.handleNewRegisterType(registerButton);
            }
        }, 0L);
    }

    @Override
    public void downloadPrivacyStatementUrl(final TextView privacyStatementTV, final Runnable errorAction) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BasicParamsBean_.super.downloadPrivacyStatementUrl(privacyStatementTV, errorAction);
                } catch (Throwable throwable) {
                    // The base method catches its own failures, so this handler only sees
                    // throwables raised outside its try, such as from errorAction itself.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void downloadResendTimeout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BasicParamsBean_.super.downloadResendTimeout();
                } catch (Throwable throwable) {
                    // Reached, for instance, when setResendAfterTime throws, because that call
                    // sits outside the base method's try.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void downloadRegisterType(final Button registerButton) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BasicParamsBean_.super.downloadRegisterType(registerButton);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
