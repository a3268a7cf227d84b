package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppLovin's privacy settings (an ad SDK): keeps and logs what it is told.
 */
public class AppLovinPrivacySettings {
    public static Boolean hasUserConsent;
    public static Boolean isAgeRestrictedUser;
    public static Boolean doNotSell;

    /**
     * The context is ignored and the value only kept here, whereas AppLovin's SDK applies it to
     * its ads.
     */
    public static void setHasUserConsent(boolean value, Context context) {
        Log.d("AppLovin", "setHasUserConsent(" + value + ")");
        hasUserConsent = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        Log.d("AppLovin", "setIsAgeRestrictedUser(" + value + ")");
        isAgeRestrictedUser = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        Log.d("AppLovin", "setDoNotSell(" + value + ")");
        doNotSell = value;
    }
}
