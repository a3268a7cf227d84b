/*
 * Handles ad-load callbacks arriving through a dynamic proxy of a bridge dispatcher interface, for
 * the one ad format fixed at construction. A successful load stores the ad through
 * AdMob._setCurrentAd. It then attaches a full-screen content callback built from bridge classes,
 * which wraps a second proxy handled by FSContentCBDispatcherImpl, and tells the listener. A
 * failed load clears the stored ad, reads the error's code and message reflectively, maps them to
 * a Types.ResultCode and tells the listener. Callbacks for the other format are logged and
 * ignored, and the remaining method names go to Refl.invokeObjectMethod.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdLoadCBDispatcherImpl implements InvocationHandler
{
	/**
	 * The format chosen here decides which dispatch names are acted on; the same AdMob and
	 * listener are passed on to the full-screen callback handler.
	 */
	public AdLoadCBDispatcherImpl(AdMob admob, AdFormat adFormat, IAdMobListener listener)
	{
		_admob = admob;
		_adFormat = adFormat;
		_listener = listener;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object result;
		final String mthdName = method.getName();
		Logger.debug(_tag, "invoke: dispatching " + mthdName);

		switch(mthdName)
		{
		case "dispatchOnInterstitialAdLoaded":
			// An instance built for REWARDED that receives dispatchOnInterstitialAdLoaded only
			// logs a warning and returns null; the rewarded cases below follow the same rule.
			if(_adFormat == AdFormat.INTERSTITIAL) result = invokeDispatchOnInterstitialAdLoaded(args);
			else
			{
				result = null;
				Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(mthdName));
			}
			break;

		case "dispatchOnRewardedAdFailedToLoad":
			if(_adFormat == AdFormat.REWARDED) result = invokeDispatchOnRewardedAdFailedToLoad(args);
			else
			{
				result = null;
				Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(mthdName));
			}
			break;

		case "dispatchOnRewardedAdLoaded":
			if(_adFormat == AdFormat.REWARDED) result = invokeDispatchOnRewardedAdLoaded(args);
			else
			{
				result = null;
				Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(mthdName));
			}
			break;

		case "dispatchOnInterstitialAdFailedToLoad":
			if(_adFormat == AdFormat.INTERSTITIAL) result = invokeDispatchOnInterstitialAdFailedToLoad(args);
			else
			{
				result = null;
				Logger.warn(_tag, "invoke: " + getWrongAdFormatWarnString(mthdName));
			}
			break;

		default:
			// Names not listed above, such as equals, toString and hashCode called on the proxy,
			// are answered by Refl.
			result = Refl.invokeObjectMethod(proxy, method, args);
		}

		return result;
	}

	private Object invokeDispatchOnAdLoaded(Object[] args)
	{
		Logger.debug(_tag, "invokeDispatchOnAdLoaded: called");

		try
		{
			// getAdClass throws for formats other than interstitial and rewarded; the catch below
			// logs it and returns null.
			Class<?> adCls = getAdClass(_adFormat);

			// Requires exactly one argument that is an instance of this format's ad class;
			// otherwise nothing is stored or notified.
			if(args != null && args.length == 1 && adCls.isInstance(args[0]))
			{
				Object ad = args[0];

				// save loaded ad
				_admob._setCurrentAd(_adFormat, ad);

				// Builds the bridge FSContentCBImpl from a new proxy of FSContentCBDispatcher and
				// installs it with setFullScreenContentCallback. If any reflective step fails, the
				// ad has already been stored but onAdLoaded is not called.
				Method setFSCntntCBMthd = Refl.getMethod(adCls, "setFullScreenContentCallback", Refl.getClass("com.google.android.gms.ads.FullScreenContentCallback"));
				Class<?> fsCntntCBImplCls = Refl.getClass("com.bradero.ghsdk.bridge.AdMob$FSContentCBImpl");
				Class<?> fsCntntCBDispCls = Refl.getClass("com.bradero.ghsdk.bridge.AdMob$FSContentCBDispatcher");
				Object fsCntntCB = fsCntntCBImplCls.getConstructor(
					fsCntntCBDispCls).newInstance(
						Proxy.newProxyInstance(fsCntntCBDispCls.getClassLoader(), new Class<?>[] {fsCntntCBDispCls},
							new FSContentCBDispatcherImpl(_admob, _adFormat, _listener)));

				setFSCntntCBMthd.invoke(ad, fsCntntCB);
				_listener.onAdLoaded(_adFormat);
			}
			else
			{
				Logger.error(_tag, "invokeDispatchOnAdLoaded: unexpected arguments");
			}

			return null;
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "invokeDispatchOnAdLoaded: exception caught");
			Refl.LogException(ex);
			return null;
		}
	}

	private Object invokeDispatchOnInterstitialAdLoaded(Object[] args)
	{
		return invokeDispatchOnAdLoaded(args);
	}

	private Object invokeDispatchOnRewardedAdLoaded(Object[] args)
	{
		return invokeDispatchOnAdLoaded(args);
	}

	private Object invokeDispatchOnAdFailedToLoad(Object[] args)
	{
		Logger.debug(_tag, "invokeDispatchOnAdFailedToLoad: called");

		try
		{
			// Accepts only a single LoadAdError argument; anything else is logged as unexpected.
			Class<?> adErrCls = Refl.getClass("com.google.android.gms.ads.LoadAdError");

			if(args != null && args.length == 1 && adErrCls.isInstance(args[0]))
			{
				Object ldAdErr = args[0];

				// clean current ad reference
				_admob._setCurrentAd(_adFormat, null);

				String desc = (String)Refl.getMethod(adErrCls, "toString").invoke(ldAdErr);

				Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: " + desc);

				// The code and message feed toResultCode; desc, from the error's toString, is
				// passed to the listener as the description.
				int code = (Integer)Refl.getMethod(adErrCls, "getCode").invoke(ldAdErr);
				String errStr = (String)Refl.getMethod(adErrCls, "getMessage").invoke(ldAdErr);
				_listener.onAdFailedToLoad(_adFormat, toResultCode(code, errStr), desc);
			}
			else
			{
				Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: unexpected arguments");
			}

			return null;
		}
		catch(Exception ex)
		{
			Logger.error(_tag, "invokeDispatchOnAdFailedToLoad: exception caught");
			Refl.LogException(ex);
			return null;
		}
	}

	private Object invokeDispatchOnInterstitialAdFailedToLoad(Object[] args)
	{
		return invokeDispatchOnAdFailedToLoad(args);
	}

	private Object invokeDispatchOnRewardedAdFailedToLoad(Object[] args)
	{
		return invokeDispatchOnAdFailedToLoad(args);
	}

	private String getWrongAdFormatWarnString(String mthdName)
	{
		// The format is lowercased in the message, for example "rewarded".
		return String.format("'%s()' called, but this instance was created for"
			+ " dispatching methods related with '%s' ad type", mthdName, _adFormat.toString().toLowerCase());
	}

	/**
	 * Maps a load error code plus message to a ResultCode: (3, "Frequency cap reached.") gives
	 * CapReached, 3 with any other message gives NoFill, 2 gives NetworkError, and any other code
	 * such as 0 gives Unknown.
	 */
	private static Types.ResultCode toResultCode(int code, String errStr)
	{
		Types.ResultCode result;

		switch(code)
		{
		case 3: // no fill
			result = errStr.contains("Frequency cap reached.") ? Types.ResultCode.CapReached : Types.ResultCode.NoFill;
			break;

		case 2: // network error
			result = Types.ResultCode.NetworkError;
			break;

		default:
			result = Types.ResultCode.Unknown;
		}

		return result;
	}

	/**
	 * Package-private lookup of the ad class for a format; unsupported formats throw
	 * IllegalArgumentException rather than ReflException.
	 */
	static Class<?> getAdClass(AdFormat adFormat) throws ReflException
	{
		switch(adFormat)
		{
		case INTERSTITIAL: return Refl.getClass("com.google.android.gms.ads.interstitial.InterstitialAd");
		case REWARDED: return Refl.getClass("com.google.android.gms.ads.rewarded.RewardedAd");
		default: throw new IllegalArgumentException("invalid ad format");
		}
	}

	private static final String _tag = "ad-load-cb-dispatcher-impl";

	private final AdMob _admob;
	private final AdFormat _adFormat;
	private final IAdMobListener _listener;
}
