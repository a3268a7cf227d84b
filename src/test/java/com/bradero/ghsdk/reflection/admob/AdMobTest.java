/*
 * Robolectric tests of the AdMob reflection layer: the native side's JNI entries, the load
 * callbacks' error mapping, and the rule that a callback for one format touches only that format.
 * setUp clears AdMob's private singleton, so each test starts with no stored ads. The listener
 * writes each event as one line into events, and take returns them after idling the main looper so
 * callbacks posted there have run. fromJNI finds the private static entries by name and invokes
 * them as native code would. dispatcher wraps an AdLoadCBDispatcherImpl in a dynamic proxy for the
 * load callbacks. NativeCalls records what reaches the native side.
 */
package com.bradero.ghsdk.reflection.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradero.ghsdk.Types.ResultCode;
import com.bradero.ghsdk.bridge.AdMob.AdLoadCBDispatcher;
import com.bradero.ghsdk.bridge.AdMob.InterstitialAdLoadCBImpl;
import com.bradero.ghsdk.bridge.AdMob.RewardedAdLoadCBImpl;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;
import com.bradero.test.NativeCalls;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ads initialized, loaded and shown from the SDK's native side, and the load callback's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes one line naming the format and the event; reward lines add the amount
     * and type.
     */
    private final IAdMobListener listener = new IAdMobListener() {
        public void onAdLoaded(AdFormat f) { events.add(f + " loaded"); }
        public void onAdFailedToLoad(AdFormat f, ResultCode c, String d) { events.add(f + " failed " + c); }
        public void onAdShowedFullScreenContent(AdFormat f) { events.add(f + " showed"); }
        public void onAdDismissedFullScreenContent(AdFormat f) { events.add(f + " dismissed"); }
        public void onAdFailedToShowFullScreenContent(AdFormat f, String d) { events.add(f + " failed to show"); }
        public void onAdImpression(AdFormat f) { events.add(f + " impression"); }
        public void onAdClicked(AdFormat f) { events.add(f + " clicked"); }
        public void onUserEarnedReward(AdFormat f, int amount, String type) { events.add(f + " reward " + amount + " " + type); }
    };
    private Activity activity;
    private AdMob admob;

    @Before
    public void setUp() throws Exception {
        Field instance = AdMob.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // With _instance set to null, the instance() call below builds a fresh AdMob.
        instance.set(null, null);
        admob = AdMob.instance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the load callback of a format hands to AdMob, as the SDK calls it. */
    private AdLoadCBDispatcher dispatcher(AdFormat format) {
        // The proxy implements only AdLoadCBDispatcher and forwards each call to an
        // AdLoadCBDispatcherImpl bound to this AdMob, the given format and the test listener.
        return (AdLoadCBDispatcher) Proxy.newProxyInstance(AdLoadCBDispatcher.class.getClassLoader(),
            new Class<?>[] {AdLoadCBDispatcher.class}, new AdLoadCBDispatcherImpl(admob, format, listener));
    }

    private List<String> take() {
        ShadowLooper.idleMainLooper();
        // Copies before clearing, so the returned list keeps this batch.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /** Calls one of AdMob's JNI entries as the SDK's native side does. */
    private static void fromJNI(String name, Object... args) throws Exception {
        // Every declared method with that name is invoked with the same arguments; null is the
        // receiver because the entries are static.
        for (Method entry : AdMob.class.getDeclaredMethods()) {
            if (entry.getName().equals(name)) {
                entry.setAccessible(true);
                entry.invoke(null, args);
            }
        }
    }

    @Test
    public void nativeSideInitializesLoadsAndShowsAds() throws Exception {
        int mark = NativeCalls.mark();
        // The two longs come back in every native callback; for example, "AdMobOnAdLoaded 1 10 0"
        // carries 1, the load's id 10 and format ordinal 0.
        fromJNI("_initializeFromJNI", 1L, 2L, activity);
        // Each load carries its own id, 10 for the interstitial and 11 for the rewarded ad, and
        // the callbacks echo that id.
        fromJNI("_loadFromJNI", 1L, 10L, AdFormat.INTERSTITIAL.ordinal(), "interstitial-unit", activity);
        fromJNI("_loadFromJNI", 1L, 11L, AdFormat.REWARDED.ordinal(), "rewarded-unit", activity);
        ShadowLooper.idleMainLooper();
        // Shown twice before it is closed: the second show fails.
        fromJNI("_showFromJNI", AdFormat.INTERSTITIAL.ordinal(), activity);
        fromJNI("_showFromJNI", AdFormat.INTERSTITIAL.ordinal(), activity);
        // The rewarded show produces showed, impression, reward and dismissed, in that order.
        fromJNI("_showFromJNI", AdFormat.REWARDED.ordinal(), activity);
        ShadowLooper.idleMainLooper();
        // A failed load drops the ad loaded before it.
        fromJNI("_loadFromJNI", 1L, 12L, AdFormat.INTERSTITIAL.ordinal(), "interstitial-unit", activity);
        // An empty ad unit id fails the load; the native line ends with a number and then the
        // LoadAdError's text in quotes.
        fromJNI("_loadFromJNI", 1L, 13L, AdFormat.INTERSTITIAL.ordinal(), "", activity);
        ShadowLooper.idleMainLooper();
        // Interstitial lines end with 0 and rewarded lines with 1, the ordinals passed in for
        // those formats.
        assertEquals(Arrays.asList("[sdk] AdMobOnInitialized 1 2 \"\"",
            "[sdk] AdMobOnAdLoaded 1 10 0", "[sdk] AdMobOnAdLoaded 1 11 1",
            "[sdk] AdMobOnAdShowedFSContent 1 10 0", "[sdk] AdMobOnAdImpression 1 10 0",
            "[sdk] AdMobOnAdDismissedFSContent 1 10 0", "[sdk] AdMobOnAdFailedToShowFSContent 1 10 0",
            "[sdk] AdMobOnAdShowedFSContent 1 11 1", "[sdk] AdMobOnAdImpression 1 11 1",
            "[sdk] AdMobOnUserEarnedReward 1 11 1", "[sdk] AdMobOnAdDismissedFSContent 1 11 1",
            "[sdk] AdMobOnAdLoaded 1 12 0", "[sdk] AdMobOnAdFailedToLoad 1 13 0 1 \"{ Code: 1, Message: Invalid "
                + "request: the ad unit id is empty., Domain: com.google.android.gms.ads }\""), NativeCalls.since(mark));
        // A full-screen ad shows once: the dismissed ads are no longer stored.
        assertFalse(admob.show(AdFormat.INTERSTITIAL, activity));
        // The rewarded ad was dismissed above, so it is no longer stored either.
        assertFalse(admob.show(AdFormat.REWARDED, activity));
    }

    @Test
    public void failedLoadMapsErrorCode() {
        // The proxy dispatcher passes failures to the test listener, which records them as
        // ResultCode names.
        RewardedAdLoadCBImpl callback = new RewardedAdLoadCBImpl(dispatcher(AdFormat.REWARDED));
        // Two errors with code 3 map differently, so the message takes part: "No fill." gives
        // NoFill and "Frequency cap reached." gives CapReached, while code 2 gives NetworkError
        // and code 0 gives Unknown.
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        callback.onAdFailedToLoad(new LoadAdError(3, "Frequency cap reached.", "com.google.android.gms.ads"));
        callback.onAdFailedToLoad(new LoadAdError(2, "Network error.", "com.google.android.gms.ads"));
        callback.onAdFailedToLoad(new LoadAdError(0, "Internal error.", "com.google.android.gms.ads"));
        assertEquals(Arrays.asList("REWARDED failed NoFill", "REWARDED failed CapReached",
            "REWARDED failed NetworkError", "REWARDED failed Unknown"), take());
    }

    @Test
    public void callbackForOtherFormatIsRefused() {
        // A rewarded ad is loaded and stored through AdMob itself; take discards its events.
        admob.load(AdFormat.REWARDED, "rewarded-unit", activity, listener);
        take();
        InterstitialAd[] loaded = new InterstitialAd[1];
        // The interstitial is loaded directly from the SDK, so it can be handed to a callback for
        // the wrong format.
        InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) { loaded[0] = ad; }
        });
        take();

        // A dispatcher for rewarded ads neither stores an interstitial nor drops its rewarded ad.
        InterstitialAdLoadCBImpl callback = new InterstitialAdLoadCBImpl(dispatcher(AdFormat.REWARDED));
        callback.onAdLoaded(loaded[0]);
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        assertEquals(Arrays.asList(), take());
        assertFalse(admob.show(AdFormat.INTERSTITIAL, activity));
        // The rewarded ad stored earlier can still be shown.
        assertTrue(admob.show(AdFormat.REWARDED, activity));
    }
}
