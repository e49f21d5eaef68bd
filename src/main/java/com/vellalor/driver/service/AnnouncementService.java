/*
 * Read announcement ids live in one preferences file as a single string, each id followed by a
 * comma; saving appends an id only when isRead finds it absent. getSP and setSP read and write
 * arbitrary string keys in any named preferences file.
 */
package com.vellalor.driver.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 已读公告的id，以"id,"相连保存在偏好设置中；另有按名保存的键值
 */
public class AnnouncementService {

	private static final String PREFS = "announcement";
	private static final String READ_IDS = "read_ids";

	/**
	 * 已读的公告id，如 "5,7,"
	 */
	public static String getAnnouncementInfoToPF(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(READ_IDS, "");
	}

	/**
	 * 已读id串中是否有这一条：按整段id比，"12,"中没有2
	 */
	public static boolean isRead(String ids, String id) {
		// The leading comma lets the first id match too: ids "5,7," and id "5" give ",5,7," which
		// contains ",5,".
		return ("," + ids).contains("," + id + ",");
	}

	/**
	 * 记下一条公告已读，已记过的不重复
	 */
	public static void saveAnnouncementInfoToPF(Context context, String id) {
		String ids = getAnnouncementInfoToPF(context);
		if (!isRead(ids, id)) {
			// Appending the id plus a comma keeps the format isRead expects; commit writes
			// synchronously.
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(READ_IDS, ids + id + ",").commit();
		}
	}

	public static HashMap<String, String> getSP(Context context, String name, String[] keys) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		HashMap<String, String> values = new HashMap<String, String>();
		for (String key : keys) {
			// Keys never saved come back as "-1", not "".
			values.put(key, sp.getString(key, "-1"));
		}
		return values;
	}

	public static void setSP(Context context, String name, HashMap<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> value : values.entrySet()) {
			editor.putString(value.getKey(), value.getValue());
		}
		editor.commit();
	}
}
