package com.oblaria.prisonstorm;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: it hosts the game and joins purchases, rewarded video and reminders.
 */
public class MainActivity extends UnityPlayerActivity {
    /** Reached by the game's scripts for callBilling and coinSkus. */
    public PurchaseHelper purchaseHelper;
    /** Reached by the game's scripts for playRewarded and isAdReadyToDisplay. */
    public VideoAds videoAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseHelper = new PurchaseHelper(this);
        purchaseHelper.createBilling();
        videoAds = new UnityAdsMgr(this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        purchaseHelper.onDestroy();
        super.onDestroy();
    }
}
