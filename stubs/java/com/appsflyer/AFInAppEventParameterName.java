package com.appsflyer;

/**
 * Stand-in for AppsFlyer's predefined event parameter names (the AppsFlyer SDK is not served for
 * Maven).
 */
public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CURRENCY = "af_currency";
}
