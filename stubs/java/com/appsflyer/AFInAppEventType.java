package com.appsflyer;

/**
 * Stand-in for AppsFlyer's predefined event names (the AppsFlyer SDK is not served for Maven).
 */
public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
}
