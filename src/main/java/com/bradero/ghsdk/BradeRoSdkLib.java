/*
 * Loads the SDK's native library and declares the native methods through which Java code passes
 * purchase, ad, logger, web view, cache, lifecycle, reachability and dev-mode events to native
 * code. initialize has to succeed before any native method is called, because calling a native
 * method whose library is not loaded throws UnsatisfiedLinkError. isNativeLibLoaded reports that
 * outcome, and ActivityLifecycleCallbacks checks it before each lifecycle call.
 */
package com.bradero.ghsdk;

import android.content.Context;

public class BradeRoSdkLib {
    private static final String _tag = "bradero-sdk-lib";

    /**
     * Shared by all callers. It becomes true only after a load call returns without throwing, and
     * nothing sets it back to false.
     */
    private static boolean _nativeLibLoaded = false;

    /**
     * If both load attempts fail, the failures are only logged and nothing is thrown, so a caller
     * learns the result only through isNativeLibLoaded.
     */
    public static void initialize(Context context) {
        EarlyLogger.debug(_tag, "initialize: called");

        try {
            String libName = "gamehousesdk";

            EarlyLogger.debug(_tag, "initialize: calling System.loadLibrary() with libName = " + libName);
            // loadLibrary maps the short name to the platform file name, here libgamehousesdk.so,
            // and searches the library path for it.
            System.loadLibrary(libName);
            // This runs only after loading returns normally, so a throwing load leaves the flag
            // false.
            _nativeLibLoaded = true;
        }
        catch (Throwable throwable) {
            // The catch takes Throwable because a failed load throws UnsatisfiedLinkError, which
            // is an Error and would not be caught as Exception.
            EarlyLogger.debug(_tag, "initialize: throwable caught after calling System.loadLibrary(): " + throwable);

            // fall back to loading the library by its full path
            try {
                // This needs a non-null context. It builds an absolute path from the app's native
                // library directory plus the same file name that loadLibrary would have looked
                // for.
                String libPath = context.getApplicationInfo().nativeLibraryDir + "/libgamehousesdk.so";

                EarlyLogger.debug(_tag, "initialize: calling System.load() with libPath = " + libPath);
                System.load(libPath);
                _nativeLibLoaded = true;
            }
            catch (Throwable loadThrowable) {
                EarlyLogger.debug(_tag, "initialize: throwable caught after calling System.load(): " + loadThrowable);
            }
        }
    }

    /**
     * Callers use this as the guard before invoking any native method in this class.
     */
    public static boolean isNativeLibLoaded() {
        return _nativeLibLoaded;
    }

    // region JNIFactoryHelper JNI interface

    public static native void JNIOnCompleted(long factoryHelperNative, long instanceNative, int resultCode, int errorCode, String message);

    // endregion
    // region InAppPurchase JNI interface

    public static native void InAppPurchaseOnProductRestored(long inAppPurchaseNative, long productNative, String productId, double price, String localeCurrencyCode, String localeTitle);
    public static native void InAppPurchaseOnRestoreCompleted(long inAppPurchaseNative, long errorNative);
    public static native void InAppPurchaseOnRestoreFailed(long inAppPurchaseNative, long errorNative, int errorCode);

    public static native void InAppPurchaseOnPurchaseStarted(long inAppPurchaseNative, long productNative, String productId, double price, String localeCurrencyCode);
    public static native void InAppPurchaseOnPurchaseSucceeded(long inAppPurchaseNative, long purchasedProductInfoNative, String productId, double price, String localeCurrencyCode, String transactionId);
    public static native void InAppPurchaseOnPurchaseFailed(long inAppPurchaseNative, long productNative, String productId, double price, String localeCurrencyCode, int errorCode);

    public static native void InAppPurchasePurchasedProductCallback(long inAppPurchaseNative, long purchasedProductInfoNative, boolean result, int errorCode, String errorMessage);

    // endregion
    // region AdMob JNI interface

    public static native void AdMobOnInitialized(long adMobNative, long errorNative, String message);

    /**
     * Every AdMob callback takes the adMobNative and adNative values first.
     * AdMobOnUserEarnedReward passes the reward amount where the other ad callbacks pass adType.
     */
    public static native void AdMobOnAdLoaded(long adMobNative, long adNative, int adType);
    public static native void AdMobOnAdFailedToLoad(long adMobNative, long adNative, int adType, int errorCode, String errorMessage);
    public static native void AdMobOnAdImpression(long adMobNative, long adNative, int adType);
    public static native void AdMobOnAdClicked(long adMobNative, long adNative, int adType);
    public static native void AdMobOnUserEarnedReward(long adMobNative, long adNative, int amount);
    public static native void AdMobOnAdShowedFSContent(long adMobNative, long adNative, int adType);
    public static native void AdMobOnAdDismissedFSContent(long adMobNative, long adNative, int adType);
    public static native void AdMobOnAdFailedToShowFSContent(long adMobNative, long adNative, int adType);

    // endregion
    // region Logger JNI interface

    public static native int LoggerGetLogLevel();
    /**
     * The forwardToSystemLogs parameter is a String in both logger methods, not a boolean.
     */
    public static native String LoggerGetLogs(String forwardToSystemLogs);
    public static native void LoggerLog(int logLevel, String forwardToSystemLogs, String message);

    // endregion
    // region WebView JNI interface

    public static native void WebViewOnClosed(int result, int event, String url, String id, long webViewListenerNative, long errorNative);

    // endregion
    // region Urlcachemanager JNI interface

    public static native void UrlCacheManagerClear();

    // endregion
    // region AppLifecycle JNI interface

    public static native void AppLifecyclePause();
    public static native void AppLifecycleResume();
    /**
     * ActivityLifecycleCallbacks calls Pause when the tracked activity pauses, Resume only on a
     * resume that follows such a pause, and Stop when that activity is destroyed.
     */
    public static native void AppLifecycleStop();

    // endregion
    // region Reachability JNI interface

    public static native void ReachabilityUpdateStatus(int status);

    // endregion
    // region DevMode JNI interface

    public static native void DevModeEnable();
    public static native void DevModeOnGestureRecognized(long type);

    // endregion
}
