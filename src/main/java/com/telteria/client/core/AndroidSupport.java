/*
 * Checks once, when the class is initialized, whether Android classes are on the classpath, then
 * returns that cached answer.
 */
package com.telteria.client.core;

public class AndroidSupport {

    private static final boolean IS_ANDROID = checkAndroid();

    private static boolean checkAndroid() {
        boolean isAndroid;
        try {
            // If this class is missing, the runtime is treated as non-Android.
            Class.forName("android.app.Activity");
            isAndroid = true;
        } catch (ClassNotFoundException e) {
            isAndroid = false;
        }
        return isAndroid;
    }

    public static boolean isAndroid() {
        return IS_ANDROID;
    }


}
