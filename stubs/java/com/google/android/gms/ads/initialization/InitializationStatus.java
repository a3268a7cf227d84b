package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialization status (an ad service): what a completed
 * initialization reports; nothing here reads it.
 */
public interface InitializationStatus {
}
