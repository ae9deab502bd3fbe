/*
 * Each loaded interstitial gets its own instance, created in LayerInterstitialAdmob.onAdLoaded.
 * Only dismissal changes the owner's state; the other events are just forwarded.
 */
package com.doodlemobile.helper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Forwards full-screen events of a loaded interstitial to its slot and listener. */
class LayerInterstitialAdmobFullScreenCallback extends FullScreenContentCallback {
    private final LayerInterstitialAdmob admob;

    LayerInterstitialAdmobFullScreenCallback(final LayerInterstitialAdmob admob) {
        this.admob = admob;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        admob.slot.onAdDisplayed(AdsType.Admob);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        admob.slot.onAdFailedToDisplay(AdsType.Admob, adError.getCode());
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the owner's ad before onAdHidden makes isLoaded false when the slot handles the
        // hide. For interstitials, the skipped flag is always false.
        admob.interstitialAd = null;
        admob.slot.onAdHidden(AdsType.Admob, false);
    }

    @Override
    public void onAdClicked() {
        // Clicks are dropped when no listener was given.
        if (admob.listener != null) {
            admob.listener.onInterstitialAdClicked(AdsType.Admob);
        }
    }
}
