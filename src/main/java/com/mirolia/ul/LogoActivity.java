/*
 * Launch activity that loads assets/config.json into CommonBaseSdk.sConfigJsonObject, sets
 * CommonTool.cardType and starts the cop fetch through CommonChannel.delayGetCop(0, 0).
 * setdelayGetCop makes one blocking HTTP attempt per call and stores the body in
 * CommonTool.configInfo. If that attempt fails and attempts are left, it asks
 * CommonChannel.delayGetCop for another try one second later. Otherwise it posts
 * CommonChannel.init and the reflective creation of sBaseSDK to the main thread. Every lifecycle
 * callback and the back key go to CommonChannel, and destroy and activity results also reach
 * sBaseSDK once it exists.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The launcher: reads assets/config.json, fetches the cop from the config's cop_url (retrying a
 * few times), then sets the channel going and creates sBaseSDK.
 */
public class LogoActivity extends Activity {
    private static final String TAG = "LogoActivity";
    /**
     * An attempt whose count is below this value schedules a retry when it fails. A failure at
     * count 3 or more goes on with configInfo unchanged, which is "{}" if no fetch ever succeeded.
     */
    private static final int COP_ATTEMPTS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else, so the static bridge holds the running activity.
        CommonBaseSdk.sActivity = this;
        try {
            InputStream in = getAssets().open("config.json");
            // If the asset is missing or is not valid JSON, the exception is only logged and
            // sConfigJsonObject keeps its earlier value, null on a first launch. GetJsonVal then
            // gives an empty cop_url, and new URL("") throws, so every attempt fails and the start
            // still goes on after the retries.
            CommonBaseSdk.sConfigJsonObject = JsonObject.readFrom(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "read config.json err!", e);
        }
        CommonTool.cardType = CommonChannel.isOnCard() ? CommonTool.CardType_NO : CommonTool.CardType_YES;
        // A delay of 0 ms and a count of 0 start the first cop attempt.
        CommonChannel.delayGetCop(0, 0);
    }

    /** Cop attempt number count, run off the main thread; the last one goes on without the cop. */
    public static void setdelayGetCop(int count) {
        String copUrl = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "cop_url", "");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(copUrl).openConnection();
            // The connect and read timeouts are both 3000 ms, so one attempt can take about six
            // seconds before it fails.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // For an error status such as 500, getInputStream throws, so the attempt lands in the
            // catch. The \A delimiter matches only at the start of input, so next() returns the
            // whole body as one token; an empty body gives hasNext false and an empty cop.
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String cop = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            // The text is stored unparsed, so whatever reads configInfo must cope with text that
            // is not JSON, as AdvTest's "not json" cop shows.
            CommonTool.configInfo = cop;
            Log.d(TAG, "get cop success: " + cop);
        } catch (Exception e) {
            Log.e(TAG, "get cop attempt " + count + " fail: " + e);
            if (count < COP_ATTEMPTS) {
                // The same count is passed on with a 1000 ms delay. Returning here keeps init from
                // running until the final attempt.
                CommonChannel.delayGetCop(1000, count);
                return;
            }
        }
        // Posted to the main looper because this method runs off the main thread.
        // StartedGame.launch idles that looper until sBaseSDK is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonChannel.init();
                try {
                    // newInstance needs a no-argument constructor. A null or unknown sdkJavaName,
                    // or a class that is not a CommonBaseSdk, is caught and logged, and sBaseSDK
                    // stays null.
                    CommonBaseSdk.sBaseSDK = (CommonBaseSdk) Class.forName(CommonBaseSdk.sdkJavaName).newInstance();
                } catch (Exception e) {
                    Log.e(TAG, "create sBaseSDK err!", e);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle step calls super first and then hands on to CommonChannel.
        CommonChannel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonChannel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonChannel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonChannel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonChannel.onDestroy();
        // sBaseSDK stays null until the cop attempts end and its creation succeeds, so destroy can
        // come before it exists.
        if (CommonBaseSdk.sBaseSDK != null) {
            CommonBaseSdk.sBaseSDK.onMDestroy();
        }
    }

    /** The game leaves through its exit dialogs, so back is only handed on. */
    @Override
    public void onBackPressed() {
        CommonChannel.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before sBaseSDK exists reach only super.
        if (CommonBaseSdk.sBaseSDK != null) {
            CommonBaseSdk.sBaseSDK.onMActivityResult(requestCode, resultCode, data);
        }
    }
}
