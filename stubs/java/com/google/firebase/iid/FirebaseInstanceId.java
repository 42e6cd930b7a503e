// Stand-in for Firebase Instance ID: the token is a random UUID kept in this app's SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid", TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    // The real one is bound to the default FirebaseApp; this one to the running application.
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    /** A new token is made when none is stored, and the app's messaging service hears of it through onNewToken. */
    public Task<InstanceIdResult> getInstanceId() {
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = preferences().getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences().edit().putString(TOKEN, token).commit();
                FirebaseMessagingService.deliverNewToken(context, token);
            }
        }
        String result = token;
        return Tasks.forResult(() -> result);
    }

    /** Blocking, so like the real one it refuses the main thread. */
    public void deleteInstanceId() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        synchronized (FirebaseInstanceId.class) {
            preferences().edit().remove(TOKEN).commit();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
