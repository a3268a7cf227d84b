package com.bradero.ghsdk.reflection.admob;

import android.app.Activity;
import android.content.Context;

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
	 * Starts loading an ad of the format; the listener hears of the load's end and of the shown
	 * ad's events. A reflection failure is reported to the listener as a failed load.
	 */
	public void load(AdFormat adFormat, String adUnitId, Activity activity, IAdMobListener listener)
	{
		_listeners.put(adFormat, listener);

		try
		{
			Class<?> adReqCls = Refl.getClass(Refl.ADS_PKG + ".AdRequest");
			Class<?> adReqBuilderCls = Refl.getClass(Refl.ADS_PKG + ".AdRequest$Builder");
			Object adRequest = Refl.getMethod(adReqBuilderCls, "build").invoke(adReqBuilderCls.getConstructor().newInstance());

			Class<?> adLoadCBDispCls = Refl.getClass(Refl.BRIDGE_PKG + ".AdMob$AdLoadCBDispatcher");
			Class<?> adLoadCBImplCls = Refl.getClass(Refl.BRIDGE_PKG + (adFormat == AdFormat.INTERSTITIAL ? ".AdMob$InterstitialAdLoadCBImpl" : ".AdMob$RewardedAdLoadCBImpl"));
			Class<?> adLoadCBCls = Refl.getClass(adFormat == AdFormat.INTERSTITIAL
				? Refl.INTERSTITIAL_PKG + ".InterstitialAdLoadCallback" : Refl.REWARDED_PKG + ".RewardedAdLoadCallback");

			// The bridge's load callback hands the SDK's answer to a proxy of its dispatcher
			// interface, served by AdLoadCBDispatcherImpl for this format and listener.
			Object adLoadCB = adLoadCBImplCls.getConstructor(adLoadCBDispCls).newInstance(
				Proxy.newProxyInstance(adLoadCBDispCls.getClassLoader(), new Class<?>[] {adLoadCBDispCls},
					new AdLoadCBDispatcherImpl(this, adFormat, listener)));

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
		Object ad = _currentAds.get(adFormat);
		if(ad == null)
		{
			Logger.error(_tag, "show: no " + adFormat.toString().toLowerCase() + " ad loaded");
			return false;
		}

		final IAdMobListener listener = _listeners.get(adFormat);

		try
		{
			if(adFormat == AdFormat.INTERSTITIAL)
			{
				Refl.getMethod(AdLoadCBDispatcherImpl.getAdClass(adFormat), "show", Activity.class).invoke(ad, activity);
			}
			else
			{
				Class<?> rwdLsnrCls = Refl.getClass(Refl.ADS_PKG + ".OnUserEarnedRewardListener");
				InvocationHandler rwdHandler = (proxy, method, args) ->
				{
					if(!method.getName().equals("onUserEarnedReward")) return Refl.invokeObjectMethod(proxy, method, args);
					onUserEarnedReward(adFormat, listener, args[0]);
					return null;
				};
				Object rwdLsnr = Proxy.newProxyInstance(rwdLsnrCls.getClassLoader(), new Class<?>[] {rwdLsnrCls}, rwdHandler);

				Refl.getMethod(AdLoadCBDispatcherImpl.getAdClass(adFormat), "show", Activity.class, rwdLsnrCls).invoke(ad, activity, rwdLsnr);
			}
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

	private static final String _tag = "admob";

	private final Map<AdFormat, Object> _currentAds = new EnumMap<>(AdFormat.class);
	private final Map<AdFormat, IAdMobListener> _listeners = new EnumMap<>(AdFormat.class);
}
