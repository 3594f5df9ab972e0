package com.mirolia.utils;

public class CheckClassInvalid {
    /** Whether className exists and has the public method methodName(paramType). */
    public static boolean checkMethod(String className, String methodName, Class[] paramType) {
        try {
            // getMethod also finds inherited public methods; any failure, a null className
            // included, answers false.
            Class.forName(className).getMethod(methodName, paramType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
