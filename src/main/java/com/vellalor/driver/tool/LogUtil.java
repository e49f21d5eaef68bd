/*
 * Static pass-throughs that send a tag and message, optionally with a Throwable, straight to
 * android.util.Log at the verbose, debug, info, warning or error level. Nothing is filtered, so
 * every call is logged regardless of build type.
 */
package com.vellalor.driver.tool;

import android.util.Log;

public class LogUtil {
	public static void showVLog(String tag,String mess){
		Log.v(tag, mess);
	}
	/**
	 * The Throwable overloads let Log print the stack trace after the message.
	 */
	public static void showVLog(String tag,String mess,Throwable tr){
		Log.v(tag, mess, tr);
	}
    public static void showDLog(String tag,String mess){
        Log.d(tag, mess);
    }
    public static void showDLog(String tag,String mess,Throwable tr){
        Log.d(tag, mess, tr);
    }
    public static void showILog(String tag,String mess){
        Log.i(tag, mess);
    }
    public static void showILog(String tag,String mess,Throwable tr){
        Log.i(tag, mess, tr);
    }

	public static void showWLog(String tag,String mess){
		Log.w(tag, mess);
	}
    public static void showWLog(String tag,String mess,Throwable tr){
        Log.w(tag, mess, tr);
    }
    public static void showELog(String tag,String mess){
        Log.e(tag, mess);
    }
    public static void showELog(String tag,String mess,Throwable tr){
        Log.e(tag, mess, tr);
    }
}
