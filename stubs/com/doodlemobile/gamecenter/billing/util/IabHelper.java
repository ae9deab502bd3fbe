// Stand-in for the billing service. It answers unpaid: only a test's own call places a purchase in
// `owned` or sends RESULT_OK for the purchase screen. Every answer arrives later, on the main
// looper, and none after dispose().
package com.doodlemobile.gamecenter.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String ACTION_PURCHASE = "com.doodlemobile.gamecenter.billing.PURCHASE";

    /** Paid and not yet consumed purchases, by sku. */
    public static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private int pendingRequestCode;
    private String pendingSku;
    private OnIabPurchaseFinishedListener pendingListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(true, "setup")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        answer(() -> listener.onQueryInventoryFinished(new IabResult(true, "inventory"), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /**
     * Unlike a real billing helper, which reads the purchase from data, this stub ignores data and
     * treats any RESULT_OK as payment for the pending sku.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            final Purchase purchase = new Purchase(pendingSku);
            owned.put(pendingSku, purchase);
            answer(() -> listener.onIabPurchaseFinished(new IabResult(true, "purchased"), purchase));
        } else {
            answer(() -> listener.onIabPurchaseFinished(new IabResult(false, "user cancelled"), null));
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        answer(() -> listener.onConsumeFinished(purchase, new IabResult(true, "consumed")));
    }

    public void dispose() {
        disposed = true;
    }

    private void answer(final Runnable reply) {
        handler.post(() -> {
            if (!disposed) {
                reply.run();
            }
        });
    }
}
