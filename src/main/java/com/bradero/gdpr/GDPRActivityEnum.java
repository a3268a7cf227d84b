package com.bradero.gdpr;

import android.content.Intent;

/**
 * Which screen GDPRActivity shows: the consent request, or the follow-up after a decline.
 */
enum GDPRActivityEnum {
    GDPR_CONSENT,
    GDPR_ASK_AGAIN;

    private static final String EXTRA = "com.bradero.gdpr.GDPRActivityEnum";

    /**
     * Only the constant's name travels, so renaming a constant breaks intents built with the old
     * name.
     */
    void attachTo(Intent intent) {
        intent.putExtra(EXTRA, name());
    }

    /**
     * No extra gives GDPR_CONSENT. An unknown name makes valueOf throw IllegalArgumentException.
     */
    static GDPRActivityEnum from(Intent intent) {
        String name = intent.getStringExtra(EXTRA);
        return name == null ? GDPR_CONSENT : valueOf(name);
    }
}
