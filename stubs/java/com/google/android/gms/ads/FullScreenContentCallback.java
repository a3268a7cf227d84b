package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen content callback (an ad service): told what
 * happens to a shown full-screen ad. Does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    public static final int ERROR_CODE_AD_REUSED = 1;

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
