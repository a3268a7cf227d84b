/*
 * Hosts the game's native code and ties Google Play Games sign-in and ad and attribution consent
 * to the activity lifecycle. On creation it reads the stored GDPR choice: if consent was given,
 * StartTracking sends consent flags to each ad SDK at once; otherwise GDPRActivity is launched.
 * Its result arrives in onActivityResult under request code 1 and either starts tracking, shows
 * the declined dialog or asks again. Sign-in outcomes from GmsHelper reach the native layer
 * through the two native callbacks, and IronSource is paused and resumed only while consent is
 * stored.
 */
package com.bradero.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.bradero.gdpr.GDPRActivity;
import com.bradero.gdpr.GDPRConsent;
import com.bradero.lib.GF2Activity;
import com.bradero.util.AppsFlyer;
import com.bradero.util.GmsHelper;
import com.google.android.gms.games.Games;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

public class GameActivity extends GF2Activity implements GmsHelper.GameHelperListener {
    private GmsHelper m_GmsHelper;
    private GDPRConsent m_GDPR;

    static {
        // Runs once when the class is first used, so the library is loaded before any native
        // callback below can be invoked.
        System.loadLibrary("delicious8_phone");
    }

    public GameActivity()
    {
        // Shared singleton whose setup ran in Application.onCreate; without that, validate and
        // requestConsent throw.
        m_GDPR = GDPRConsent.getInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads storage again on each creation, so consent given in an earlier session starts
        // tracking without showing the dialog again.
        boolean ok = m_GDPR.validate();
        Log.d("D8", "onCreate() - m_GDPR.validate(): " + ok);
        if (ok) {
            StartTracking();
        } else {
            m_GDPR.requestConsent(this);
        }

        // Created after the consent branch but before onStart, which relies on m_GmsHelper being
        // non-null.
        m_GmsHelper = new GmsHelper(this, 1);
        m_GmsHelper.enableDebugLog(false);
        m_GmsHelper.setup(this);
        m_GmsHelper.setShowErrorDialogs(false);
        m_GmsHelper.setMaxAutoSignInAttempts(2);
        m_GmsHelper.setConnectOnStart(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        m_GmsHelper.onStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        m_GmsHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // validate re-reads storage here, so IronSource gets lifecycle calls only once consent has
        // been saved as given.
        if (m_GDPR.validate()) {
            IronSource.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_GDPR.validate()) {
            IronSource.onPause(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result is forwarded here, including GDPR ones, before the request-code check
        // below.
        m_GmsHelper.onActivityResult(requestCode, resultCode, intent);

        //GDPR
        if (requestCode == 1) {
            Log.d("D8", "onActivityResult() - requestCode: GDPR_ACTIVITY_CODE");

            // Declining leads to the ask-again dialog, whose OK result requests consent again, so
            // the user can loop until consenting; any other result code is ignored.
            if (resultCode == GDPRActivity.GDPR_CONSENT_OK) {
                Log.d("D8", "onActivityResult() - resultCode: GDPR_CONSENT_OK");
                StartTracking();
            } else if (resultCode == GDPRActivity.GDPR_CONSENT_NOK) {
                Log.d("D8", "onActivityResult() - resultCode: GDPR_CONSENT_NOK");
                m_GDPR.showUserDeclinedDialog(this);
            } else if (resultCode == GDPRActivity.GDPR_ASK_AGAIN_OK) {
                Log.d("D8", "onActivityResult() - resultCode: GDPR_ASK_AGAIN_OK");
                m_GDPR.requestConsent(this);
            }
        }
    }


    @Override
    public void onSignInFailed() {
        GameActivity.nativeOnGameCenterLoginFailed();
    }


    @Override
    public void onSignInSucceeded() {
        String playerId = Games.Players.getCurrentPlayerId(m_GmsHelper.getApiClient());
        // A null id is passed as an empty string so the native side always receives a non-null
        // value.
        GameActivity.nativeOnGameCenterLoginSucceed(playerId == null? "" : playerId);
    }


    public static boolean TryOpenGHOSApp() {
        // getLaunchIntentForPackage returns null when the package is not installed; the
        // NullPointerException from addFlags is then caught, so that case returns false.
        Intent intent = mainActivity.get().getPackageManager().getLaunchIntentForPackage("com.bradero.gca");
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.get().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("D8", "Unable to open GHOS App");
            return false;
        }
    }


    /**
     * Static so both onCreate and onActivityResult can call it; it works through mainActivity and
     * sets each SDK's flags without conditions, so a repeat call applies the same settings again.
     */
    public static void StartTracking() {
        GF2Activity activity = mainActivity.get();
        AppsFlyer.StartTracking(activity);

        // AppLovin
        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
        AppLovinPrivacySettings.setDoNotSell(true, activity);

        // Fyber
        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setGdprConsentString("yes");
        InneractiveAdManager.setUSPrivacyString("1YNN");

        // ironSource
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell","true");

        // Unity
        MetaData metaDataGDPR = new MetaData(activity);
        metaDataGDPR.set("gdpr.consent", true);
        metaDataGDPR.commit();
        MetaData metaDataCCPA = new MetaData(activity);
        metaDataCCPA.set("privacy.consent", true);
        metaDataCCPA.commit();

        // Vungle
        VunglePrivacySettings.setGDPRStatus(true, "1.0.0");
        VunglePrivacySettings.setCCPAStatus(true);
    }


    protected static native void nativeOnGameCenterLoginFailed();
    protected static native void nativeOnGameCenterLoginSucceed(String playerId);
}
