package com.yunbu.adx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yunbu.adx.sdk.ads.model.AdBase;

/**
 * Stand-in for the ad SDK: no ad service is reached. It has ads from onCreate until onDestroy; a
 * show then tells the AdListener, on the main thread, that the ad was shown and closed, and a show
 * with no ad tells onAdError. The rest is logged under the tag "SDKAgent".
 */
public class SDKAgent {
    private static final String TAG = "SDKAgent";
    private static AdListener adListener;
    private static Activity activity;

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        Log.d(TAG, "setTaskActivedListener");
    }

    public static void setVersionCheckEnable(boolean enable) {
        Log.d(TAG, "setVersionCheckEnable " + enable);
    }

    public static void setUnityZoneId(String zoneId) {
        Log.d(TAG, "setUnityZoneId " + zoneId);
    }

    public static void setUmengAnalyticsType(int type) {
        Log.d(TAG, "setUmengAnalyticsType " + type);
    }

    public static void setFacebookAnalytics(boolean enable) {
        Log.d(TAG, "setFacebookAnalytics " + enable);
    }

    public static void onCreate(Activity act) {
        activity = act;
        Log.d(TAG, "onCreate");
    }

    public static void onResume(Activity act) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity act) {
        Log.d(TAG, "onPause");
    }

    public static void onDestroy(Activity act) {
        activity = null;
        Log.d(TAG, "onDestroy");
    }

    public static boolean hasVideo(String placement) {
        return activity != null;
    }

    public static boolean hasNative(String placement) {
        return activity != null;
    }

    public static boolean hasIcon() {
        return activity != null;
    }

    public static void showVideo(String placement) {
        show("video " + placement);
    }

    public static void showInterstitial(String placement, int type) {
        show("interstitial " + placement);
    }

    public static void showInterstitialGift(String placement) {
        show("gift " + placement);
    }

    public static void showBanner(Activity act, int gravity) {
        show("banner gravity " + gravity);
    }

    public static void showNative(Activity act, int width, int height, int x, int y, String placement) {
        show("native " + width + "x" + height + " at " + x + "," + y);
    }

    public static void showIcon(Activity act, int width, int height, int x, int y, String placement) {
        show("icon " + width + "x" + height + " at " + x + "," + y);
    }

    public static void hideBanner(Activity act) {
        Log.d(TAG, "hideBanner");
    }

    public static void hideIcon(Activity act) {
        Log.d(TAG, "hideIcon");
    }

    public static void hideNative(Activity act) {
        Log.d(TAG, "hideNative");
    }

    private static void show(final String what) {
        final boolean hasAd = activity != null;
        Log.d(TAG, (hasAd ? "show " : "no ad for ") + what);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdBase ad = new AdBase();
                if (hasAd) {
                    adListener.onAdClosed(ad);
                } else {
                    adListener.onAdError(ad, "no ad", null);
                }
            }
        });
    }

    public static void showExit(Activity act, final ExitListener listener) {
        new AlertDialog.Builder(act).setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                }).show();
    }

    public static void exit(Activity act) {
        act.finish();
    }
}
