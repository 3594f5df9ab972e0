package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the game engine's Java-to-Lua bridge: the engine and its Lua game are not here, so
 * each call is logged under the tag "LuaBridge" as "function value". A run or a test reads what
 * the project sends to the game there.
 */
public class Cocos2dxLuaJavaBridge {
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d("LuaBridge", luaFunctionName + " " + value);
    }
}
