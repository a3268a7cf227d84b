/*
 * Static bridge from game code to the AppsFlyer SDK for analytics events. StartTracking has to run
 * first: it stores the activity, turns off IMEI and Android ID collection and starts the SDK. Each
 * public Track method puts its arguments into a string-keyed map and hands it to TrackEvent.
 * TrackEvent drops the event if tracking never started; otherwise it logs the event and sends it
 * with a listener that logs the result. The level events share TrackLevelEvent for their common
 * level, episode and level type fields.
 */
package com.bradero.util;

import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bradero.lib.GF2Activity;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer {
	private final static String TAG = "AppsFlyer";
	/**
	 * This is the context passed to every SDK call. Only StartTracking sets it.
	 */
	private static GF2Activity _mainActivity;
	private static boolean _initialized = false;

	/**
	 * Later calls skip setup and keep the first activity. After the first call this always returns
	 * true.
	 */
	public static boolean StartTracking(GF2Activity activity) {
		if(!_initialized) {
			Log.d(TAG, "StartTracking()");

			_mainActivity = activity;

			AppsFlyerLib.getInstance().setCollectIMEI(false);
			AppsFlyerLib.getInstance().setCollectAndroidID(false);
			AppsFlyerLib.getInstance().start(_mainActivity);

			_initialized = true;

		}
		return _initialized;
	}

	public static String GetAppsFlyerUID() {
		// Before StartTracking this returns an empty string instead of asking the SDK.
		return _initialized ? AppsFlyerLib.getInstance().getAppsFlyerUID(_mainActivity) : "";
	}

	public static void TrackAppOpened(String playerName) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("player_name", playerName);

		TrackEvent("app_opened", eventParams);
	}

	public static void TrackLevelStarted(int episode, int level, String levelType) {
		TrackLevelEvent("level_started", episode, level, levelType);
	}

	public static void TrackLevelCompleted(int episode, int level, String levelType, int score, float timestamp, boolean mouseFound, String difficultyLevel, boolean eventAchieved, int starsAchieved) {
		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("level", level);
		eventParams.put("episode", episode);
		eventParams.put("level_type", levelType);
		// Level and episode go in as boxed ints, but these values are turned into strings: score
		// 120 becomes "120", and mouseFound becomes "true" or "false".
		eventParams.put("score", String.valueOf(score));
		eventParams.put("timestamp", String.valueOf(timestamp));
		eventParams.put("mouse_found", String.valueOf(mouseFound));
		eventParams.put("difficulty", difficultyLevel);
		eventParams.put("event_achieved", String.valueOf(eventAchieved));
		eventParams.put("stars_achieved", String.valueOf(starsAchieved));

		TrackEvent("level_completed", eventParams);
	}

	public static void TrackLevelFailed(int episode, int level, String levelType) {
		TrackLevelEvent("level_failed", episode, level, levelType);
	}

	public static void TrackStorySkipped(int episode, int level, String levelType) {
		TrackLevelEvent("story_skipped", episode, level, levelType);
	}

	public static void TrackPlayerNameChanged(String playerName) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("name", playerName);

		TrackEvent("player_name", eventParams);
	}

	public static void TrackChapterComplete(int chapterId) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("chapter", chapterId);

		TrackEvent("chapter_complete", eventParams);
	}

	public static void TrackShopItemBought(String itemId) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("item_group", itemId);

		TrackEvent( "shop_item_bought", eventParams);
	}

	public static void TrackPurchase(String productId, double productPrice, String currency) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		// This uses the SDK's predefined parameter and event names instead of custom keys. The
		// price goes in as a double, not a string.
		eventParams.put(AFInAppEventParameterName.REVENUE, productPrice);
		eventParams.put(AFInAppEventParameterName.CONTENT_ID, productId);
		eventParams.put(AFInAppEventParameterName.CURRENCY, currency);

		TrackEvent(AFInAppEventType.PURCHASE, eventParams);
	}

	public static void TrackInitiatedCheckout(String productId) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put(AFInAppEventParameterName.CONTENT_ID, productId);

		TrackEvent(AFInAppEventType.INITIATED_CHECKOUT, eventParams);
	}

	public static void TrackPaywallShown(String screen) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("from", screen);

		TrackEvent("paywall_shown", eventParams);
	}

	public static void TrackCrossPromotion(String type, String playerName) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("type", type);
		// The game value is fixed here, not passed in by the caller.
		eventParams.put("game", "D8");
		eventParams.put("player_name", playerName);

		TrackEvent("cross_promotion", eventParams);
	}

	private static void TrackLevelEvent(String eventName, int episode, int level, String levelType) {
		Map<String, Object> eventParams = new HashMap<String, Object>();

		eventParams.put("level", level);
		eventParams.put("level_type", levelType);
		eventParams.put("episode", episode);

		TrackEvent(eventName, eventParams);
	}

	/**
	 * eventName is final so the anonymous listener can still read it when the SDK reports success
	 * or failure.
	 */
	private static void TrackEvent(final String eventName, Map<String, Object> eventParams) {
		// Events sent before StartTracking are thrown away, not queued.
		if(_initialized) {
			Log.d(TAG, "TrackEvent(" + eventName + ", { " + GetEventParamsAsString(eventParams) + "})");
			AppsFlyerLib.getInstance().logEvent(_mainActivity, eventName, eventParams, new AppsFlyerRequestListener() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "Event \"" + eventName + "\" sent successfully");
				}

				@Override
				public void onError(int errorCode, String errorDescription) {
					Log.d(TAG, "Event \"" + eventName + "\" failed to be sent:\nError code: " + errorCode + "\nError description: " + errorDescription);
				}
			});
		}
	}

	/**
	 * This builds a log string such as "level: 3, episode: 1, " with a trailing separator. Entries
	 * follow HashMap iteration order, which may differ from insertion order.
	 */
	private static String GetEventParamsAsString(Map<String, Object> eventParams) {
		StringBuilder eventParamsAsString = new StringBuilder();

		for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			eventParamsAsString.append(key).append(": ").append(value.toString()).append(", ");
		}

		return eventParamsAsString.toString();

	}
}
