/*
 * Writes debug messages to logcat under one fixed tag. If Firebase Crashlytics is present at
 * runtime, it also appends them to Crashlytics logs through reflection, with the thread id added.
 */
package com.bradero.ghsdk;

import android.util.Log;

import java.lang.reflect.Method;

public class EarlyLogger {
    private static final String _tag = "GHSDK";

    public static void debug(String tag, String message) {
        Log.d(_tag, String.format("[early-logger:%s] %s", tag, message));

        try {
            // If the class or its methods cannot be resolved, the exception is caught below, and
            // the message has already gone to logcat.
            Class crashlyticsClass = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            Method getInstanceMethod = crashlyticsClass.getMethod("getInstance");
            Object crashlyticsInstance = getInstanceMethod.invoke(null);
            Method logMethod = crashlyticsClass.getMethod("log", String.class);

            logMethod.invoke(
                crashlyticsInstance,
                String.format(
                    "%s: {%s:D} [early-logger:%s] %s",
                    _tag, Thread.currentThread().getId(), tag, message
                )
            );
        }
        catch (Exception e) {
            // SWALLOW EXCEPTION
        }
    }
}
