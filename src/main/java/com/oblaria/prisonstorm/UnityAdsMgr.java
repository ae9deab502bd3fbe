/*
 * Connects the Unity Ads SDK to the game's Unity scene: it initializes the SDK, forwards SDK
 * callbacks as messages to the "Platform" object, and shows an ad only when one is ready and none
 * is in progress. m_bShowing is shared state: playRewarded sets it, and ready, finish and error
 * callbacks clear it.
 */
package com.oblaria.prisonstorm;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;
import com.unity3d.player.UnityPlayer;

public class UnityAdsMgr extends VideoAds implements IUnityAdsListener {

    String gameId = "YOUR_UNITY_GAME_ID";

    boolean m_bShowing = false;

    public UnityAdsMgr(Activity Act) {
        super(Act);

        InitUnityAds();
    }

    public void InitUnityAds(){
        // Registers this object as listener, so the callbacks below receive SDK events.
        UnityAds.initialize(_activity, gameId, this);
    }

    @Override
    public boolean isAdReadyToDisplay() {
        return UnityAds.isReady();
    }

    @Override
    public void onUnityAdsReady (final String zoneId) {
        Utilities.runOnUiThread(new Runnable() {
        @Override
            public void run() {
                // Both zone groups send the same success message.
                if (zoneId.equals("video") || zoneId.equals("defaultZone") || zoneId.equals("defaultVideoAndPictureZone")) {
                    m_bShowing = false;
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveSuccess", "");

                } else if (zoneId.equals ("rewardedVideo") || zoneId.equals ("rewardedVideoZone") || zoneId.equals ("incentivizedZone")) {
                    m_bShowing = false;
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveSuccess", "");
                } else {
                    // Other zone ids report failure and leave m_bShowing unchanged.
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveFailed", "");
                }
            }
        });
    }

    @Override
    public void onUnityAdsStart (String zoneId) {
    }

    @Override
    public void onUnityAdsFinish (String placement, UnityAds.FinishState state) {
        m_bShowing = false;
        // Sent for every finish state, so the receiver cannot tell skipped from completed.
        UnityPlayer.UnitySendMessage("Platform", "VideoClosed", "");
    }

    @Override
    public void onUnityAdsError (UnityAds.UnityAdsError error, String message) {
        m_bShowing = false;
        UnityPlayer.UnitySendMessage("Platform", "VideoReceiveFailed", "");
    }

    @Override
    public void playRewarded() {
        // A second call before finish or error sees m_bShowing true and does nothing.
        if (isAdReadyToDisplay() && !m_bShowing) {
            m_bShowing = true;
            UnityAds.show(_activity);
        }
    }
}
