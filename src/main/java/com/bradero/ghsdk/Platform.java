package com.bradero.ghsdk;

import java.lang.reflect.Method;

class Platform {
    static String getPlatform() {
        return "android";
    }

    /**
     * The advertising id from the ads-identifier service, reached by reflection like the other
     * Google libraries; "" when the service or the main activity is missing.
     */
    static String getAdId() {
        try {
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // The method is static, hence the null target. The service refuses calls on the main
            // thread, and that failure also ends in the catch.
            Object info = clientClass.getMethod("getAdvertisingIdInfo", android.content.Context.class).invoke(null, Util.getMainActivity());
            Method getId = info.getClass().getMethod("getId");
            String id = (String) getId.invoke(info);
            // A null id also becomes "", so this method never returns null.
            return id == null ? "" : id;
        } catch (Exception e) {
            Logger.warn("platform", "getAdId: " + e);
            return "";
        }
    }
}
