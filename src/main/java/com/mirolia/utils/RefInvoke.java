package com.mirolia.utils;

import android.util.Log;

public class RefInvoke {
    /** Calls className.methodName(paramValue) on obj (null for a static method); null on failure. */
    public static Object invokeMethod(String className, String methodName, Object obj, Class[] paramType, Object[] paramValue) {
        try {
            // An exception thrown by the method itself arrives wrapped, is logged and also gives
            // null, as does a method that returns nothing.
            return Class.forName(className).getMethod(methodName, paramType).invoke(obj, paramValue);
        } catch (Exception e) {
            Log.e("RefInvoke", className + "." + methodName + " failed", e);
            return null;
        }
    }
}
