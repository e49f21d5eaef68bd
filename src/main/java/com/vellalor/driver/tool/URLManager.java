/*
 * Defines every endpoint address the app calls as a compile-time string constant. One group joins
 * the realtime-database root with path segments for live order and driver data. The other joins
 * the REST server root with resource paths for login, order actions, payments, account data and
 * uploads. The roots, prefix and suffix are private, so changing one of them rebases every address
 * built from it at once.
 */
package com.vellalor.driver.tool;

public class URLManager {

	/**
	 * Every REST constant below is this root plus a path without a leading slash, so the root must
	 * keep its trailing slash.
	 */
	private static final String APP_SERVER_URL = "http://api.example/";
	/**
	 * 野狗服务器根目录
	 */
	private static final String Telteria = "https://realtime.example/";
	/**
	 * 野狗服务器前缀
	 */
	private static final String Telteria_befsuf = "";
	/**
	 * 野狗服务器后缀
	 */
	private static final String Telteria_suf = "";


	/**
	 * Concatenates to the realtime root followed by .info/connected.
	 */
	public static final String Wilddoginfo = Telteria + "."+"info/connected";
	/**
	 * The prefix and suffix wrap the collection name. The trailing slash lets callers append a
	 * child key directly.
	 */
	public static final String TelteriaOrders = Telteria + Telteria_befsuf + "orders"
			+ Telteria_suf + "/";
	/**
	 * Unlike the neighbouring realtime paths, this one does not use the prefix or suffix.
	 */
	public static final String Wilddogdrivers = Telteria + "drivers/";
	public static final String Drivers_Busy = Telteria + Telteria_befsuf + "drivers_busy"
			+ Telteria_suf + "/";
	public static final String Drivers_Online = Telteria + Telteria_befsuf + "drivers_online"
			+ Telteria_suf + "/";

	public static final String login = APP_SERVER_URL + "drivers/login";
	public static final String submitorder = APP_SERVER_URL + "orders/submitOrder";
	public static final String createorder = APP_SERVER_URL + "orders/driver_create";
	public static final String startorder = APP_SERVER_URL + "orders/start_order";
	public static final String accept = APP_SERVER_URL + "orders/accept";
	public static final String refused = APP_SERVER_URL + "orders/refused";
	public static final String endOrder = APP_SERVER_URL + "orders/endOrder";
	public static final String getmycancelOrder = APP_SERVER_URL + "orders/my_canceled_orders";
	public static final String getmyOrder = APP_SERVER_URL + "orders/myOrder";
	public static final String getmyrejectOrder = APP_SERVER_URL + "orders/my_rejected_orders";
	public static final String getundoneOrder = APP_SERVER_URL + "orders/my_undone_orders";
	/**
	 * Builds the same address as not_start_orders at the end of the class, so both names resolve
	 * to orders/my_not_start_orders.
	 */
	public static final String getcurrentOrder = APP_SERVER_URL + "orders/my_not_start_orders";

	public static final String getunionpays = APP_SERVER_URL + "unionpays/driver_charge";
	public static final String cancelorder = APP_SERVER_URL + "orders/driver_cancel_order";
	public static final String freshundoneorder = APP_SERVER_URL + "orders/fresh_undone_order";
	public static final String my_commissions = APP_SERVER_URL + "drivers/my_commissions";
	public static final String my_recharges = APP_SERVER_URL + "drivers/my_recharges";
	public static final String getVersion = APP_SERVER_URL + "drivers/getVersion";
	public static final String uploadtracefile = APP_SERVER_URL + "orders/upload_trace_file";
	public static final String upload_log_file = APP_SERVER_URL + "orders/upload_log_file";
	public static final String getmy_crown = APP_SERVER_URL + "drivers/get_my_crown";
	public static final String usemy_crown = APP_SERVER_URL + "drivers/use_my_crown";
	public static final String verifycoupon = APP_SERVER_URL + "drivers/verify_coupon";
	public static final String getmy_comments = APP_SERVER_URL + "drivers/my_comments";
	public static final String feedback = APP_SERVER_URL + "drivers/feedback";
	/**
	 * The path segment is spelled annoucements, and it must match the server route exactly as
	 * written.
	 */
	public static final String getannoucements = APP_SERVER_URL + "annoucements/list_all_mobile";
	public static final String complain = APP_SERVER_URL + "drivers/complain";

	public static final String assign_sim = APP_SERVER_URL + "drivers/assign_sim";
	public static final String uploadworkpic = APP_SERVER_URL + "drivers/upload_work_pic";
	public static final String getmy_income = APP_SERVER_URL + "drivers/my_income";
	public static final String getUserData = APP_SERVER_URL + "drivers/getUserData";
	public static final String start_on_site_waiting = APP_SERVER_URL + "orders/start_on_site_waiting";
	/**
	 * Same string as getcurrentOrder, so changing one name's path does not change the other.
	 */
	public static final String not_start_orders = APP_SERVER_URL + "orders/my_not_start_orders";

}
