package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Unity Ads' MetaData (an ad SDK): values set are kept, and committed ones logged
 * and kept in COMMITTED.
 */
public class MetaData {
    public static final Map<String, Object> COMMITTED = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    /**
     * Ignores context; Unity Ads keeps it.
     */
    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        Log.d("UnityAds", "MetaData.commit(" + values + ")");
        COMMITTED.putAll(values);
    }
}
