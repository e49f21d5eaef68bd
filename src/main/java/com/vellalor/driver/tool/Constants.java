/*
 * Shared constants: preference and storage key names, order, driver and order-source status codes
 * as numeric strings, and a device description built once from Build fields. A few fields are
 * mutable statics, not constants.
 */
package com.vellalor.driver.tool;

import android.os.Build;

public class Constants {
	public static final boolean CHICKNEARDRIVER = true;
	public static final String loginjson = "json";

	public static final String data = "data";
	/**
	 * dirname is the folder that FileUtils.MakeFile creates under external storage. This
	 * slash-wrapped form is a path fragment of the same name.
	 */
	public static final String dirnamefile = "/driverTraction/";// 统计的路径
	public static final String dirname = "driverTraction";// 路径名称
	public static final String username = "account";
	public static final String password = "password";
	public static final String driver_id = "driver_id";
	public static final String lastSaveKmTime = "lastSaveKmTime";
	public static final String TRAJECTORY = "轨迹";
	public static final String KILOMETERS = "公里数";
	public static final String IS_FIRST = "is_first";
	public static final String sim = "sim";

	public static final String app_name = "安心代驾";
	/**
	 * Status codes are strings, so they must be compared with equals, not ==.
	 */
	public static final String ORDER_STATUS_REJECTED_BY_ALL = "0";// 被全部拒绝
	public static final String ORDER_STATUS_WAITING = "1";// 待接单
	public static final String ORDER_STATUS_DRIVER_CONFIRMED = "2";// 司机接单
	public static final String ORDER_STATUS_DRIVER_CANCEL = "3";// 取消
	public static final String ORDER_STATUS_CUSTOMER_CANCEL = "4";// 客户取消
	public static final String ORDER_STATUS_ON_SITE_WAITING = "5";
	public static final String ORDER_STATUS_SERVICE_START = "6";
	public static final String ORDER_STATUS_SERVICE_DONE = "7";
	public static final String ORDER_STATUS_COMPLETED = "8";// 完成服务
	public static final String ORDER_STATUS_COMMENTED = "9";// 已评价

	// 司机工作状态
	public static final String DRIVER_STATUS_WORK = "0";//可接单 空闲
	public static final String DRIVER_STATUS_GO_CUSTOMER = "1";//已经接单
	public static final String DRIVER_STATUS_VALUETION = "2";//估价中
	public static final String DRIVER_STATUS_SUBMIT = "3";//提交中
	public static final String DRIVER_STATUS_OFFLINE = "4";//离线
	public static final String DRIVER_STATUS_OFFLINE_FORCE = "5";//强制离线

	public static final String DJNAME = "安心代驾";
	/**
	 * Not final, so it can be reassigned at run time.
	 */
	public static String company = "大理白族自治州";
	public final static boolean action_company = false;
	public static String VERSION_NAME = "5.1.8";
	public static String VERSION_CODE = "68";
	/**
	 * Built once, when the class is initialised. FileUtils.getcharsequence appends it to every log
	 * entry, and its embedded "\n" breaks split each entry over several lines.
	 */
	public static String file = "手机型号: " + Build.MODEL + ",\n"
			+ "SDK版本:" + Build.VERSION.SDK + ",\n" + "系统版本:"
			+ Build.VERSION.RELEASE;
	/**
	 * Mutable and shared by every reader of this class.
	 */
	public static int inUseSatellite = 1;
	
	/**
	 * 订单来源
	 */
	public static final String ORDER_SOURCE_OPERATOR = "0";//平台一钮通
	public static final String ORDER_SOURCE_ANDROID = "1";
	public static final String ORDER_SOURCE_IOS = "2";
	public static final String ORDER_SOURCE_WECHAT = "3";//微信
	public static final String ORDER_SOURCE_DRIVER_START = "4";//司机抢单
	public static final String ProviderURI = "com.anxin.driver.provider.myprovider";
	
	/**
	 * Preference key for the name of the previous log file, a yyyyMMddHHmmss stamp. An empty value
	 * means there is none.
	 */
	public static final String FileTime = "filetime";//记录昨天的文件时间
	/**
	 * Preference key for the name of the current log file, also a stamp. FileUtils.upfile rotates
	 * it into FileTime once it is a day old.
	 */
	public static final String FileTimes = "filetimes";//记录今天的文件时间
	
}
