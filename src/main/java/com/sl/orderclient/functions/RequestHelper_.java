/*
 * Wires RequestHelper so that its request code runs on a worker thread and its delivery step runs
 * on the main thread. Each constructor stores the Context and then calls init_, which fills the
 * base class's context and myPrefs, so these are set before any request can start. A call to
 * sendHTTPPost returns at once, because the base method is queued as a background task. When the
 * base code hands an outcome to deliver, it is posted to the UI thread before the base deliver
 * runs.
 */
package com.sl.orderclient.functions;

import android.content.Context;

import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.utils.MyPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Wiring for RequestHelper: fills the injected fields, runs requests in the background and
 * delivers their outcome on the main thread. Each getInstance_ call returns a new instance.
 */
public final class RequestHelper_
    extends RequestHelper
{

    private Context context_;
    private Object rootFragment_;

    private RequestHelper_(Context context) {
        context_ = context;
        init_();
    }

    private RequestHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static RequestHelper_ getInstance_(Context context) {
        return new RequestHelper_(context);
    }

    public static RequestHelper_ getInstance_(Context context, Object rootFragment) {
        return new RequestHelper_(context, rootFragment);
    }

    /**
     * Builds a fresh MyPrefs_ over context_ and copies context_ into the base field. The
     * constructors and rebind all call it, so the base class never keeps an older Context after a
     * rebind.
     */
    private void init_() {
        myPrefs = new MyPrefs_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public <T extends BaseResponse> void sendHTTPPost(final String url, final String json, final boolean withSession, final RequestCallback<T> callback, final Class<T> responseClass) {
        // Zero delay, so the task is queued straight away and this method returns before the
        // request is sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The base implementation runs synchronously on the worker thread; any
                    // blocking network work stays off the caller's thread.
                    RequestHelper_.super.sendHTTPPost(url, json, withSession, callback, responseClass);
                } catch (Throwable e) {
                    // A failure inside the task is passed to the default uncaught-exception
                    // handler, so it is reported as if this thread had thrown it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void deliver(final RequestCallback<?> callback, final Runnable outcome) {
        // Posted with zero delay. The base deliver, and with it the callback, then runs on the
        // main thread, whichever thread the outcome came from.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RequestHelper_.super.deliver(callback, outcome);
            }
        }, 0L);
    }

}
