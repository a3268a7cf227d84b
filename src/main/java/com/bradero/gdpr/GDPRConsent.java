/*
 * Abstract API for the consent state, whose single instance is a GDPRConsentImpl created on the
 * first getInstance call.
 */
package com.bradero.gdpr;

import android.app.Activity;
import android.app.Application;

/**
 * The user's consent to tracking: one GDPRConsentImpl for the process.
 */
public abstract class GDPRConsent {
    private static GDPRConsent instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance and every later call
     * returns it.
     */
    public static synchronized GDPRConsent getInstance() {
        if (instance == null) {
            instance = new GDPRConsentImpl();
        }
        return instance;
    }

    public abstract void setup(Application app);

    public abstract boolean validate();

    public abstract void requestConsent(Activity activity);

    public abstract void showUserDeclinedDialog(Activity activity);

    public abstract void setConsentGiven(boolean option);

    public abstract void updateBackend(String smId);

    public abstract void clearConsentInfo();

    public abstract boolean backendIsUpdated();
}
