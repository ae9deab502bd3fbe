// Stand-in for the Unity Ads service: one placement, "rewardedVideo", that is ready once
// initialised and plays to completion. Every callback arrives later, on the main looper.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.misc.Utilities;

public class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    static final String PLACEMENT = "rewardedVideo";

    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        Utilities.runOnUiThread(() -> {
            ready = true;
            listener.onUnityAdsReady(PLACEMENT);
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        Utilities.runOnUiThread(() -> {
            if (!ready) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad is ready");
                return;
            }
            listener.onUnityAdsStart(PLACEMENT);
            listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
        });
    }
}
