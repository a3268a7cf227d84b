/*
 * Holds two dispatcher interfaces and three callback subclasses. Each subclass keeps the
 * dispatcher passed to its constructor and forwards each SDK callback to the dispatcher method for
 * the same event, with the argument unchanged and no other logic or state. The two load subclasses
 * share AdLoadCBDispatcher and each calls only its own format's pair of methods. A dispatcher
 * implementation must therefore answer all four methods, but it sees only two of them for any one
 * format.
 */
package com.bradero.ghsdk.bridge;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The ads SDK's callbacks are classes to extend, which a reflection proxy cannot do: these
 * subclasses, compiled against the SDK and built by name, hand each event to a dispatcher
 * interface that the reflection side implements with a proxy.
 */
public class AdMob {
    /**
     * The reflection handler matches these methods by name as strings, so renaming one here needs
     * the same rename in its switch.
     */
    public interface FSContentCBDispatcher {
        void dispatchOnAdShowedFullScreenContent();

        void dispatchOnAdDismissedFullScreenContent();

        /**
         * The AdError is passed as is, and the handler turns it into text with String.valueOf.
         */
        void dispatchOnAdFailedToShowFullScreenContent(AdError adError);

        void dispatchOnAdImpression();

        void dispatchOnAdClicked();
    }

    public static class FSContentCBImpl extends FullScreenContentCallback {
        private final FSContentCBDispatcher _dispatcher;

        public FSContentCBImpl(FSContentCBDispatcher dispatcher) {
            _dispatcher = dispatcher;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            _dispatcher.dispatchOnAdShowedFullScreenContent();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            _dispatcher.dispatchOnAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            _dispatcher.dispatchOnAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdImpression() {
            _dispatcher.dispatchOnAdImpression();
        }

        @Override
        public void onAdClicked() {
            _dispatcher.dispatchOnAdClicked();
        }
    }

    /**
     * Loaded ads arrive typed, so the handler receives the SDK's ad object and can store it for a
     * later show.
     */
    public interface AdLoadCBDispatcher {
        void dispatchOnInterstitialAdLoaded(InterstitialAd interstitialAd);

        void dispatchOnInterstitialAdFailedToLoad(LoadAdError loadAdError);

        void dispatchOnRewardedAdLoaded(RewardedAd rewardedAd);

        void dispatchOnRewardedAdFailedToLoad(LoadAdError loadAdError);
    }

    /**
     * Looked up by the name AdMob$InterstitialAdLoadCBImpl and built through this one-argument
     * constructor. Renaming the class or changing the constructor makes load throw, and that error
     * is reported as a failed load.
     */
    public static class InterstitialAdLoadCBImpl extends InterstitialAdLoadCallback {
        private final AdLoadCBDispatcher _dispatcher;

        public InterstitialAdLoadCBImpl(AdLoadCBDispatcher dispatcher) {
            _dispatcher = dispatcher;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            _dispatcher.dispatchOnInterstitialAdLoaded(interstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            _dispatcher.dispatchOnInterstitialAdFailedToLoad(loadAdError);
        }
    }

    /**
     * Same contract as the interstitial callback, and it is the one chosen for every format other
     * than INTERSTITIAL.
     */
    public static class RewardedAdLoadCBImpl extends RewardedAdLoadCallback {
        private final AdLoadCBDispatcher _dispatcher;

        public RewardedAdLoadCBImpl(AdLoadCBDispatcher dispatcher) {
            _dispatcher = dispatcher;
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            _dispatcher.dispatchOnRewardedAdLoaded(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            _dispatcher.dispatchOnRewardedAdFailedToLoad(loadAdError);
        }
    }
}
