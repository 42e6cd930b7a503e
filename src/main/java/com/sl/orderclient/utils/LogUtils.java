/*
 * Logs the caller's simple class and method name at debug level, such as "LoginActivity.onCreate",
 * taking the stack frame at index 3 and stripping its package.
 */
package com.sl.orderclient.utils;

import android.util.Log;

public class LogUtils {

    public static void logMethodName() {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        Log.d(LogUtils.class.getSimpleName(), stackTraceElements[3].getClassName().substring(stackTraceElements[3].getClassName().lastIndexOf(".")+1) + "." + stackTraceElements[3].getMethodName());
    }

}
