/*
 * Keeps one lazily created SoundUtils for the whole process, holding the application context and
 * its AudioManager.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.media.AudioManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundUtils_
    extends SoundUtils
{

    private static SoundUtils_ instance_;
    private Context context_;
    private Object rootFragment_;

    private SoundUtils_(Context context) {
        context_ = context;
    }

    private SoundUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call creates the instance, and later calls ignore their context argument. The
     * view-change notifier is cleared while init_ runs and restored afterwards. Using the
     * application context keeps the shared instance from holding an Activity.
     */
    public static SoundUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SoundUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        audioManager = ((AudioManager) context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        context = context_;
    }

}
