/*
 * Robolectric tests of the consent flow between GameActivity and GDPRActivity: which screen the
 * game starts, what each button stores, and what each ad and attribution SDK is told. setUp resets
 * static state shared by the tests: the tracking stub, the public non-final object fields of the
 * privacy stubs, IronSource metadata and committed MetaData. It also adds a Google account so that
 * sign-in's chooser does not appear among the started activities. answer plays one screen and
 * returns what the game starts next, which lets tests chain screens.
 */
package com.bradero.gdpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Application;
import android.content.Intent;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.bradero.game.GameActivity;
import com.bradero.util.AppsFlyerTest;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;
import java.lang.reflect.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppsFlyerLib lib;

    @Before
    public void setUp() throws Exception {
        lib = AppsFlyerTest.resetTracking();
        for (Class<?> sdk : List.of(AppLovinPrivacySettings.class, InneractiveAdManager.class, IronSource.class, VunglePrivacySettings.class)) {
            // Nulls these fields so a value set by an earlier test cannot satisfy this one;
            // primitive fields are skipped because null cannot be stored in them.
            for (Field f : sdk.getFields()) if (!Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) f.set(null, null);
        }
        IronSource.metaData.clear();
        MetaData.COMMITTED.clear();
        // an account keeps sign-in's chooser away
        shadowOf(AccountManager.get(app)).addAccount(new Account("player", "com.google"));
    }

    private static GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Answers the screen the intent asks for with a button; what the game starts next. */
    private static Intent answer(GameActivity game, Intent screen, int button) {
        // The screen intent decides which variant of GDPRActivity is shown.
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class, screen).setup().get();
        activity.findViewById(button).performClick();
        // Every button must finish the screen; its result code and data are then delivered to the
        // game as the screen's result.
        assertTrue(activity.isFinishing());
        shadowOf(game).receiveResult(screen, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Null means the game started nothing after this answer, which the tests read as the end
        // of the flow.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void gameStartsConsentScreenOnlyWithoutStoredConsent() {
        // On a first start with no stored consent, the consent screen is started for result with
        // request code 1, and attribution tracking stays off.
        IntentForResult started = shadowOf(startGame()).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(GDPRActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(GDPRActivityEnum.GDPR_CONSENT, GDPRActivityEnum.from(started.intent));
        assertFalse(lib.started);

        GDPRConsent.getInstance().setConsentGiven(true);
        // Drops intents left over from the first start, so the null check sees only what the
        // second game started.
        shadowOf(app).clearNextStartedActivities();
        assertNull(shadowOf(startGame()).getNextStartedActivity());
        assertTrue(lib.started);
    }

    @Test
    public void agreeStoresConsentAndGivesEverySdkItsConsent() throws Exception {
        GameActivity game = startGame();
        assertNull(answer(game, shadowOf(game).getNextStartedActivity(), R.id.gdpr_positive));
        // Agreeing stores consent but does not yet mark it as sent to the backend.
        assertTrue(GDPRStorage.getGdprConsent(app) && !GDPRStorage.getGdprOptionSent(app));
        // Parsing fails the test if the stored date uses another format; the parsed time must lie
        // within 60000 ms of now.
        Date made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse(GDPRStorage.getGdprOptionDate(app));
        assertTrue(Math.abs(new Date().getTime() - made.getTime()) < 60000);
        // Tracking starts with IMEI and Android ID collection left off.
        assertTrue(lib.started && !lib.collectIMEI && !lib.collectAndroidID);
        // Each expected value pairs with the stub field in the same position in the second list:
        // for example, the first true is AppLovin's hasUserConsent and "1.0.0" is Vungle's
        // gdprMessageVersion.
        assertEquals(List.of(true, false, true, true, "yes", "1YNN", true, "true", true, true, true, "1.0.0", true),
            List.of(AppLovinPrivacySettings.hasUserConsent, AppLovinPrivacySettings.isAgeRestrictedUser, AppLovinPrivacySettings.doNotSell,
                InneractiveAdManager.gdprConsent, InneractiveAdManager.gdprConsentString, InneractiveAdManager.usPrivacyString,
                IronSource.consent, IronSource.metaData.get("do_not_sell"),
                MetaData.COMMITTED.get("gdpr.consent"), MetaData.COMMITTED.get("privacy.consent"),
                VunglePrivacySettings.gdprStatus, VunglePrivacySettings.gdprMessageVersion, VunglePrivacySettings.ccpaStatus));
    }

    @Test
    public void declineAsksAgainAndOnlyAskAgainReopensTheConsentScreen() {
        GameActivity game = startGame();
        // Declining stores no consent but still records a date, and the game follows up with the
        // ask-again screen.
        Intent followUp = answer(game, shadowOf(game).getNextStartedActivity(), R.id.gdpr_negative);
        assertFalse(GDPRStorage.getGdprConsent(app));
        assertNotEquals("", GDPRStorage.getGdprOptionDate(app));
        assertEquals(GDPRActivityEnum.GDPR_ASK_AGAIN, GDPRActivityEnum.from(followUp));

        // On the ask-again screen the positive button leads back to the consent screen.
        Intent again = answer(game, followUp, R.id.gdpr_positive);
        assertEquals(GDPRActivityEnum.GDPR_CONSENT, GDPRActivityEnum.from(again));
        followUp = answer(game, again, R.id.gdpr_negative);
        // A second refusal, given on the ask-again screen, ends the flow: nothing more is started
        // and tracking never began.
        assertNull(answer(game, followUp, R.id.gdpr_negative));
        assertFalse(lib.started);
    }
}
