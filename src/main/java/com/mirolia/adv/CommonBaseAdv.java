/*
 * Dispatches ad requests from the game side to channel classes reached by reflection, trying them
 * in turn until one reports success, all have failed, or the user cancels. advMgrInit must run
 * first: getAdvList builds the per-type "_"-separated channel lists from the config, and advInit
 * goes to the video list's channels. insertAdvChannel keeps one CommonBaseAdv per ad type in
 * advObjList and calls showAdv. showAdv, showAdvSuccess, showAdvFail and showAdvCancle each start
 * with getShowCopList, which loads that type's list and saved cursor into the shared statics, and
 * they write the cursor back through updateAdvTypeIndex. Results return via JsonRpcCall with code
 * 1, 0 or 2.
 */
package com.mirolia.adv;

import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonTool;
import com.mirolia.utils.CheckClassInvalid;
import com.mirolia.utils.RefInvoke;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Ad dispatcher: each channel is a class in com.mirolia.adv named by an entry of an
 * "_"-separated list such as "A_B", reached only by reflection. advIndex is one cursor shared by
 * all ad types; each type's position is parked in advIndexList and restored before every show.
 */
public class CommonBaseAdv extends CommonBaseSdk {

    /**
     * Lazily created by shareInstance; its advListMap and advShowList are what the static
     * getShowCopList reads, so the per-type instances never need their own lists.
     */
    private static CommonBaseAdv _this = null;
    /**
     * Index into advList of the next channel to try; it holds a valid value only right after
     * getShowCopList has loaded it for newType.
     */
    private static int advIndex = 0;
    /**
     * The type whose cursor updateAdvTypeIndex writes back, so it must be set by getShowCopList
     * before any write.
     */
    private static String newType = "";
    /**
     * Saved cursor per ad type. getAdvList puts 0 under all seven advTypeMap keys; a missing key
     * makes the Integer unboxing in getShowCopList throw, and its catch then leaves advIndex and
     * advList unchanged.
     */
    private static Map advIndexList = new HashMap();
    /**
     * Shared by every instance and rewritten by advMgrInit, the two-argument constructor,
     * getShowCopList and isUlAdv; the lifecycle hooks and closeAdv use whatever list was loaded
     * last.
     */
    private static String[] advList;
    public static JsonObject advIdJson;

    /**
     * Filled only by getAdvList, with keys video, banner and interstitial; other types fall back
     * to advShowList.
     */
    private JsonObject advListMap;
    private String advShowList = "";
    private boolean isFirst = true;

    /**
     * Maps an ad type to the method name invoked on a channel class; its keys also decide which
     * types get a cursor in advIndexList.
     */
    private Map advTypeMap = new HashMap();
    /**
     * One CommonBaseAdv per ad type, keyed by type; the same map object is handed to each per-type
     * instance.
     */
    private Map advObjList = new HashMap();

    /**
     * Request fields copied in by insertAdvChannel and echoed back in every result message for
     * this type.
     */
    private String advUserData = "";
    private int advRewardId = 0;
    private String advType = "";

    public CommonBaseAdv(){
        advTypeMap.put("video", "showVideoAdv");
        advTypeMap.put("banner", "showBannerAdv");
        advTypeMap.put("interstitial", "showInterstitialAdv");
        advTypeMap.put("native", "showNativeAdv");
        advTypeMap.put("gift", "showGiftAdv");
        advTypeMap.put("icon", "showIconAdv");
        advTypeMap.put("splash", "showSplashAdv");
    }

    /**
     * Creates a per-type instance; note that it overwrites the static advList, which showAdv
     * reloads right away through getShowCopList.
     */
    public CommonBaseAdv(String[] _advList, Map _advObjList){
        advList = _advList;
        advObjList = _advObjList;
        advTypeMap.put("video", "showVideoAdv");
        advTypeMap.put("banner", "showBannerAdv");
        advTypeMap.put("interstitial", "showInterstitialAdv");
        advTypeMap.put("native", "showNativeAdv");
        advTypeMap.put("gift", "showGiftAdv");
        advTypeMap.put("icon", "showIconAdv");
        advTypeMap.put("splash", "showSplashAdv");

    }

    public static CommonBaseAdv shareInstance(){
        if (_this == null) {
            _this = new CommonBaseAdv();
        }
        return _this;
    }

    /**
     * Video list comes from sConfigJsonObject "adv_showlist" and is replaced by configInfo
     * "advShowList" unless that reads "null"; banner and interstitial default to the video list.
     * Example: adv_showlist "A_B" and configInfo {"bannerAdvShowList":"C"} give video "A_B",
     * banner "C", interstitial "A_B". If configInfo fails to parse, all three take the video list.
     */
    private void getAdvList(){
        String videoAdvList = "null";
        String interAdvList = "";
        String bannerAdvList = "";
        advListMap = new JsonObject();

        videoAdvList = GetJsonVal(sConfigJsonObject, "adv_showlist", "null");

        try {
            JsonObject jsonObject = JsonObject.readFrom(CommonTool.configInfo);

            String tempStr = GetJsonVal(jsonObject, "advShowList", "null");
            if(!"null".equals(tempStr)){
                videoAdvList = tempStr;
            }

            interAdvList = GetJsonVal(jsonObject, "interAdvShowList", videoAdvList);
            bannerAdvList = GetJsonVal(jsonObject, "bannerAdvShowList", videoAdvList);
        }catch (Exception e){
            Log.e("CommonBaseAdv", "get cop info catch err!");
            advListMap.set("video", videoAdvList);
            bannerAdvList = videoAdvList;
            interAdvList = videoAdvList;
        }

        // Resets every type's cursor to 0, so a re-init starts each type at its first channel.
        advIndexList = new HashMap();
        for (Object type : advTypeMap.keySet()) {
            advIndexList.put(type, 0);
        }

        advListMap.set("video", videoAdvList);
        advListMap.set("banner", bannerAdvList);
        advListMap.set("interstitial", interAdvList);
        Log.d("CommonBaseAdv", "advList is: "+advListMap.toString());
    }

    public void getAdvIdJson() {
        // Leaves advIdJson null when "advIdList" is missing.
        advIdJson = GetJsonValObject(sConfigJsonObject, "advIdList", null);
    }

    public void advMgrInit(){
        getAdvList();
        try {
            // advShowList keeps the video list as the fallback for types without their own entry.
            advShowList = GetJsonVal(advListMap, "video", "null");
            advList = advShowList.split("_");
            Log.d("CommonBaseAdv", "Adv show List is: "+advShowList);
            // Only channels named in the video list receive advInit.
            pusMsgToAdvChannel(advList, "advInit", new Class[]{}, new Object[]{});

            // Default true, so the splash is shown only when configInfo sets isCloseSplash to
            // false.
            boolean isCopCloseSplash = GetJsonValBoolean(JsonObject.readFrom(CommonTool.configInfo), "isCloseSplash", true);
            if(!isCopCloseSplash){
                showSplashAdv();
            }
        }catch (Exception e){
            Log.e("CommonBaseAdv", "get cop advinfo  err!");
        }
    }

    /**
     * Goes through the normal insertAdvChannel path; advListMap has no splash key, so the video
     * list is used.
     */
    private void showSplashAdv(){
        JsonObject json = new JsonObject();
        json.set("type", "splash");
        shareInstance().insertAdvChannel(json);
    }

    /**
     * Gets or creates the instance for the request's type, stores rewardsId and userData on it,
     * and starts showAdv; exceptions are only printed, so no result is sent back for them.
     */
    public void insertAdvChannel(JsonValue jsonValue){
        JsonObject _json = jsonValue.asObject();

        String advType = GetJsonVal(_json, "type", "");

        // Only passed to a new instance's constructor; showAdv then reloads the list through
        // getShowCopList.
        String[] tempShowList = GetJsonVal(advListMap, advType, advShowList).split("_");
        CommonBaseAdv tempAdvObj;
        if(advObjList.get(advType) == null) {
            tempAdvObj = new CommonBaseAdv(tempShowList, advObjList);
        }
        else  {
            tempAdvObj = (CommonBaseAdv)advObjList.get(advType);
        }

        advObjList.put(advType, tempAdvObj);

        try {
            tempAdvObj.advType = advType;
            tempAdvObj.advRewardId = GetJsonValInt(_json, "rewardsId", 0);
            tempAdvObj.advUserData = GetJsonVal(_json, "userData", "sdk get advUserData is null!");
            tempAdvObj.showAdv(jsonValue);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public void closeAdv(JsonValue jsonValue){
        pusMsgToAdvChannel(advList, "closeAdv",  new Class[]{JsonValue.class},new Object[]{jsonValue});
    }

    /**
     * Persists the live cursor under newType; callers must have run getShowCopList for the right
     * type first.
     */
    private static void updateAdvTypeIndex(){
        advIndexList.put(newType, advIndex);
    }


    /**
     * Example: list "A_B", cursor 0 calls com.mirolia.adv.A with the type's method and saves
     * cursor 1; if A reports failure, showAdvFail sees 1 < 2 and calls back here to try B, saving
     * 2; a second failure finds 2 >= 2 and sends code 0.
     */
    public void showAdv(JsonValue jsonValue) {
        String advType = GetJsonVal(jsonValue.asObject(), "type", "video");
        getShowCopList(advType);
        // The list is already used up, so showAdvFail takes its final branch and reports failure.
        if (advIndex >= advList.length) {
            showAdvFail(jsonValue);
        } else {
            String advFuncName = (String) advTypeMap.get(advType);
            String advClassName = "com.mirolia.adv." + advList[advIndex++];

            // Saved before invoking, so a channel that calls back at once finds the advanced
            // cursor.
            updateAdvTypeIndex();

            // A missing class or method counts as a failure and moves on to the next channel
            // through showAdvFail.
            if (CheckClassInvalid.checkMethod(advClassName, advFuncName, new Class[]{JsonValue.class})) {
                Log.d("CommonBaseAdv", "存在广告渠道可播放 adv className is : " + advClassName + " advfuncName: " + advFuncName);
                pusMsgToAdvChannel(advClassName, advFuncName, new Class[]{JsonValue.class}, new Object[]{jsonValue});
            } else {
                Log.e("CommonBaseAdv", "广告(" + advList[advIndex - 1] + ")不存在,请检查是否配置错误");
                showAdvFail(jsonValue);
            }
        }
    }

    /**
     * Side effects only: it sets newType and advIndex, and sets advList to this type's list. The
     * return value is always "".
     */
    public static String getShowCopList(String type) {
        newType = type;
        try {
            // Unboxing throws if the type has no saved cursor; the catch below then leaves
            // advIndex and advList untouched.
            advIndex = (Integer)advIndexList.get(newType);
            advList = GetJsonVal(shareInstance().advListMap, newType, shareInstance().advShowList).split("_");

            JsonObject jsonObj = CommonBaseAdv.sConfigJsonObject;

            // These lowercase keys from sConfigJsonObject are used only when configInfo is "{}".
            String interstitial = GetJsonVal(jsonObj, "advshowinterlist", "");
            String video = GetJsonVal(jsonObj, "advshowvideolist", "");
            String banner = GetJsonVal(jsonObj, "advshowbannerlist", "");

            // If configInfo does not parse, the catch ends the method with advList from advListMap
            // and isUlAdv skipped.
            JsonObject jsonCop = JsonObject.readFrom(CommonTool.configInfo);
            // A non-empty configInfo overrides the sConfigJsonObject lists, even with empty
            // values. An empty list leaves the type's list from advListMap.
            if(!"{}".equals(CommonTool.configInfo)){
                interstitial = GetJsonVal(jsonCop, "advShowInterList", "");
                video = GetJsonVal(jsonCop, "advShowVideoList", "");
                banner = GetJsonVal(jsonCop, "advShowBannerList", "");
            }

            // Only video, banner and interstitial can be overridden here; native, gift, icon and
            // splash keep the list from advListMap or advShowList.
            Map advTypeList = new HashMap();
            advTypeList.put("video", video);
            advTypeList.put("banner",banner);
            advTypeList.put("interstitial", interstitial);

            String showAdvList = (String) advTypeList.get(newType);
            if(!"".equals(showAdvList) && showAdvList != null){
                advList = showAdvList.split("_");
            }
            // Runs last, so it can replace whatever list was chosen above.
            isUlAdv(jsonCop);
        }catch (Exception e){
        }
        return "";
    }

    /**
     * Replaces advList with CommonUlAdv with about the given percent chance. Example: "30" fires
     * when nextInt(100) is 0 to 29, i.e. 30 of 100 values; "0" never fires and "100" always does.
     * A non-numeric value throws into getShowCopList's catch, keeping the list already chosen.
     */
    private static void isUlAdv(JsonObject jsonObj){
        if(jsonObj != null) {
            String isUlAdvProbability = GetJsonVal(jsonObj, "isUlAdvProbability", "0");
            int isUlAdvProbabilityInt = Integer.parseInt(isUlAdvProbability);
            int random = new Random().nextInt(100);
            if ((isUlAdvProbabilityInt - random) > 0) {
                advList = new String[]{"CommonUlAdv"};
            }
        }
    }

    /**
     * Sends code 1 and resets the type's cursor, so the next request starts again at the first
     * channel.
     */
    public static void showAdvSuccess(JsonValue jsonValue){
        try {
            String advType =  GetJsonVal(jsonValue.asObject(), "type", "vido");
            getShowCopList(advType);
            // Null if this type never went through insertAdvChannel; the catch then logs and no
            // result is sent.
            CommonBaseAdv advObj = (CommonBaseAdv)shareInstance().advObjList.get(advType);

            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 1);
            jsonParms.add("userData", advObj.advUserData);
            jsonParms.add("rewardsId", advObj.advRewardId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "show adv success!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);
            // advIndex - 1 is the channel that just showed, since showAdv advanced the cursor
            // before invoking it.
            Log.d("CommonBaseAdv", "广告("+advList[advIndex-1]+")展示成功啦"+jsonParms.toString());

            advIndex = 0;
            updateAdvTypeIndex();
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "BaseAdv show adv success catch err!");
        }

    }

    /**
     * Either tries the next channel of the type or, once the list is used up, resets the cursor
     * and sends code 0.
     */
    public static void showAdvFail(JsonValue jsonValue){
        try {
            String advType =  GetJsonVal(jsonValue.asObject(), "type", "vido");
            getShowCopList(advType);
            CommonBaseAdv advObj = (CommonBaseAdv)shareInstance().advObjList.get(advType);
            if (advIndex >= advList.length) {
                Log.e("CommonBaseAdv", "广告(" + advList[advIndex - 1] + ")播放失败，无后续广告可播放！");

                advIndex = 0;
                updateAdvTypeIndex();

                JsonObject jsonParms = new JsonObject();
                jsonParms.add("code", 0);
                jsonParms.add("userData", advObj.advUserData);
                jsonParms.add("rewardsId", advObj.advRewardId);
                jsonParms.add("type", advType);
                jsonParms.add("message", "show adv fail!");
                JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);
                Log.e("CommonBaseAdv", "广告展示失败啦"+jsonParms.toString());
            }
            else {
                // advIndex now points at the next untried channel.
                Log.e("CommonBaseAdv", "广告(" + advList[advIndex - 1] + ")播放失败，准备下一条广告："+advList[advIndex]);
                // showAdv reloads the list and cursor itself, so the per-type instance carries no
                // list state of its own.
                advObj.showAdv(jsonValue);
            }
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "BaseAdv show adv fail catch err!");
        }

    }

    /**
     * Sends code 2 and resets the cursor without trying any further channel.
     */
    public static void showAdvCancle(JsonValue jsonValue){
        try {
            String advType =  GetJsonVal(jsonValue.asObject(), "type", "vido");
            getShowCopList(advType);
            CommonBaseAdv advObj = (CommonBaseAdv)shareInstance().advObjList.get(advType);

            advIndex = 0;
            updateAdvTypeIndex();

            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 2);
            jsonParms.add("userData", advObj.advUserData);
            jsonParms.add("rewardsId", advObj.advRewardId);
            jsonParms.add("type", advType);
            jsonParms.add("message", "user cancle show adv!");
            JsonRpcCall(Lua_Cmd_AdvShowResult, jsonParms);
            Log.d("CommonBaseAdv", "用户取消展示广告"+jsonParms.toString());
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "BaseAdv cancle adv catch err!");
        }

    }

    /**
     * Each lifecycle hook creates the singleton if needed and forwards to the channels of the most
     * recently loaded advList that have the named method.
     */
    public static void onStart(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnStart", new Class[]{}, new Object[]{});
        }catch (Exception e){
            Log.e("CommonBaseAdv", "onStart catch err!");
        }

    }

    public static void onDestroy(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnDestroy", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onDestroy catch err!");
        }
    }

    public static void onRestart(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnRestart", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onRestart catch err!");
        }
    }

    public static void onStop(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnStop", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onStop catch err!");
        }

    }

    public static void onResume(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnResume", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onResume catch err!");
        }

    }

    public static void onPause(){
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnPause", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onPause catch err!");
        }

    }

    public static void onBackPressed() {
        try {
            shareInstance();
            pusMsgToAdvChannel(advList, "advOnBackPressed", new Class[]{}, new Object[]{});
        }
        catch (Exception e){
            Log.e("CommonBaseAdv", "onBackPressed catch err!");
        }
    }

    /**
     * Builds a fresh instance of each channel through its no-arg constructor on every call, so
     * channel state has to live in static fields. Channels without the method are skipped, and one
     * channel's exception is logged without stopping the rest.
     */
    public static void pusMsgToAdvChannel(String[] advList, String methodName, Class[] paramType, Object[] paramValue){
        for(int i = 0; i < advList.length; i ++){
            String className = "com.mirolia.adv." + advList[i];
            if(CheckClassInvalid.checkMethod(className, methodName, paramType)) {
                Log.d("CommonBaseAdv", "pusMsgToAdvChannel  start! adv Channel Name is: "+advList[i]+"  methodName: "+methodName);
                try {
                    Object advClassObj = Class.forName(className).getConstructor().newInstance();
                    RefInvoke.invokeMethod(className, methodName, advClassObj, paramType, paramValue);
                }catch (Exception e){
                    Log.e("CommonBaseAdv", "pusMsgToAdvChannel  catch err!adv Channel Name is: "+advList[i]+" methodName"+methodName);
                }
            }
        }
    }

    /**
     * No method check here; a failure is only logged and does not go through showAdvFail.
     */
    public static void pusMsgToAdvChannel(String className, String methodName, Class[] paramType, Object[] paramValue){
        Log.d("CommonBaseAdv", "pusMsgToAdvChannel  start!className is: "+className+" methodName"+methodName);
        try {
            Object advClassObj = Class.forName(className).getConstructor().newInstance();
            RefInvoke.invokeMethod(className, methodName, advClassObj, paramType, paramValue);
        }catch (Exception e){
            Log.e("CommonBaseAdv", "pusMsgToAdvChannel  catch err!"+"className is: "+className+" methodName"+methodName);
        }
    }
}
