package com.vungle.ads;

import android.util.Log;

/**
 * Stand-in for Vungle's privacy settings (an ad SDK): keeps and logs what it is told.
 */
public class VunglePrivacySettings {
    public static Boolean gdprStatus;
    public static String gdprMessageVersion;
    public static Boolean ccpaStatus;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.d("Vungle", "setGDPRStatus(" + optIn + ", " + consentMessageVersion + ")");
        gdprStatus = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static void setCCPAStatus(boolean optIn) {
        Log.d("Vungle", "setCCPAStatus(" + optIn + ")");
        ccpaStatus = optIn;
    }
}
