package com.oblaria.prisonstorm;

import android.app.Activity;

/**
 * A rewarded video source that the game's scripts ask whether an ad is ready and tell to play it.
 */
public abstract class VideoAds {
    protected Activity _activity;

    public VideoAds(Activity activity) {
        _activity = activity;
    }

    public abstract boolean isAdReadyToDisplay();

    public abstract void playRewarded();
}
