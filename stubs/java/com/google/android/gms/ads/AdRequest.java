package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (an ad service): what an ad load asks for, built by
 * its Builder; this stand-in's requests carry nothing more.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
