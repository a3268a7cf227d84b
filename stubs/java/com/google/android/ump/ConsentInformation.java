package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for UMP's consent information (a consent service's): the update of what the user must
 * be asked, and whether the privacy options must be reachable. UserMessagingPlatform holds the
 * one instance.
 */
public interface ConsentInformation {
    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener);

    /**
     * The real interface also offers canRequestAds() and getConsentStatus().
     */
    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
