/*
 * Holds one static helper that shows a long toast with the numeric error code of a failed map
 * search.
 */
package com.vellalor.driver.geomap;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 地图搜索失败时提示错误码
	 */
	public static void showerror(Context context, int errorCode) {
		Toast.makeText(context, "搜索失败，错误码：" + errorCode, Toast.LENGTH_LONG).show();
	}
}
