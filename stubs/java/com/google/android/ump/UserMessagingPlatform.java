package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Stand-in for Google's User Messaging Platform (a consent service): the consent information
 * (its update succeeds, on the main thread), and the consent form, a dialog with a consent and a
 * no-consent answer that writes the IAB TCF keys into the default shared preferences and then
 * calls the dismissed listener with null. The form is required until the user has answered (the
 * stored IABTCF_PurposeConsents says so); after that the privacy options are required and open
 * the same form.
 */
public final class UserMessagingPlatform {
    /** IAB TCF v2.2 has 11 purposes; the form consents to all of them or none. */
    private static final int PURPOSES = 11;

    private static Info consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new Info(context.getApplicationContext());
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Info info = (Info) getConsentInformation(activity);
        if (info.updated && !info.answered()) {
            showForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
        }
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            String consent = which == DialogInterface.BUTTON_POSITIVE ? "1" : "0";
            // Only these two keys; a real form also writes others, such as IABTCF_TCString.
            prefs.edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", consent.repeat(PURPOSES))
                .apply();
            listener.onConsentFormDismissed(null);
        };
        // A fixed local dialog; the real form shows the message set up in the service.
        new AlertDialog.Builder(activity)
            .setTitle("Your privacy")
            .setMessage("We and our partners use your data to personalise and measure ads and content. Do you consent?")
            .setPositiveButton("Consent", answer)
            .setNegativeButton("Do not consent", answer)
            .setCancelable(false)
            .show();
    }

    private static final class Info implements ConsentInformation {
        private final SharedPreferences prefs;
        private boolean updated;

        Info(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        boolean answered() {
            return prefs.contains("IABTCF_PurposeConsents");
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener,
                OnConsentInfoUpdateFailureListener failureListener) {
            // Always succeeds and ignores params; the real update asks the server and can fail.
            new Handler(Looper.getMainLooper()).post(() -> {
                updated = true;
                successListener.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return answered() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }
}
