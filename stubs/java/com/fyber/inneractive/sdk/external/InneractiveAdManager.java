package com.fyber.inneractive.sdk.external;

import android.util.Log;

/**
 * Stand-in for Fyber's InneractiveAdManager (an ad SDK): keeps and logs what it is told.
 */
public class InneractiveAdManager {
    public static Boolean gdprConsent;
    public static String gdprConsentString;
    public static String usPrivacyString;

    /**
     * Only kept and logged here, whereas Fyber's SDK applies consent to its ad requests.
     */
    public static void setGdprConsent(boolean consent) {
        Log.d("Fyber", "setGdprConsent(" + consent + ")");
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String value) {
        Log.d("Fyber", "setGdprConsentString(" + value + ")");
        gdprConsentString = value;
    }

    public static void setUSPrivacyString(String value) {
        Log.d("Fyber", "setUSPrivacyString(" + value + ")");
        usPrivacyString = value;
    }
}
