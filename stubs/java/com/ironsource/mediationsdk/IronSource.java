package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IronSource mediation SDK (an ad SDK): keeps and logs what it is told,
 * counting the pauses and resumes it is handed.
 */
public class IronSource {
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static int resumes;
    public static int pauses;

    public static void setConsent(boolean value) {
        Log.d("IronSource", "setConsent(" + value + ")");
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        Log.d("IronSource", "setMetaData(" + key + ", " + value + ")");
        metaData.put(key, value);
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "onResume(" + activity + ")");
        resumes++;
    }

    public static void onPause(Activity activity) {
        Log.d("IronSource", "onPause(" + activity + ")");
        pauses++;
    }
}
