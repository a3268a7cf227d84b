package com.bradero.game;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.bradero.gdpr.GDPRConsent;
import com.bradero.ghsdk.BradeRoSdkLib;

public class Application extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Consent singleton gets the application before any activity calls validate or
        // requestConsent, which throw if setup was skipped.
        GDPRConsent.getInstance().setup(this);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        // The SDK's native side and its lifecycle tracking start before the first activity.
        BradeRoSdkLib.initialize(this);
        registerActivityLifecycleCallbacks(new com.bradero.ghsdk.ActivityLifecycleCallbacks());
        super.onCreate();
    }
}
