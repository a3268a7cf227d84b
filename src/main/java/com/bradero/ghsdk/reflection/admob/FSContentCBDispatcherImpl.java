package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler for proxies of the bridge full-screen dispatcher interface; one instance serves the ad
 * of one format and hands its events to the listener.
 */
public class FSContentCBDispatcherImpl implements InvocationHandler
{
	public FSContentCBDispatcherImpl(AdMob admob, AdFormat adFormat, IAdMobListener listener)
	{
		_admob = admob;
		_adFormat = adFormat;
		_listener = listener;
	}

	/**
	 * A full-screen ad shows once, so a dismissed ad or one that failed to show is no longer
	 * stored; unknown methods fall through to the Object-method fallback.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object result = null;
		final String mthdName = method.getName();
		Logger.debug(_tag, "invoke: dispatching " + mthdName);

		switch(mthdName)
		{
		case "dispatchOnAdShowedFullScreenContent":
			_listener.onAdShowedFullScreenContent(_adFormat);
			break;

		case "dispatchOnAdDismissedFullScreenContent":
			// Cleared before the listener runs, so a listener that calls show() again finds no ad
			// rather than the dismissed one.
			_admob._setCurrentAd(_adFormat, null);
			_listener.onAdDismissedFullScreenContent(_adFormat);
			break;

		case "dispatchOnAdFailedToShowFullScreenContent":
			// Expects exactly one argument, the AdError. Anything else leaves the description
			// empty.
			String desc = args != null && args.length == 1 ? String.valueOf(args[0]) : "";
			Logger.error(_tag, "invoke: failed to show: " + desc);
			// Cleared before the listener hears of the failure, for the same reason as on
			// dismissal.
			_admob._setCurrentAd(_adFormat, null);
			_listener.onAdFailedToShowFullScreenContent(_adFormat, desc);
			break;

		case "dispatchOnAdImpression":
			_listener.onAdImpression(_adFormat);
			break;

		case "dispatchOnAdClicked":
			_listener.onAdClicked(_adFormat);
			break;

		default:
			// Any other name goes to the fallback, including the Object methods. The dispatch
			// methods return void, so their result stays null.
			result = Refl.invokeObjectMethod(proxy, method, args);
		}

		return result;
	}

	private static final String _tag = "fs-content-cb-dispatcher-impl";

	private final AdMob _admob;
	private final AdFormat _adFormat;
	private final IAdMobListener _listener;
}
