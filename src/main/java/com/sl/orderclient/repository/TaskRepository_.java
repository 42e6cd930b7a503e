/*
 * Subclass of TaskRepository that fills its injected fields itself and moves preOrders off the
 * caller's thread. getInstance_ always creates a new object, and init_ sets restClient to the
 * process-wide RestClient_ singleton and copies the context into the parent's field. preOrders
 * wraps the parent method in a BackgroundExecutor task. Any throwable from that method goes to the
 * default uncaught exception handler, not back to the caller.
 */
package com.sl.orderclient.repository;

import android.content.Context;

import com.sl.orderclient.rest.RestClient_;
import com.sl.taxi.request.PreOrderRequestConfig;
import com.sl.taxi.response.PreOrderResponse;

import org.androidannotations.api.BackgroundExecutor;

import retrofit2.Callback;

public final class TaskRepository_
    extends TaskRepository
{

    private Context context_;
    private Object rootFragment_;

    private TaskRepository_(Context context) {
        context_ = context;
        init_();
    }

    private TaskRepository_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static TaskRepository_ getInstance_(Context context) {
        return new TaskRepository_(context);
    }

    public static TaskRepository_ getInstance_(Context context, Object rootFragment) {
        return new TaskRepository_(context, rootFragment);
    }

    private void init_() {
        restClient = RestClient_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and reruns init_; because RestClient_ keeps its first instance,
     * restClient ends up as the same object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void preOrders(final PreOrderRequestConfig preOrderRequestConfig, final Callback<PreOrderResponse> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TaskRepository_.super.preOrders(preOrderRequestConfig, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
