/*
 * Robolectric tests of UnityAdsMgr against the UnityAds stub, which offers only the
 * "rewardedVideo" placement. Results sent to the game's scripts appear in the "Unity" log and are
 * counted by method name.
 */
package com.oblaria.prisonstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    private UnityAdsMgr ads;

    @Before
    public void setUp() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the stub's posted ready callback from initialize, which logs VideoReceiveSuccess.
        ShadowLooper.idleMainLooper();
        ads = (UnityAdsMgr) game.videoAds;
    }

    @Test
    public void aReadyAdPlaysOnceAndEndsInVideoClosed() {
        assertEquals(1, count("VideoReceiveSuccess"));

        ads.playRewarded();
        // Both calls come before the looper runs, and only one VideoClosed may result.
        ads.playRewarded();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("VideoClosed"));
    }

    @Test
    public void anUnknownPlacementOrAnSdkErrorIsAFailedLoad() {
        // "banner" is not the stub's placement, so it is reported as a failed load.
        ads.onUnityAdsReady("banner");
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("VideoReceiveFailed"));

        // The flag is set by hand to check that an error clears it.
        ads.m_bShowing = true;
        ads.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "error");
        // The count includes the failure logged by the first step.
        assertEquals(2, count("VideoReceiveFailed"));
        assertFalse(ads.m_bShowing);
    }

    /**
     * Matching is by substring, so a method name contained in another would be counted for both.
     */
    private static int count(String method) {
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(method)) {
                found++;
            }
        }
        return found;
    }
}
