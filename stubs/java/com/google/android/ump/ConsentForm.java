package com.google.android.ump;

/**
 * Stand-in for UMP's consent form (a consent service's): only its dismissed listener, called with
 * null once the user has answered, or with the error that kept the form from showing.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
