/*
 * Drives the SDKAgent ad library as one channel of CommonBaseAdv: advInit registers one listener
 * that turns SDK close events into showAdvSuccess and error events into showAdvFail, and each show
 * method records the request JSON before asking SDKAgent to display. CommonBaseAdv builds a new
 * instance for every reflective call, so all state is static and the listener sees requests made
 * through other instances. Splash is always refused; native, icon and video fail at once when
 * SDKAgent reports nothing ready. Lifecycle hooks forward to SDKAgent, skipping resume and pause
 * while a video is pending.
 */
package com.mirolia.adv;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import com.common.util.GooglePlayBillingUtil;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.vungle.publisher.VunglePub;
import com.yunbu.adx.sdk.AdListener;
import com.yunbu.adx.sdk.SDKAgent;
import com.yunbu.adx.sdk.TaskActiveListener;
import com.yunbu.adx.sdk.ads.model.AdBase;
import com.mirolia.ul.CommonLog;

public class CommonYunBuAdv extends CommonBaseAdv implements AdvInterface {
	private static String skuId = "", base64Key = "", userData = "";

	/**
	 * mjson holds the latest non-video request and vjson the pending video. onAdClosed and onAdError
	 * report vjson first and clear it, so a video result is never attributed to a banner or
	 * interstitial.
	 */
	private static JsonValue mjson = null;
	/**
	 * A non-null vjson also marks a video in progress, which advOnResume and advOnPause check.
	 */
	private static JsonValue vjson = null;
	private static int type = 0;
	/**
	 * Sent as payCode by ResultChannelInfo; null when google_pay_code is missing from the config.
	 */
	private static JsonObject googlePlayPayData = null;
	private static AdListener adListener = null;
	private static VunglePub vungleInstance = VunglePub.getInstance();

	public CommonYunBuAdv() {

	}

	@Override
	public void advInit() {
		googlePlayPayData = GetJsonValObject(sConfigJsonObject, "google_pay_code", null);
		SDKAgent.setAdListener(new AdListener() {

			@Override
			public void onAdLoadSucceeded(AdBase adBase) {

			}

			@Override
			public void onAdError(AdBase adBase, String s, Exception e) {
				// With both fields null, showAdvFail receives null and its own catch only logs.
				JsonValue json = vjson != null ? vjson : mjson;
				vjson = null;
				showAdvFail(json);
			}

			@Override
			public void onAdNoFound(AdBase adBase) {

			}

			@Override
			public void onAdClosed(AdBase adBase) {
				if (vjson != null) {
					showAdvSuccess(vjson);
					vjson = null;
				}
				else {
					showAdvSuccess(mjson);
				}
			}
		});


		FacebookSdk.sdkInitialize(sActivity.getApplicationContext());
		AppEventsLogger.activateApp(sActivity);


		SDKAgent.setVersionCheckEnable(false);

		AppEventsLogger.newLogger(sActivity).logEvent("LOGIN");
		SDKAgent.setUnityZoneId("rewardedVideo");
		SDKAgent.setUmengAnalyticsType(1);
		SDKAgent.setFacebookAnalytics(true);
		SDKAgent.onCreate(sActivity);


		SDKAgent.setTaskActivedListener(new TaskActiveListener() {
			@Override
			public void onReward(Context context, int i) {

			}
		});
		showHomeInterstitial();
	}

	@Override
	public void showSplashAdv(JsonValue json) {
		showAdvFail(json);
	}

	@Override
	public JsonObject ResultChannelInfo() {
		CommonLog.d("commonSdk", "ResultChannelInfo");
		JsonObject channelInfo = super.ResultChannelInfo();
		channelInfo.add("chn", "googlePlay");
		channelInfo.add("isThirdExit", true);
		channelInfo.remove("payCode");
		channelInfo.set("payCode", googlePlayPayData);
    CommonLog.d("commonSdk", "ResultChannelInfo----->"+channelInfo.toString());

		JsonRpcCall(Lua_Cmd_ResultChannelInfo, channelInfo);

    return null;
	}

	private static void showHomeInterstitial(){
		SDKAgent.showInterstitial("home", type);
		type = 0;
	}
	/**
	 * Any gravity other than "top" puts the banner at the bottom.
	 */
	public void showBannerAdv(JsonValue json) {
		mjson = json;
		String gravity = GetJsonVal(json.asObject(), "gravity", "top");
		if ("top".equals(gravity)) {
			SDKAgent.showBanner(sActivity, Gravity.TOP);
		} else {
			SDKAgent.showBanner(sActivity, Gravity.BOTTOM);
		}
	}

	public void showInterstitialAdv(JsonValue json) {
		mjson = json;
		SDKAgent.showInterstitial("main", type);
	}

	@Override
	public void showGiftAdv(JsonValue json) {
		mjson = json;
		// userData must be a JSON object string; otherwise readFrom throws before the gift is
		// shown.
		userData = GetJsonVal(json.asObject(), "userData", "{}");
		JsonObject userDataJson = JsonObject.readFrom(userData);
		String adInfo = GetJsonVal(userDataJson, "advInfo", "main");


		SDKAgent.showInterstitialGift("gift");
	}

	public void showNativeAdv(JsonValue json) {
		mjson = json;
		if(SDKAgent.hasNative("main")){

			try {
				userData = GetJsonVal(json.asObject(), "userData", "userData");
				JsonObject userDataJson = JsonObject.readFrom(userData);
				int width = GetJsonValInt(userDataJson, "width", 64);
				int height = GetJsonValInt(userDataJson, "height", 64);
				int x = GetJsonValInt(userDataJson, "x", 10);
				int y = GetJsonValInt(userDataJson, "y", 50);

				DisplayMetrics metrics=new DisplayMetrics();
				sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenHeight = metrics.heightPixels;
				// Turns a y measured from the bottom edge into a top-based one: screen 1920, y 50,
				// height 64 gives 1920 - 50 - 64 = 1806.
				y = screenHeight - y - height;
				SDKAgent.showNative(sActivity, width,height,x,y,"main");
			}
			catch (Exception e){
				// Falls back to a fixed 320x320 view at the origin when userData is missing or
				// invalid.
				SDKAgent.showNative(sActivity, 320,320,0,0,"main");
			}		}
		else {
			Log.e("yunbuadv", "no native adv");
			showAdvFail(json);
		}
	}

	public void showVideoAdv(JsonValue json) {
		// Set before the check so the listener attributes the result to the video; cleared when
		// none is ready so later events fall back to mjson.
		vjson = json;
		Log.e("vung" , "未加载好");
		if(SDKAgent.hasVideo("main")){
			SDKAgent.showVideo("main");
		}
		else{
			vjson = null;
			showAdvFail(json);
		}
	}

	@Override
	public void showIconAdv(JsonValue json) {
		mjson = json;
		if(SDKAgent.hasIcon()){
			try {
				userData = GetJsonVal(json.asObject(), "userData", "userData");
				JsonObject userDataJson = JsonObject.readFrom(userData);
				int width = GetJsonValInt(userDataJson, "width", 64);
				int height = GetJsonValInt(userDataJson, "height", 64);
				int x = GetJsonValInt(userDataJson, "x", 10);
				int y = GetJsonValInt(userDataJson, "y", 50);

				DisplayMetrics metrics=new DisplayMetrics();
				sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenHeight = metrics.heightPixels;
				y = screenHeight - y - height;
				SDKAgent.showIcon(sActivity, width,height,x,y,null);
			}
			catch (Exception e){
				SDKAgent.showIcon(sActivity, 64,64,10,50,null);
			}
		}
		else {
			Log.e("yunbuadv", "no icon adv");
			showAdvFail(json);
		}
	}

	/**
	 * Only banner, icon and native are hidden; interstitial, video and the "vedio" default make no
	 * call.
	 */
	public void closeAdv(JsonValue jvData) {
		String advType = GetJsonVal(jvData.asObject(), "type", "vedio");
		if ("interstitial".equals(advType)) {
			// interstitials are not closed explicitly
		}
		else if ("banner".equals(advType)) {
			SDKAgent.hideBanner(sActivity);
		}
		else if ("icon".equals(advType)) {
			SDKAgent.hideIcon(sActivity);
		}
		else if ("native".equals(advType)){
			SDKAgent.hideNative(sActivity);
		}
	}



	public void advOnStart() {}

	public void advOnDestroy() {
		GooglePlayBillingUtil.getInstance().onDestroy();
		SDKAgent.onDestroy(sActivity);
	}

	public void advOnRestart() {}

	public void advOnStop() {}

	/**
	 * Skipped while a video is pending, likewise in advOnPause.
	 */
	public void advOnResume() {
		if (vjson == null) {
			SDKAgent.onResume(sActivity);
		}
	}

	public void advOnPause() {
		if (vjson == null) {
			SDKAgent.onPause(sActivity);
		}
	}

	public void advOnBackPressed() {}
}
