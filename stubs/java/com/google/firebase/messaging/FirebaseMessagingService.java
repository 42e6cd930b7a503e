// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: pushes and new tokens arrive as MESSAGING_EVENT intents and reach the hooks on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Sends a push to this app's messaging service: the bundle holds the data pairs, optionally "from" and "gcm.notification.title"/"body". */
    public static void deliverMessage(Context context, Bundle message) {
        context.startService(new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()).putExtras(message));
    }

    /** Tells this app's messaging service about a new token. */
    public static void deliverNewToken(Context context, String token) {
        context.startService(new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_NEW_TOKEN, token));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            try {
                if (intent.hasExtra(EXTRA_NEW_TOKEN)) {
                    onNewToken(intent.getStringExtra(EXTRA_NEW_TOKEN));
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
