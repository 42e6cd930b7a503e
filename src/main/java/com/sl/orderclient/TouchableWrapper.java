/*
 * FrameLayout that tells its hosting context when a touch gesture starts and ends, then passes
 * every event on to its children unchanged. The context must implement TouchMapListener, and the
 * constructor rejects any other context at once.
 */
package com.sl.orderclient;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private TouchMapListener touchMapListener;

    public interface TouchMapListener
    {
        void onTouchDownMap();
        void onTouchUpMap();
    }

    public TouchableWrapper(Context context) {
        super(context);

        try {
            // The cast runs at construction, so a wrong context fails with a clear message here,
            // not at the first touch.
            touchMapListener = (TouchMapListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TouchMapListener");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are forwarded. Moves, cancels and extra-pointer events
        // pass through unreported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMapListener.onTouchDownMap();
                break;

            case MotionEvent.ACTION_UP:
                touchMapListener.onTouchUpMap();
                break;
        }
        // The listener is called before the children see the event, and the wrapper returns the
        // normal dispatch result, so it never consumes a touch itself.
        return super.dispatchTouchEvent(event);
    }
}
