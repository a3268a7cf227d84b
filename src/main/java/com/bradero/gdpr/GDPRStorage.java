/*
 * Static helpers that read and write three values in one private SharedPreferences file. Each
 * setter uses apply, so a read right after it sees the new value in memory while the disk write
 * may still be pending.
 */
package com.bradero.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored consent record: choice, the time it was made, and whether the backend has it.
 */
class GDPRStorage {
    private static final String PREFS = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_OPTION_DATE = "option_date";
    private static final String KEY_OPTION_SENT = "option_sent";

    static boolean getGdprConsent(Context context) {
        // Defaults to false, so a device with no record reads as no consent.
        return prefs(context).getBoolean(KEY_CONSENT, false);
    }

    static void setGdprConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean(KEY_CONSENT, consent).apply();
    }

    static String getGdprOptionDate(Context context) {
        // An empty string means no choice time has been stored.
        return prefs(context).getString(KEY_OPTION_DATE, "");
    }

    static void setGdprOptionDate(Context context, String date) {
        prefs(context).edit().putString(KEY_OPTION_DATE, date).apply();
    }

    static boolean getGdprOptionSent(Context context) {
        return prefs(context).getBoolean(KEY_OPTION_SENT, false);
    }

    static void setGdprOptionSent(Context context, boolean sent) {
        prefs(context).edit().putBoolean(KEY_OPTION_SENT, sent).apply();
    }

    static void clearConsentInfo(Context context) {
        // Removes all three keys in one edit, so every getter returns to its default.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
