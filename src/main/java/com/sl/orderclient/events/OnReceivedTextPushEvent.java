package com.sl.orderclient.events;

/**
 * Event carrying a text push message; a null title is shown with the default title.
 */
public class OnReceivedTextPushEvent {

    private String title;
    private String message;

    public OnReceivedTextPushEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
