package com.mirolia.ul;

import android.app.Activity;
import android.content.Intent;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.utils.RefInvoke;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Shared state of the SDK layer and its bridge to the game's Lua side. sBaseSDK is the channel
 * that LogoActivity creates from sdkJavaName once the channel has been set up.
 */
public class CommonBaseSdk {
    public static final String Lua_Cmd_AdvShowResult = "advShowResult";
    public static final String Lua_Cmd_ResultChannelInfo = "resultChannelInfo";
    public static final String Lua_Cmd_PayResult = "payResult";
    public static final String Lua_Cmd_GameExit = "gameExit";

    public static Activity sActivity;
    public static JsonObject sConfigJsonObject;
    public static String sdkJavaName;
    public static CommonBaseSdk sBaseSDK;
    public static boolean isThirdExit = false;
    public static boolean isThirdPay = false;
    public static String isCloseNet3 = "0";
    public static String isThirdPaySwitch = "0";

    /** The value under key when obj has one of that type, else def; likewise for the others. */
    public static String GetJsonVal(JsonObject obj, String key, String def) {
        JsonValue val = valueOf(obj, key);
        return val != null && val.isString() ? val.asString() : def;
    }

    public static int GetJsonValInt(JsonObject obj, String key, int def) {
        JsonValue val = valueOf(obj, key);
        // A number that is not a whole int, such as 1.5, makes asInt throw rather than give def.
        return val != null && val.isNumber() ? val.asInt() : def;
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean def) {
        JsonValue val = valueOf(obj, key);
        return val != null && val.isBoolean() ? val.asBoolean() : def;
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject def) {
        JsonValue val = valueOf(obj, key);
        return val != null && val.isObject() ? val.asObject() : def;
    }

    private static JsonValue valueOf(JsonObject obj, String key) {
        // A null obj, as when config.json could not be read, gives null, so every getter above
        // answers its def.
        return obj == null ? null : obj.get(key);
    }

    /** Hands the command and its params' JSON text to the game's Lua side. */
    public static void JsonRpcCall(String cmd, JsonObject params) {
        // params must not be null; its toString is the JSON text the Lua function receives.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(cmd, params.toString());
    }

    public static Object executeMethod(Class cls, Object obj, String methodName, Class[] paramType, Object[] paramValue) {
        // The method is looked up by the class's name and must be public; any failure is logged
        // and gives null rather than throwing.
        return RefInvoke.invokeMethod(cls.getName(), methodName, obj, paramType, paramValue);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LogoActivity hands its results to the instance method onMActivityResult, not to this
        // one.
        CommonChannel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This base version only builds the two flags; it does not send them to Lua.
     */
    public JsonObject ResultChannelInfo() {
        JsonObject json = new JsonObject();
        json.add("isThirdExit", isThirdExit);
        json.add("isThirdPay", isThirdPay);
        return json;
    }

    /**
     * Empty hooks for the channel subclass; LogoActivity calls them only once sBaseSDK exists.
     */
    public void onMActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onMDestroy() {
    }
}
