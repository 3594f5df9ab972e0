package com.google.android.trivialdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play billing helper: no billing service is reached. Setup succeeds; a
 * purchase answers unpaid (a failed result, no Purchase) unless a test has called payNextPurchase.
 * Consume and the inventory query answer from what was bought and not yet consumed.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean payNext = false;

    /** Only a test calls this: the next purchase is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (!payNext) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
            return;
        }
        payNext = false;
        Purchase purchase = new Purchase(sku);
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /**
     * Never throws here; the real helper does while another async call runs.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean wasOwned;
        synchronized (owned) {
            wasOwned = owned.remove(purchase);
        }
        listener.onConsumeFinished(purchase, wasOwned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
    }

    /** Answers on a thread of its own, as the caller may wait between consumes. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(owned);
        }
        // The real helper answers via a Handler on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        }).start();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The real helper returns true for its own request code.
        return false;
    }

    public void disposeWhenFinished() {
    }
}
