/*
 * Immutable event pairing an int timer value with a finish flag, both fixed at construction and
 * exposed through getters.
 */
package com.sl.orderclient.taxameter.events;

public class OnTaxameterCountDownTimerEvent {
    private int timer;
    private boolean finish;

    public OnTaxameterCountDownTimerEvent(int timer, boolean finish) {
        this.timer = timer;
        this.finish = finish;
    }

    public int getTimer() {
        return timer;
    }

    public boolean isFinish() {
        return finish;
    }
}
