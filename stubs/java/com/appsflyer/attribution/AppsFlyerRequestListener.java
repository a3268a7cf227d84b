package com.appsflyer.attribution;

/**
 * Stand-in for AppsFlyer's request listener: told whether an event was taken.
 */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDescription);
}
