// Stand-in for the Google Mobile Ads SDK: an ad request, carrying the network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    // What the request sends, as the ads log it: "extras={npa=1, rdp=1}" or "extras={}".
    @Override
    public String toString() {
        Map<String, Object> all = new TreeMap<>();
        for (Bundle extras : networkExtras.values()) {
            for (String key : extras.keySet()) {
                all.put(key, extras.get(key));
            }
        }
        return "extras=" + all;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, new Bundle(extras));
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
