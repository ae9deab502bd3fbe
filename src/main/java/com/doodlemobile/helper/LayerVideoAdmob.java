/*
 * Rewarded-video counterpart of the interstitial wrapper, with the same main-thread load, slot
 * reporting, waterfall logging, revenue conversion and request extras, using RewardedAd. A single
 * FullScreenContentCallback built in the constructor is attached on each show, rather than at load
 * time. isSkipped tracks the reward. show sets it to true, the reward callback sets it to false,
 * and dismissal passes it to slot.onAdHidden, so the slot learns whether the user earned the
 * reward. rewardedAd is the shared state: it is set on load and cleared on load failure, destroy
 * or dismissal.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.doodlemobile.helper.layer.LayerAdBase;
import com.doodlemobile.helper.layer.LayerSlot;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

public class LayerVideoAdmob implements LayerAdBase, OnPaidEventListener {
    private static final String TAG = "DDLAYER";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final LayerSlot slot;
    private final Activity activity;
    private final DoodleAdsListener listener;

    private RewardedAd rewardedAd;
    /**
     * One callback object serves every ad this wrapper loads. It reads the fields at the moment
     * each event fires, so it always sees the current ad and flag.
     */
    private FullScreenContentCallback fullScreenContentCallback;
    /**
     * True means no reward has been earned in the current showing. Its initial value only matters
     * if a dismissal arrives before any show.
     */
    private boolean isSkipped = true;

    public LayerVideoAdmob(String adUnitId, LayerSlot slot,
            Activity activity, DoodleAdsListener listener) {
        this.adUnitId = adUnitId;
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;

        this.fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                slot.onAdDisplayed(AdsType.Admob);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                slot.onAdFailedToDisplay(AdsType.Admob, adError.getCode());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before onAdHidden, so isLoaded is already false when the slot
                // handles the hide.
                rewardedAd = null;
                // This is false only if the reward callback ran during this showing; a user who
                // closes early yields true.
                slot.onAdHidden(AdsType.Admob, isSkipped);
            }

            @Override
            public void onAdClicked() {
                // Clicks are dropped when no listener was given.
                if (listener != null) {
                    listener.onVideoAdsClicked(AdsType.Admob);
                }
            }
        };
    }

    @Override
    public AdsType getAdsType() {
        return AdsType.Admob;
    }

    @Override
    public void load() {
        // The main-thread post and try/catch work as in the interstitial wrapper: synchronous
        // exceptions become code -1.
        mainHandler.post(() -> {
            try {
                AdManagerAdRequest request = buildRequest();
                RewardedAd.load(activity, adUnitId, request, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The ad is stored before the slot hears of it, so isLoaded is true by
                        // then.
                        rewardedAd = ad;
                        ad.setOnPaidEventListener(LayerVideoAdmob.this);
                        slot.onAdLoaded(
                                AdsType.Admob,
                                ad.getResponseInfo().getMediationAdapterClassName(),
                                ad.getResponseInfo());
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError e) {
                        // A failed load drops any earlier ad, so isLoaded returns false
                        // afterwards.
                        rewardedAd = null;
                        Log.d(TAG, "LayerVideoAdmob load failed adUnitId=" + adUnitId
                                + ": " + e.getMessage());
                        logWaterfall(e.getResponseInfo());
                        slot.onAdLoadFailed(e.getCode());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                slot.onAdLoadFailed(-1);
            }
        });
    }

    @Override
    public boolean show() {
        // With no ad, this returns false and the slot hears nothing.
        if (rewardedAd == null) return false;
        // The flag is reset on every show, so a reward from an earlier showing cannot carry over
        // to this one.
        isSkipped = true;
        // The callback is attached before show so that display and display-failure events for this
        // ad reach the slot.
        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The reward lambda marks the showing as not skipped, then passes the reward amount and
        // type to the listener if there is one.
        rewardedAd.show(activity, item -> {
            isSkipped = false;
            if (listener != null) {
                listener.onVideoAdsRewarded(AdsType.Admob, item.getAmount(), item.getType());
            }
        });
        // The slot is told immediately after the show request; the SDK confirms display later
        // through onAdShowedFullScreenContent.
        slot.onAdShowed(AdsType.Admob);
        return true;
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped. A load already posted can still set it again later.
        rewardedAd = null;
    }

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // The adapter name falls back to an empty string when the ad is gone or its response info
        // has no adapter name.
        String adapterClassName = "";
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null
                && rewardedAd.getResponseInfo().getMediationAdapterClassName() != null) {
            adapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        // Micros are divided by one million; for example, 150_000 micros becomes 0.15.
        slot.onAdRevenuePaid(AdsType.Admob, adValue.getValueMicros() / 1_000_000.0,
                null, adUnitId, adapterClassName);
    }

    private static void logWaterfall(@Nullable ResponseInfo info) {
        // Logging only happens when DoodleAds.DEBUG_WATERFALL is on and adapter responses exist,
        // with one indented line per response.
        if (!DoodleAds.DEBUG_WATERFALL) return;
        if (info == null) return;
        List<AdapterResponseInfo> responses = info.getAdapterResponses();
        if (responses == null || responses.isEmpty()) return;
        StringBuilder sb = new StringBuilder("waterfall sequence (");
        sb.append(responses.size()).append(" entries):");
        for (int i = 0; i < responses.size(); i++) {
            AdapterResponseInfo r = responses.get(i);
            sb.append("\n  [").append(i).append("] ")
              .append(r.getAdSourceName()).append(" / ")
              .append(r.getAdSourceInstanceName()).append(" latency=")
              .append(r.getLatencyMillis()).append("ms");
            if (r.getAdError() != null) {
                sb.append(" FAILED: ").append(r.getAdError().getMessage());
            } else {
                sb.append(" FILLED");
            }
        }
        Log.d(TAG, sb.toString());
    }

    private AdManagerAdRequest buildRequest() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Pass the layer ad unit id to DDLayerCustomEvent via network extras.
        Bundle layerExtras = new Bundle();
        // DDLayerCustomEvent reads the layer ad unit id under the key layerAdUnitId.
        layerExtras.putString("layerAdUnitId", adUnitId);
        builder.addNetworkExtrasBundle(DDLayerCustomEvent.class, layerExtras);
        // Forward the listener's custom event extras unless they target DDLayerCustomEvent itself.
        Bundle extras = listener != null
                ? listener.getCustomEventExtrasBundle(AdFormatType.Video)
                : null;
        Class<?> activeAdapterClass = listener != null
                ? listener.getCustomEventAdapterClass(AdFormatType.Video)
                : null;
        // The listener's Video-format extras are forwarded only when both the bundle and the
        // adapter class exist and the class differs from DDLayerCustomEvent, keeping the layer
        // bundle intact.
        if (extras != null && activeAdapterClass != null
                && !DDLayerCustomEvent.class.equals(activeAdapterClass)) {
            // The adapter class must implement MediationExtrasReceiver, which the unchecked
            // generic cast does not verify here.
            builder.addNetworkExtrasBundle(
                    (Class<? extends MediationExtrasReceiver>) activeAdapterClass, extras);
        }
        return builder.build();
    }
}
