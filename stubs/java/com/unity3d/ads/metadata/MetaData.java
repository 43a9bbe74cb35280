// Stand-in for the Unity Ads SDK: metadata (such as consent) sent to the service; commit logs it.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        Log.d("UnityAds", "MetaData commit " + entries);
    }
}
