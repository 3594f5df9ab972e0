/*
 * Channel layer that the rest of the app calls for lifecycle, ads, exit and payment. init reads
 * the screen orientation from the shared config. It then sets up the ad manager and Google Play
 * billing and copies the third-party exit and pay flags into CommonBaseSdk. Lifecycle callbacks
 * are forwarded to CommonBaseAdv, and ad open and close requests go to its shared instance. Exit
 * goes through a confirmation dialog on the main thread whose positive button schedules a process
 * exit about 100 ms later through ScheduledManager, and payStrategy chooses between the SDK's
 * V2_openPay and showThirdPay based on card type and config switches.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.adv.CommonBaseAdv;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.sql.Date;

public class CommonChannel {
	/**
	 * Flags read by the has* getters; init copies _hasThirdExit and _hasThirdPay into
	 * CommonBaseSdk, so a change made after init does not reach those copies.
	 */
	public static boolean _hasThirdExit = false;
	public static boolean _hasThirdPay = false;
	public static boolean _hasThirdFlash = false;
	public static boolean _hasGamePause = false;
	/**
	 * Set to true by init when the config's screen_orientation is "landscape" and never reset
	 * here; CommonUlWebView reads it to size its close button.
	 */
	public static boolean isLandscape = false;

	public static JsonObject json3 = null;

	/**
	 * Returns true when the subscriber ID from TelephonyManager is null or empty, false otherwise;
	 * CommonBaseSdk.sActivity must already be set.
	 */
	public static boolean isOnCard() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) CommonBaseSdk.sActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		if ("".equals(imsi) || null == imsi) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Run this after CommonBaseSdk.sConfigJsonObject and sActivity are available, because the
	 * orientation lookup and CommonGooglePlay.initSdk both read them.
	 */
	public static void init() {
		String orientation = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject,
				"screen_orientation", "");
		if ("landscape".equals(orientation)) {
			isLandscape = true;
		}

		// If ad or billing setup throws, the exception is only logged, and the two flag copies
		// below are skipped because they come after those calls in the same try.
		try {
			CommonBaseAdv.shareInstance().advMgrInit();
			CommonGooglePlay.initSdk();
			CommonBaseSdk.isThirdExit = _hasThirdExit;
			CommonBaseSdk.isThirdPay = _hasThirdPay;
		} catch (Exception e) {
			Log.e("CommonChannel", e.toString());
		}
	}

	public static boolean hasThirdExit() {
		return _hasThirdExit;
	}

	public static boolean hasGamePause() {
		return _hasGamePause;
	}

	public static void showGamePause() {

	}

	public static void showThirdExit() {

	}

	public static boolean hasThirdPay() {
		return _hasThirdPay;
	}

	public static String showThirdPay(JsonValue jvData) {

		return "";
	}

	public static boolean hasThirdFlash() {
		// Returns false regardless of _hasThirdFlash.
		return false;
	}

	/**
	 * Invokes the callback at once on the calling thread; activity is not used.
	 */
	public static void showThirdFlashWithCallback(ICallback icb, Activity activity) {
		icb.doCallback();
	}

	public static void onBackPressed() {
		CommonBaseAdv.onBackPressed();
	}

	public static void onStart() {
		CommonBaseAdv.onStart();
	}

	public static void onDestroy() {
		CommonBaseAdv.onDestroy();
	}

	public static void onRestart() {
		CommonBaseAdv.onRestart();
	}

	public static void onStop() {
		CommonBaseAdv.onStop();
	}

	public static void onResume() {
		CommonBaseAdv.onResume();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public static void onPause() {
		CommonBaseAdv.onPause();
	}

	/**
	 * Both ad entry points pass the JSON to the ad manager as received and return an empty string
	 * whatever the outcome.
	 */
	public static String closeAdv(JsonValue jvData) {
		CommonBaseAdv.shareInstance().closeAdv(jvData);
		return "";
	}

	public static String openAdv(JsonValue jvData) {
		CommonBaseAdv.shareInstance().insertAdvChannel(jvData);
		return "";
	}

		

	public static void pauseGame(JsonValue parms) {

	}

	public static void endStage(JsonValue parms) {

	}

	public static void returnMainScene(JsonValue parms) {

	}

	public static void endGame(JsonValue parms) {


	}

	/**
	 * Only true starts the delayed exit; false does nothing.
	 */
	public static void showCmgcExit(boolean isShow) {
		if (isShow) {
			delayExit();
		}
	}

	/**
	 * Posted to the main looper because the AlertDialog must be built on the UI thread. The
	 * positive button exits through showCmgcExit(true). The negative button sends Lua_Cmd_GameExit
	 * with code 0 through JsonRpcCall and closes the dialog.
	 */
	public static void showUlExit() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showDialog(CommonBaseSdk.sActivity, "提示", "是否退出", "退出", "返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showCmgcExit(true);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JsonObject jsonInfo = new JsonObject();
						jsonInfo.add("code", 0);
						CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, jsonInfo);
						dialog.dismiss();
					}
				});
			}
		});
	}

	protected static void showDialog(Activity activity, String title, String body, String positiveText, String negativeText, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(body);
		builder.setTitle(title);
		builder.setPositiveButton(positiveText, onPositive);
		builder.setNegativeButton(negativeText, onNegative);
		builder.create().show();
	}

	/**
	 * Cancels any pending trigger with the same name first, so repeated exit requests leave a
	 * single scheduled job; that job fires about 100 ms later and ends the process with
	 * System.exit(0).
	 */
	private static void delayExit() {
		ScheduledManager.getInstance().cancel("delayExit" + 1);
		// java.sql.Date serves here only as a millisecond timestamp for the trigger's fire time.
		SimpleTrigger task = new SimpleTrigger("delayExit" + 1, new Date(System.currentTimeMillis() + 100), new Job() {
			@Override
			public void execute(Trigger trigger) {
				System.exit(0);
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}

	/**
	 * Schedules LogoActivity.setdelayGetCop(count + 1) after time milliseconds. The trigger name
	 * includes count, so a call with the same count replaces the pending one and different counts
	 * run side by side. Example: delayGetCop(2000, 3) fires after about 2 s and passes 4.
	 */
	public static void delayGetCop(int time, final int count) {
		ScheduledManager.getInstance().cancel("delayGetCop" + count);
		SimpleTrigger task = new SimpleTrigger("delayGetCop" + count, new Date(System.currentTimeMillis() + time), new Job() {
			@Override
			public void execute(Trigger trigger) {

				LogoActivity.setdelayGetCop(count + 1);
				ScheduledManager.getInstance().cancel(trigger.getName());
			}
		});
		ScheduledManager.getInstance().schedule(task);
	}

	/**
	 * Calls the SDK's V2_openPay by reflection, with a null target, only when all four conditions
	 * hold: cardType is not CardType_NO, isCloseNet3 is "0", sBaseSDK is non-null and
	 * isThirdPaySwitch is "0". Any other combination goes to showThirdPay, which returns "" here.
	 */
	public static void payStrategy(JsonValue jsonObj) {
		/**
		 * 判断卡类型，如果没有卡，则走第三方
		 */
		if (CommonTool.CardType_NO != CommonTool.cardType && "0".equals(CommonBaseSdk.isCloseNet3) && CommonBaseSdk.sBaseSDK != null && "0".equals(CommonBaseSdk.isThirdPaySwitch)) {
			CommonBaseSdk.executeMethod(CommonBaseSdk.sBaseSDK.getClass(), null, "V2_openPay",
					new Class[]{JsonValue.class}, new Object[]{jsonObj});
		} else {
			showThirdPay(jsonObj);
		}

	}

}
