/*
 * Subclass of UserPreferenceRepository that fills its context and restClient fields itself and
 * runs both repository methods on BackgroundExecutor. getInstance_ builds a fresh instance on
 * every call, while restClient is always the shared RestClient_ singleton. Each override submits a
 * task that calls the parent method. The parent only enqueues a Retrofit call, so results still
 * reach the listeners on the main thread through RestClient's callback executor. A throwable from
 * the parent goes to the default uncaught exception handler.
 */
package com.sl.orderclient.repository;

import android.content.Context;

import com.sl.orderclient.rest.BaseRequestListener;
import com.sl.orderclient.rest.RestClient_;
import com.sl.taxi.request.TaxiUserPreferenceRequest;

import java.io.Serializable;

import org.androidannotations.api.BackgroundExecutor;

public final class UserPreferenceRepository_
    extends UserPreferenceRepository
{

    private Context context_;
    private Object rootFragment_;

    private UserPreferenceRepository_(Context context) {
        context_ = context;
        init_();
    }

    private UserPreferenceRepository_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UserPreferenceRepository_ getInstance_(Context context) {
        return new UserPreferenceRepository_(context);
    }

    public static UserPreferenceRepository_ getInstance_(Context context, Object rootFragment) {
        return new UserPreferenceRepository_(context, rootFragment);
    }

    private void init_() {
        restClient = RestClient_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the object at a new context and reruns init_. BaseCallbacks created after this use
     * the new context for their toasts.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public <T extends Serializable> void getPreference(final ResultListener<T> resultListener, final Class<T> resultClass, final String key) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserPreferenceRepository_.super.getPreference(resultListener, resultClass, key);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public <T extends Serializable> void createOrUpdate(final BaseRequestListener<Void> listener, final TaxiUserPreferenceRequest userPreferenceRequest) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserPreferenceRepository_.super.createOrUpdate(listener, userPreferenceRequest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
