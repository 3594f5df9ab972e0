/*
 * Google Play in-app billing for the channel, built on IabHelper. initSdk reads the pay-code map
 * and the googleplay_appid value from the shared config and starts an asynchronous setup. On
 * success it sets iap_is_ok, registers a receiver for purchase-update broadcasts and queries the
 * inventory, whose listener consumes each owned purchase. V2_openPay stores the order in the
 * static orderParms, maps its payId to a product code and launches the purchase flow on the main
 * thread; the purchase listener then reports code 1 or -1 through JsonRpcCall(Lua_Cmd_PayResult).
 * onMActivityResult passes activity results to IabHelper so the flow can finish, and onMDestroy
 * unregisters the receiver and disposes the helper.
 */
package com.mirolia.ul;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.android.trivialdrive.util.IabBroadcastReceiver;
import com.google.android.trivialdrive.util.IabHelper;
import com.google.android.trivialdrive.util.IabResult;
import com.google.android.trivialdrive.util.Inventory;
import com.google.android.trivialdrive.util.Purchase;
import com.yunbu.adx.sdk.ExitListener;
import com.yunbu.adx.sdk.SDKAgent;

import java.util.List;

public class CommonGooglePlay extends CommonBaseSdk {
    static final String TAG = "GooglePlay";

    /**
     * Request code passed to launchPurchaseFlow; IabHelper.handleActivityResult uses it to
     * recognise its own result in onMActivityResult.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Shared by all listeners and set to null by onMDestroy. The purchase and inventory listeners
     * return early when it is null, while V2_openPay and onMActivityResult use it directly and
     * rely on initSdk having run first.
     */
    static IabHelper mHelper;
    static IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Entries keyed by payId, each holding a payCode; V2_openPay looks products up here and
     * ResultChannelInfo sends the whole object as the channel's payCode.
     */
    private static JsonObject googlePlayPayData = null;
    /**
     * Holds the most recent order; each V2_openPay call overwrites it, so the purchase listener
     * reports against the last order opened.
     */
    private static JsonValue orderParms;
    /**
     * Set true only when setup succeeds; V2_openPay checks it before launching a purchase.
     */
    private static boolean iap_is_ok = false;

    public static void initSdk() {
        sdkJavaName = "com.mirolia.ul.CommonGooglePlay";

        googlePlayPayData = GetJsonValObject(sConfigJsonObject, "google_pay_code", null);

        String googlePlayAppId = GetJsonVal(sConfigJsonObject, "googleplay_appid", "");
        Log.d(TAG, "googlePlayAppId: " + googlePlayAppId);
        // A new helper is created on every call, including the re-init that V2_openPay starts
        // after a failed setup.
        mHelper = new IabHelper(sActivity, googlePlayAppId);
        mHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously; until this listener runs with success, iap_is_ok stays
        // false and V2_openPay refuses purchases.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(TAG, "Setup fail. " + result);
                    return;
                } else {
                    iap_is_ok = true;
                }
                mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    public void receivedBroadcast() {
                        Log.d(TAG, "Received broadcast notification. Querying inventory.");
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
                        }
                    }
                });
                // The receiver starts another inventory query whenever a purchase-update broadcast
                // arrives, so purchases that change while the app runs are picked up and consumed.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                CommonBaseSdk.sActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
                // IabHelper allows only one async operation at a time; if another is running, this
                // query is skipped and only logged.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(TAG, "Error querying inventory. Another async operation in progress. 2");
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    /**
     * Extends the base channel info: it marks the channel as googlePlay with a third-party exit,
     * replaces payCode with the Google Play map and turns off more-games and about. The result is
     * pushed to the script side through JsonRpcCall, and the method returns null rather than the
     * built object.
     */
    @Override
    public JsonObject ResultChannelInfo() {
        CommonLog.d("commonSdk", "ResultChannelInfo");
        JsonObject json = super.ResultChannelInfo();
        json.add("chn", "googlePlay");
        json.set("isThirdExit", true);
        json.remove("payCode");
        json.set("payCode", googlePlayPayData);

        json.set("isMoreGame", false);
        json.set("isAbout", false);

        CommonLog.d("commonSdk", "ResultChannelInfo----->" + json.toString());

        JsonRpcCall(Lua_Cmd_ResultChannelInfo, json);

        return null;
    }

    /**
     * Returns "OK" at once; the purchase outcome arrives later through Lua_Cmd_PayResult.
     */
    public static String V2_openPay(final JsonValue parms) {
        try {
            orderParms = parms;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // payId may be a string or a number. The string lookup is tried first, and
                        // if it is empty the integer value (default 1) is used. Example: payInfo
                        // {payId: 3} yields "3", which selects the payCode of entry "3", with
                        // android.test.purchased as the default product code.
                        JsonObject payinfoJson = orderParms.asObject().get("payInfo").asObject();
                        String payId = CommonBaseSdk.GetJsonVal(payinfoJson, "payId", "");
                        if ("".equals(payId)) {
                            payId = String.valueOf(CommonBaseSdk.GetJsonValInt(payinfoJson, "payId", 1));
                        }
                        String goodsId = GetJsonVal(GetJsonValObject(googlePlayPayData, payId, null), "payCode", "android.test.purchased");
                        Log.d(TAG, "goodsId: " + goodsId);
                        if (iap_is_ok) {
                            // The result arrives in mPurchaseFinishedListener after
                            // onMActivityResult hands the activity result to the helper.
                            mHelper.launchPurchaseFlow(sActivity, goodsId, RC_REQUEST, mPurchaseFinishedListener);
                        } else {
                            // When setup has not succeeded, the order is reported as failed with
                            // code -1 and setup is started again, so the purchase has to be
                            // retried after setup finishes.
                            JsonObject jsonParms = new JsonObject();
                            jsonParms.add("code", -1);
                            jsonParms.add("msg", "googlePlay init fail!");
                            jsonParms.add("payData", orderParms.asObject());
                            JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
                            Log.d(TAG, "pay fail, because ths sdk init fail ");
                            initSdk();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
        return "OK";
    }

    public static String V2_openMoreGame (final JsonValue parms) {
        return "";
    }

    /**
     * Handles the end of a purchase flow. It reports code -1 with the result message when the
     * purchase fails or the payload check fails, and code 1 otherwise. A returned purchase is
     * consumed at once unless payInfo.isLimit is true, which leaves limited items owned; when no
     * purchase object comes back, the inventory is queried again so owned items get consumed
     * there.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            JsonObject jsonParms = new JsonObject();

            // This runs before the mHelper null check, so orderParms must already be set whenever
            // the listener fires.
            JsonObject payInfoDict = CommonBaseSdk.GetJsonValObject(orderParms.asObject(), "payInfo", null);
            boolean isLimit = CommonBaseSdk.GetJsonValBoolean(payInfoDict, "isLimit", false);

            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                jsonParms.add("code", -1);
                jsonParms.add("msg", result.getMessage());
                jsonParms.add("payData", orderParms.asObject());
                JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                jsonParms.add("code", -1);
                jsonParms.add("msg", result.getMessage());
                jsonParms.add("payData", orderParms.asObject());
                JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
                return;
            }
            Log.d(TAG, "Purchase successful.");
            if (purchase != null) {
                if (!isLimit) {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "mHelper.consumeAsync catch err!");
                    }
                }
            } else {
                // The requery runs on a new thread that first prepares its own Looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(TAG, "mHelper.queryInventoryAsync catch err!");
                        }
                    }
                }).start();
            }
            // Code 1 is sent on every path that reaches here, including isLimit purchases that are
            // not consumed.
            jsonParms.add("code", 1);
            jsonParms.add("msg", result.getMessage());
            jsonParms.add("payData", orderParms.asObject());
            JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
        }
    };

    /**
     * Consumes each purchase in the inventory, sleeping 3 s before each consume on the thread that
     * delivers this callback, so n purchases block it for at least 3n seconds. If IabHelper is
     * still busy with an earlier consume, the next one is refused and only logged.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful.");
                List<Purchase> data = inventory.getAllPurchases();
                for (int i = 0; i < data.size(); i++) {
                    Log.d(TAG, "reconsume: " + data.get(i));
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        mHelper.consumeAsync(data.get(i), mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Only logs the outcome; a failed consume is not retried here, and the purchase remains in the
     * inventory for the next query.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Log.d(TAG, "consume goods success: " + purchase.getSku());
            } else {
                Log.d(TAG, "consume goods fail: " + purchase.getSku());
            }
        }
    };

    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Shows the ad SDK's exit dialog on the main thread; choosing exit calls SDKAgent.exit, and
     * declining does nothing.
     */
    public static void V2_exitGame( final JsonValue json ) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SDKAgent.showExit(CommonBaseSdk.sActivity, new ExitListener() {
                    @Override
                    public void onNo() {

                    }

                    @Override
                    public void onExit() {
                        SDKAgent.exit(CommonBaseSdk.sActivity);
                    }
                });
            }
        });
    }


    /**
     * IabHelper gets the first chance to handle the result of its own purchase request; any result
     * it does not handle goes to CommonBaseSdk.onActivityResult.
     */
    public void onMActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            CommonBaseSdk.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * Unregisters the broadcast receiver and disposes the helper once its pending work ends;
     * clearing mHelper makes the listeners that check it return early.
     */
    public void onMDestroy() {
        if (mBroadcastReceiver != null) {
            sActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
    }
}
