/*
 * Keeps the server's push token current and turns incoming pushes into EventBus events. onNewToken
 * sends the token only when a user id is stored, and sendRegistrationToServer marks sendingProcess
 * while the request is in flight and stores the token once the server accepts it. In
 * onMessageReceived, a "paymentData" entry wins over "task", and only then is a notification
 * considered. A data push with neither key and no notification is ignored. JSON is parsed on the
 * receiving thread, and only the event posting and screen starts go through the main looper.
 */
package com.sl.orderclient;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sl.orderclient.events.OnReceivedTextPushEvent;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.payment.events.OnReceivedPaymentDataPushEvent;
import com.sl.orderclient.payment.events.OnTaskUpdated;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the push token to the server and turns pushes into app events. A data push carries
 * "paymentData" (TaskPaymentData) or "task" (Task) as Gson JSON, like the server's responses; a
 * notification push is a text message. Events are posted on the main thread; a text or payment
 * push that no screen listens to opens the map screen with it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();

    public static final String PAYMENT_DATA_KEY = "paymentData";
    public static final String TASK_KEY = "task";

    /**
     * volatile because it is set on the calling thread and cleared in the request's finallyRequest
     * callback, while isSendingProcess may read it from yet another thread.
     */
    private static volatile boolean sendingProcess = false;

    public static boolean isSendingProcess() {
        return sendingProcess;
    }

    /**
     * The token is stored as submitted only after the server accepted it.
     */
    public static void sendRegistrationToServer(final String token, Context context) {
        final MyPrefs_ myPrefs = new MyPrefs_(context);
        JsonObject request = new JsonObject();
        // JsonObject serialises the value with JSON escaping, so the body is always
        // {"token":"..."} whatever characters the token holds.
        request.addProperty("token", token);
        // Set before the request is issued, so isSendingProcess already returns true while
        // sendHTTPPost is running.
        sendingProcess = true;
        RequestHelper_.getInstance_(context, null).sendHTTPPost(BeanLocator.getFcmTokenUrl(), request.toString(), true, new RequestHelper.RequestCallback<BaseResponse>() {
            @Override
            public void handledError(String errorReason) {
                // On failure the token is only logged, and the stored submittedFcmToken keeps its
                // previous value.
                Log.w(LOG_TAG, String.format("Token not submitted: %s", errorReason));
            }

            @Override
            public void successful(BaseResponse response) {
                myPrefs.submittedFcmToken().put(token);
            }

            @Override
            public void finallyRequest() {
                sendingProcess = false;
            }
        }, BaseResponse.class);
    }

    @Override
    public void onNewToken(String token) {
        // Without a logged-in user the server cannot bind the token; the map sends it after login.
        if (new MyPrefs_(this).userId().get() != -1) {
            sendRegistrationToServer(token, this);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        final Gson gson = new GsonBuilder().create();
        // Checked before "task", so a push carrying both keys is handled only as a payment push.
        if (data != null && data.get(PAYMENT_DATA_KEY) != null) {
            // Gson throws JsonSyntaxException for malformed JSON, and that exception propagates
            // out of onMessageReceived before anything is posted.
            final TaskPaymentData paymentData = gson.fromJson(data.get(PAYMENT_DATA_KEY), TaskPaymentData.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The subscriber check runs on the main thread at delivery time, so a screen
                    // that registered between receipt and delivery still gets the event.
                    if (EventBus.getDefault().hasSubscriberForEvent(OnReceivedPaymentDataPushEvent.class)) {
                        EventBus.getDefault().post(new OnReceivedPaymentDataPushEvent(paymentData));
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // Service context, not from an activity.
                        NewOrderMapActivity_.intent(MyFirebaseMessagingService.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .paymentData(paymentData).start();
                    }
                }
            });
        } else if (data != null && data.get(TASK_KEY) != null) {
            final Task task = gson.fromJson(data.get(TASK_KEY), Task.class);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other two kinds, a task update has no screen fallback: it is
                    // posted whether or not anything subscribes.
                    EventBus.getDefault().post(new OnTaskUpdated(task));
                }
            });
        } else if (remoteMessage.getNotification() != null) {
            // Title and body are passed on as they come, so either may be null in the event or in
            // the map screen's extras.
            final String title = remoteMessage.getNotification().getTitle();
            final String message = remoteMessage.getNotification().getBody();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (EventBus.getDefault().hasSubscriberForEvent(OnReceivedTextPushEvent.class)) {
                        EventBus.getDefault().post(new OnReceivedTextPushEvent(title, message));
                    } else {
                        NewOrderMapActivity_.intent(MyFirebaseMessagingService.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .textPushTitle(title).textPushMessage(message).start();
                    }
                }
            });
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Runnables posted through the main looper run in posting order, so pushes are handled in
        // the order they were received.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
