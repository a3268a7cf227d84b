package com.bradero.game;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.bradero.gdpr.GDPRConsent;

public class Application extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Consent singleton gets the application before any activity calls validate or
        // requestConsent, which throw if setup was skipped.
        GDPRConsent.getInstance().setup(this);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        super.onCreate();
    }
}
