package com.bradero.ghsdk.reflection.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradero.ghsdk.BradeRoSdkLib;
import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.Map;

/**
 * Loads and shows full-screen ads through the ads SDK, reached by reflection; one ad of each
 * format is stored between its load and its show.
 */
public class AdMob
{
	public enum AdFormat
	{
		INTERSTITIAL,
		REWARDED
	}

	private static AdMob _instance = null;

	/**
	 * Lazily created singleton with no synchronization, like the SDK's other entry points; the ads
	 * SDK is used on the main thread.
	 */
	public static AdMob instance()
	{
		if(_instance == null)
		{
			_instance = new AdMob();
		}
		return _instance;
	}

	/**
	 * Initializes the ads SDK; the listener hears Success when the SDK reports its
	 * initialization complete, or Unknown with the reason when the SDK could not be called.
	 */
	public void initialize(Context context, Types.IListener listener)
	{
		try
		{
			Class<?> initLsnrCls = Refl.getClass(Refl.INIT_PKG + ".OnInitializationCompleteListener");
			InvocationHandler initHandler = (proxy, method, args) ->
			{
				// Object methods such as equals, hashCode or toString go to the fallback and do
				// not count as completion.
				if(!method.getName().equals("onInitializationComplete")) return Refl.invokeObjectMethod(proxy, method, args);
				Logger.info(_tag, "initialize: completed");
				// A null message means success, and _initializeFromJNI passes it on as such.
				listener.onCompleted(Types.ResultCode.Success, null);
				return null;
			};
			Object initLsnr = Proxy.newProxyInstance(initLsnrCls.getClassLoader(), new Class<?>[] {initLsnrCls}, initHandler);

			// Static method, so the target is null.
			Refl.getMethod(Refl.getClass(Refl.ADS_PKG + ".MobileAds"), "initialize", Context.class, initLsnrCls).invoke(null, context, initLsnr);
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "initialize: exception caught");
			Refl.LogException(ex);
			listener.onCompleted(Types.ResultCode.Unknown, ex.toString());
		}
	}

	/**
	 * Starts loading an ad of the format; the listener hears of the load's end and of the shown
	 * ad's events. A reflection failure is reported to the listener as a failed load.
	 */
	public void load(AdFormat adFormat, String adUnitId, Activity activity, IAdMobListener listener)
	{
		// Stored before the try, so a failed load still replaces the format's listener. show()
		// uses whichever listener the latest load of that format stored.
		_listeners.put(adFormat, listener);

		try
		{
			Class<?> adReqCls = Refl.getClass(Refl.ADS_PKG + ".AdRequest");
			Class<?> adReqBuilderCls = Refl.getClass(Refl.ADS_PKG + ".AdRequest$Builder");
			// A default request from a builder with no options set.
			Object adRequest = Refl.getMethod(adReqBuilderCls, "build").invoke(adReqBuilderCls.getConstructor().newInstance());

			Class<?> adLoadCBDispCls = Refl.getClass(Refl.BRIDGE_PKG + ".AdMob$AdLoadCBDispatcher");
			// Only INTERSTITIAL selects the interstitial classes; any other format is treated as
			// rewarded.
			Class<?> adLoadCBImplCls = Refl.getClass(Refl.BRIDGE_PKG + (adFormat == AdFormat.INTERSTITIAL ? ".AdMob$InterstitialAdLoadCBImpl" : ".AdMob$RewardedAdLoadCBImpl"));
			Class<?> adLoadCBCls = Refl.getClass(adFormat == AdFormat.INTERSTITIAL
				? Refl.INTERSTITIAL_PKG + ".InterstitialAdLoadCallback" : Refl.REWARDED_PKG + ".RewardedAdLoadCallback");

			// The bridge's load callback hands the SDK's answer to a proxy of its dispatcher
			// interface, served by AdLoadCBDispatcherImpl for this format and listener.
			Object adLoadCB = adLoadCBImplCls.getConstructor(adLoadCBDispCls).newInstance(
				Proxy.newProxyInstance(adLoadCBDispCls.getClassLoader(), new Class<?>[] {adLoadCBDispCls},
					new AdLoadCBDispatcherImpl(this, adFormat, listener)));

			// Calls the ad class's static load(Context, String, AdRequest, callback), with the
			// activity as the Context.
			Refl.getMethod(AdLoadCBDispatcherImpl.getAdClass(adFormat), "load", Context.class, String.class, adReqCls, adLoadCBCls)
				.invoke(null, activity, adUnitId, adRequest, adLoadCB);
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "load: exception caught");
			Refl.LogException(ex);
			listener.onAdFailedToLoad(adFormat, Types.ResultCode.Unknown, ex.toString());
		}
	}

	/**
	 * Shows the stored ad of the format; false when none is stored or the SDK could not be
	 * called (the latter also reported to the listener as a failed show).
	 */
	public boolean show(AdFormat adFormat, Activity activity)
	{
		// No stored ad means no load has stored one yet, or the last one was dismissed or failed
		// to show.
		Object ad = _currentAds.get(adFormat);
		if(ad == null)
		{
			Logger.error(_tag, "show: no " + adFormat.toString().toLowerCase() + " ad loaded");
			return false;
		}

		// Read before the try because both the reward proxy and the catch report to this listener.
		final IAdMobListener listener = _listeners.get(adFormat);

		try
		{
			if(adFormat == AdFormat.INTERSTITIAL)
			{
				// Interstitials take no reward listener, only the activity.
				Refl.getMethod(AdLoadCBDispatcherImpl.getAdClass(adFormat), "show", Activity.class).invoke(ad, activity);
			}
			else
			{
				Class<?> rwdLsnrCls = Refl.getClass(Refl.ADS_PKG + ".OnUserEarnedRewardListener");
				InvocationHandler rwdHandler = (proxy, method, args) ->
				{
					if(!method.getName().equals("onUserEarnedReward")) return Refl.invokeObjectMethod(proxy, method, args);
					// The callback's single argument is the RewardItem.
					onUserEarnedReward(adFormat, listener, args[0]);
					return null;
				};
				Object rwdLsnr = Proxy.newProxyInstance(rwdLsnrCls.getClassLoader(), new Class<?>[] {rwdLsnrCls}, rwdHandler);

				Refl.getMethod(AdLoadCBDispatcherImpl.getAdClass(adFormat), "show", Activity.class, rwdLsnrCls).invoke(ad, activity, rwdLsnr);
			}
			// True only means the show call went through; whether the ad appeared arrives later
			// through the full-screen callbacks.
			return true;
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "show: exception caught");
			Refl.LogException(ex);
			listener.onAdFailedToShowFullScreenContent(adFormat, ex.toString());
			return false;
		}
	}

	/**
	 * Public so the dispatcher handlers can update it. A null ad removes the format's entry.
	 */
	public void _setCurrentAd(AdFormat adFormat, Object ad)
	{
		if(ad == null) _currentAds.remove(adFormat);
		else _currentAds.put(adFormat, ad);
	}

	private static void onUserEarnedReward(AdFormat adFormat, IAdMobListener listener, Object rewardItem)
	{
		try
		{
			Class<?> rwdItemCls = Refl.getClass(Refl.REWARDED_PKG + ".RewardItem");
			// If reading the reward fails, the failure is only logged and the listener hears
			// nothing.
			int amount = (Integer)Refl.getMethod(rwdItemCls, "getAmount").invoke(rewardItem);
			String type = (String)Refl.getMethod(rwdItemCls, "getType").invoke(rewardItem);
			Logger.info(_tag, "onUserEarnedReward: " + amount + " " + type);
			listener.onUserEarnedReward(adFormat, amount, type);
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "onUserEarnedReward: exception caught");
			Refl.LogException(ex);
		}
	}

	// methods dedicated to GameSDK JNI; each runs on the main thread, where the ads SDK is used,
	// and the native side's handles travel with the listener that answers it
	private static void _initializeFromJNI(long adMobNative, long errorNative, Activity activity)
	{
		// The message is null on success and the reason otherwise.
		new Handler(Looper.getMainLooper()).post(() -> instance().initialize(activity, (resultCode, message) ->
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnInitialized(adMobNative, errorNative, message);
		}));
	}

	/**
	 * adType is the format's ordinal and must be 0 (interstitial) or 1 (rewarded). Each load gets
	 * its own JNIListener carrying the native handles.
	 */
	private static void _loadFromJNI(long adMobNative, long adNative, int adType, String adUnitId, Activity activity)
	{
		new Handler(Looper.getMainLooper()).post(() ->
			instance().load(AdFormat.values()[adType], adUnitId, activity, new JNIListener(adMobNative, adNative)));
	}

	private static void _showFromJNI(int adType, Activity activity)
	{
		// The result is dropped: when no ad is stored, that is only logged.
		new Handler(Looper.getMainLooper()).post(() -> instance().show(AdFormat.values()[adType], activity));
	}

	/**
	 * Hands each ad event back to the native object that asked for the ad, identified by its
	 * handles, with the format's ordinal as its ad type.
	 */
	private static class JNIListener implements IAdMobListener
	{
		/**
		 * The handles are passed back to native code unchanged.
		 */
		JNIListener(long adMobNative, long adNative)
		{
			_adMobNative = adMobNative;
			_adNative = adNative;
		}

		@Override
		public void onAdLoaded(AdFormat adFormat)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdLoaded(_adMobNative, _adNative, adFormat.ordinal());
		}

		@Override
		public void onAdFailedToLoad(AdFormat adFormat, Types.ResultCode resultCode, String description)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdFailedToLoad(_adMobNative, _adNative, adFormat.ordinal(), resultCode.ordinal(), description);
		}

		@Override
		public void onAdShowedFullScreenContent(AdFormat adFormat)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdShowedFSContent(_adMobNative, _adNative, adFormat.ordinal());
		}

		@Override
		public void onAdDismissedFullScreenContent(AdFormat adFormat)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdDismissedFSContent(_adMobNative, _adNative, adFormat.ordinal());
		}

		// The native side takes no description; it was logged where the failure was seen.
		@Override
		public void onAdFailedToShowFullScreenContent(AdFormat adFormat, String description)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdFailedToShowFSContent(_adMobNative, _adNative, adFormat.ordinal());
		}

		@Override
		public void onAdImpression(AdFormat adFormat)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdImpression(_adMobNative, _adNative, adFormat.ordinal());
		}

		@Override
		public void onAdClicked(AdFormat adFormat)
		{
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnAdClicked(_adMobNative, _adNative, adFormat.ordinal());
		}

		@Override
		public void onUserEarnedReward(AdFormat adFormat, int amount, String type)
		{
			// Only the amount reaches native code; the reward type is dropped.
			if(BradeRoSdkLib.isNativeLibLoaded()) BradeRoSdkLib.AdMobOnUserEarnedReward(_adMobNative, _adNative, amount);
		}

		private final long _adMobNative;
		private final long _adNative;
	}

	private static final String _tag = "admob";

	/**
	 * EnumMaps hold at most one ad and one listener per format. A later entry replaces the earlier
	 * one.
	 */
	private final Map<AdFormat, Object> _currentAds = new EnumMap<>(AdFormat.class);
	private final Map<AdFormat, IAdMobListener> _listeners = new EnumMap<>(AdFormat.class);
}
