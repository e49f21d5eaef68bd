/*
 * Static helpers: string values in the "driver" preferences file, a two-button alert dialog, a
 * device description, two-decimal rounding, a phone number check and a background-process check.
 * The methods share nothing but that file name.
 */
package com.vellalor.driver.tool;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;

/**
 * 常用工具：保存的值、默认对话框、设备信息
 */
public class Futile {

	private static final String PREFS = "driver";

	public static void saveValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes before returning, so a getValue right after sees the new value.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 未保存过的值为""
	 */
	public static String getValue(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 默认对话框：确定与取消两个按钮，文字为空的按钮不显示；点击后对话框关闭
	 */
	public static AlertDialog dialogdefault(Context context, String title, String message, String ok, String cancel,
			final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false);
		if (ok != null && !ok.equals("")) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (okListener != null) {
						// The View listener receives the dialog button that was pressed.
						okListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}
			});
		}
		if (cancel != null && !cancel.equals("")) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (cancelListener != null) {
						cancelListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static String getDevice_info(Context context) {
		// Manufacturer and model separated by a space, then release, SDK level and app version,
		// joined by commas with no spaces after them.
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ",SDK "
				+ Build.VERSION.SDK_INT + ",版本 " + getVersionName(context);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to Constants.VERSION_NAME when the package info cannot be found.
			return Constants.VERSION_NAME;
		}
	}

	/**
	 * 保留两位小数，如 "3.14159" 得 "3.14"；不是数字时原样返回
	 */
	public static String getbignum(String num) {
		try {
			// Half-up rounding: "2.005" gives "2.01" and "7" gives "7.00"; only
			// NumberFormatException is caught.
			return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean getistel(String tel) {
		// Exactly eleven digits starting with 1: "12345678901" passes, a leading "+" or a twelfth
		// digit fails, and null gives false.
		return tel != null && tel.matches("^1\\d{10}$");
	}

	/**
	 * 该进程在运行且不在前台
	 */
	public static boolean appIsBackgroundRunning(Context context, String processName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(processName)) {
					// The first process with that name decides; any importance other than
					// foreground, such as visible, counts as background, and a missing process
					// gives false.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
