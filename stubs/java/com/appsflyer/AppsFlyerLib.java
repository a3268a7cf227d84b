package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (an analytics service, not served for Maven): keeps the dev key,
 * the collection switches, whether it started, and every event it is handed, logs each call, and
 * answers the request listener. Nothing is sent anywhere. Before start, events are refused.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One logged event: its name and values. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public String devKey;
    public boolean collectIMEI = true;
    public boolean collectAndroidID = true;
    public boolean started;
    public final List<Event> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener is ignored in this stub, unlike AppsFlyer, which reports conversion
     * data to it.
     */
    public AppsFlyerLib init(String key, Object conversionDataListener, Context context) {
        Log.d(TAG, "init(" + key + ")");
        devKey = key;
        return this;
    }

    public void setCollectIMEI(boolean collect) {
        Log.d(TAG, "setCollectIMEI(" + collect + ")");
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        Log.d(TAG, "setCollectAndroidID(" + collect + ")");
        collectAndroidID = collect;
    }

    public void start(Context context) {
        Log.d(TAG, "start()");
        started = true;
    }

    /** An id made once per install and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent(" + eventName + ", " + eventValues + ")");
        if (!started) {
            if (listener != null) listener.onError(41, "SDK not started");
            return;
        }
        events.add(new Event(eventName, new HashMap<>(eventValues)));
        if (listener != null) listener.onSuccess();
    }
}
