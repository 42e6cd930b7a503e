package com.sl.orderclient;

/**
 * Holds the intent extra key under which a Task travels between screens.
 */
public class TaskWrapper {
    public static final String CNAME = "task";
}
