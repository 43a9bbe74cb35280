// Stand-in for the Unity Ads SDK: initialisation, placements that load by themselves once asked
// for, and shows that finish completed or skipped as the viewer chooses (an input setter).
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";

    public enum FinishState { SKIPPED, COMPLETED }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    // Initialisation here always succeeds, so no failure value is ever passed.
    public enum UnityAdsInitializationError { }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> ready = new HashSet<>();
    private static final Set<String> loading = new HashSet<>();
    private static boolean initialized;
    private static boolean viewerWatchesToEnd = true;

    /** Input: whether the viewer watches an ad to the end (COMPLETED) or skips it (SKIPPED). Default true. */
    public static void setViewerWatchesToEnd(boolean watches) {
        viewerWatchesToEnd = watches;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /**
     * The context is ignored here and the game id is only logged, so initialisation always
     * succeeds after one main-thread post, unlike the Unity Ads SDK, which contacts its service
     * and can fail.
     */
    public static void initialize(Context context, String gameId, final IUnityAdsInitializationListener listener) {
        Log.d(TAG, "initialize " + gameId);
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** True when the placement is loaded; otherwise starts its load (once initialised). */
    public static boolean isReady(String placementId) {
        if (!initialized) {
            return false;
        }
        if (ready.contains(placementId)) {
            return true;
        }
        load(placementId);
        return false;
    }

    /**
     * The activity is ignored and no ad appears: start and finish arrive in two posts right after
     * the call, whereas the Unity Ads SDK opens a full-screen ad.
     */
    public static void show(Activity activity, final String placementId) {
        if (!ready.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener l : new ArrayList<>(listeners)) {
                        l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        final FinishState state = viewerWatchesToEnd ? FinishState.COMPLETED : FinishState.SKIPPED;
        Log.d(TAG, "show " + placementId + " " + state);
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : new ArrayList<>(listeners)) {
                    l.onUnityAdsStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : new ArrayList<>(listeners)) {
                    l.onUnityAdsFinish(placementId, state);
                }
                load(placementId);
            }
        });
    }

    private static void load(final String placementId) {
        if (!loading.add(placementId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loading.remove(placementId);
                ready.add(placementId);
                for (IUnityAdsListener l : new ArrayList<>(listeners)) {
                    l.onUnityAdsReady(placementId);
                }
            }
        });
    }

    private static void post(Runnable job) {
        new Handler(Looper.getMainLooper()).post(job);
    }
}
