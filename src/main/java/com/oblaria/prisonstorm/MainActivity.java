package com.oblaria.prisonstorm;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: it hosts the game and joins purchases, rewarded video and reminders.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtil.cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationUtil.add(this);
    }
}
