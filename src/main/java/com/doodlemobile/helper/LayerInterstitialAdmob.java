/*
 * Wraps one Google Mobile Ads interstitial for a layer slot. load posts a request to the main
 * thread, keeps the loaded ad in interstitialAd and reports success or failure to the slot, and
 * show presents that ad and tells the slot. interstitialAd is the shared state: it is set on load,
 * and cleared on load failure, on destroy, or on dismissal by
 * LayerInterstitialAdmobFullScreenCallback, which reaches slot and listener through package
 * access. Paid events are converted from micros and forwarded with the adapter name, and each
 * request carries the layer ad unit id for DDLayerCustomEvent.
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
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.List;

/**
 * The instance registers itself as the paid-event listener of every ad it loads, so onPaidEvent
 * below receives revenue for the current ad.
 */
public class LayerInterstitialAdmob implements LayerAdBase, OnPaidEventListener {
    private static final String TAG = "DDLAYER";

    /**
     * load posts to this handler, so the SDK load call runs on the main thread whichever thread
     * calls load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    /**
     * Package-private so the full-screen callback can report display, failure and dismissal to the
     * same slot.
     */
    final LayerSlot slot;
    private final Activity activity;
    final DoodleAdsListener listener;

    /**
     * Null means there is nothing to show. It is package-private so the full-screen callback can
     * clear it after dismissal.
     */
    AdManagerInterstitialAd interstitialAd;

    public LayerInterstitialAdmob(String adUnitId, LayerSlot slot,
            Activity activity, DoodleAdsListener listener) {
        this.adUnitId = adUnitId;
        this.slot = slot;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public AdsType getAdsType() {
        return AdsType.Admob;
    }

    @Override
    public void load() {
        // The try only catches exceptions thrown while building or starting the request, which are
        // reported as code -1. Asynchronous failures arrive through onAdFailedToLoad instead.
        mainHandler.post(() -> {
            try {
                AdManagerAdRequest request = buildRequest();
                AdManagerInterstitialAd.load(activity, adUnitId, request,
                        new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                        // The ad is stored before the slot is notified, so isLoaded already
                        // returns true when the slot reacts to onAdLoaded.
                        interstitialAd = ad;
                        // Each loaded ad gets its own callback instance tied back to this wrapper.
                        LayerInterstitialAdmobFullScreenCallback callback =
                                new LayerInterstitialAdmobFullScreenCallback(LayerInterstitialAdmob.this);
                        ad.setFullScreenContentCallback(callback);
                        ad.setOnPaidEventListener(LayerInterstitialAdmob.this);
                        slot.onAdLoaded(
                                AdsType.Admob,
                                ad.getResponseInfo().getMediationAdapterClassName(),
                                ad.getResponseInfo());
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError e) {
                        // A failed load drops any earlier ad, so isLoaded returns false
                        // afterwards.
                        interstitialAd = null;
                        Log.d(TAG, "LayerInterstitialAdmob load failed adUnitId=" + adUnitId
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
        if (interstitialAd == null) return false;
        interstitialAd.show(activity);
        // The slot is told right after the show request, before the SDK confirms display through
        // onAdShowedFullScreenContent. The field stays set until dismissal or destroy.
        slot.onAdShowed(AdsType.Admob);
        return true;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped. A load already posted can still set the field when its
        // callback arrives.
        interstitialAd = null;
    }

    @Override
    public void onPaidEvent(@NonNull AdValue adValue) {
        // The adapter name falls back to an empty string when the ad was already cleared or its
        // response info has no adapter name.
        String adapterClassName = "";
        if (interstitialAd != null && interstitialAd.getResponseInfo() != null
                && interstitialAd.getResponseInfo().getMediationAdapterClassName() != null) {
            adapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        // Micros are divided by one million; for example, 2_500_000 micros becomes 2.5.
        slot.onAdRevenuePaid(AdsType.Admob, adValue.getValueMicros() / 1_000_000.0,
                null, adUnitId, adapterClassName);
    }

    private static void logWaterfall(@Nullable ResponseInfo info) {
        // Logging only happens when DoodleAds.DEBUG_WATERFALL is on and there is at least one
        // adapter response.
        if (!DoodleAds.DEBUG_WATERFALL) return;
        if (info == null) return;
        List<AdapterResponseInfo> responses = info.getAdapterResponses();
        if (responses == null || responses.isEmpty()) return;
        StringBuilder sb = new StringBuilder("waterfall sequence (");
        sb.append(responses.size()).append(" entries):");
        for (int i = 0; i < responses.size(); i++) {
            AdapterResponseInfo r = responses.get(i);
            // Each entry shows its index, source name, instance name and latency, followed by
            // FAILED with the error message or FILLED.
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
        // DDLayerCustomEvent reads this under the key layerAdUnitId.
        layerExtras.putString("layerAdUnitId", adUnitId);
        builder.addNetworkExtrasBundle(DDLayerCustomEvent.class, layerExtras);
        // Forward the listener's custom event extras unless they target DDLayerCustomEvent itself.
        Bundle extras = listener != null
                ? listener.getCustomEventExtrasBundle(AdFormatType.Interstitial)
                : null;
        Class<?> activeAdapterClass = listener != null
                ? listener.getCustomEventAdapterClass(AdFormatType.Interstitial)
                : null;
        // The listener's extras are added only when both the bundle and the adapter class are
        // present and the class is not DDLayerCustomEvent, so the layer bundle built above stays
        // as it is.
        if (extras != null && activeAdapterClass != null
                && !DDLayerCustomEvent.class.equals(activeAdapterClass)) {
            // The listener's adapter class must implement MediationExtrasReceiver. The generic
            // cast does not check this here.
            builder.addNetworkExtrasBundle(
                    (Class<? extends MediationExtrasReceiver>) activeAdapterClass, extras);
        }
        return builder.build();
    }
}
