package com.sl.orderclient.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SoundUtils {

    private final String LOG_TAG = getClass().getSimpleName();

    protected AudioManager audioManager;

    protected Context context;

    private MediaPlayer mPlayer;

    /**
     * The sound must be a raw resource id.
     */
    public void loudPlayback(int sound, boolean louder, boolean vibration) {
        try {
            // The volume is captured before any change so that the completion listener can restore
            // it.
            final int userVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (louder) {
                // telefonérték, hogy az optimális legyen
                final int optimalVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3.3);
                if (userVolume < optimalVolume) {
                    // ha túl halkra van állítva a hangerő, abszolút értékkel elérünk egy kényelmes hallgatási szintet,
                    // ha már megfelelő szint van beállítva, akkor nem változtatunk
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, optimalVolume, 0);
                }
            }

            final MediaPlayer player = MediaPlayer.create(context, sound);
            player.start();
            // The listener is attached after start. The restore happens only when playback
            // completes.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // ha megvan a dolga, vissza kell állítani az eredeti hangerejét, különben mindig
                    // optimalVolume-on fog szólni a hangszóró hangja
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume, 0);
                }
            });
            mPlayer = player;
            if (vibration) {
                final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long vibrationDuration = 800;
                v.vibrate(vibrationDuration);
            }
        } catch (Exception e) {
            // Any failure, including a missing audio or vibrator service, is logged and recorded
            // but not rethrown.
            Log.e(LOG_TAG, "Error in playing sound!!");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
