/*
 * Keeps a static registry of live activities keyed by class, and a singleton that starts other
 * screens from whichever activity last called getInstance. Callers pass themselves to getInstance
 * and then call a goto method, which builds an explicit Intent with string or double extras and
 * starts it from that owner. All but the last two launch methods add FLAG_ACTIVITY_CLEAR_TOP, so
 * an existing instance of the target in the task has the activities above it finished. The
 * registry is separate from the singleton: activities put themselves in with addActivity, and
 * removeAllActivity finishes all of them at once.
 */
package com.vellalor.driver.tool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellalor.driver.activity.AnnouncementActivity;
import com.vellalor.driver.activity.AnnouncementDetailActivity;
import com.vellalor.driver.activity.AwardActivity;
import com.vellalor.driver.activity.BindSimActivity;
import com.vellalor.driver.activity.CannelOrderActivity;
import com.vellalor.driver.activity.ComplaintsActivity;
import com.vellalor.driver.activity.CreatOrderActivity;
import com.vellalor.driver.activity.EvaluationActivity;
import com.vellalor.driver.activity.FeedBackActivity;
import com.vellalor.driver.activity.LoginActivity;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.MyBillActivity;
import com.vellalor.driver.activity.MyCannelOrderActivity;
import com.vellalor.driver.activity.MyIncomeActivity;
import com.vellalor.driver.activity.MyOrderActivity;
import com.vellalor.driver.activity.MyOrderDetActivity;
import com.vellalor.driver.activity.MyRefuseOrderActivity;
import com.vellalor.driver.activity.NaviShowActivity;
import com.vellalor.driver.activity.NearDriverActivity;
import com.vellalor.driver.activity.OrderDetailActivity;
import com.vellalor.driver.activity.RechargeActivity;
import com.vellalor.driver.activity.SubmitOrderActivity;
import com.vellalor.driver.activity.UpOrdFileActivity;
import com.vellalor.driver.activity.ValuationActivity;
import com.vellalor.driver.geomap.SearchLocationActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ActivityJumpControl {
	
	//存放每一个activity到stack中
	public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<Class<?>, Activity>();
	/**
	 * 实例
	 */
	private static ActivityJumpControl mInstance = null;
	/**
	 * 拥有者
	 */
	private Activity mOwner = null;

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private ActivityJumpControl(Activity owner) {
		mOwner = owner;
	}

	/**
	 * 获取单例
	 * @param owner
	 * @return
	 */
	public static ActivityJumpControl getInstance(Activity owner) {
		// The first call creates the instance. Later calls only repoint the owner, so the last
		// caller wins, and a goto call starts its screen from that caller.
		if (mInstance == null) {
			mInstance = new ActivityJumpControl(owner);
		}else{
			// The instance keeps a reference to this owner until the next getInstance call
			// replaces it.
			mInstance.mOwner = owner;
		}
		return mInstance;
	}

	/**
	 * 把一个activity压入栈中
	 */
	public static void addActivity(Activity activity, Class<?> clz) {
		// A put under a class that is already present overwrites the earlier activity.
		activities.put(clz, activity);
	}

	/**
	 * isDestroyed was added in API level 17. The annotation only marks this method for lint.
	 */
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static <T extends Activity> boolean isActivityExist(Class<T> clz)
	{
		// An activity counts as existing only when it is registered under this class and is
		// neither finishing nor destroyed.
		Activity activity = getActivity(clz);
		if (activity == null)
		{
			return false;
		}
		if (activity.isFinishing() || activity.isDestroyed())
		{
			return false;
		}
		return true;
	}
	public static <T extends Activity> T getActivity(Class<T> clazz) {
		// The cast is unchecked. It returns whatever was stored under this class key, or null if
		// nothing was.
		return (T)activities.get(clazz);
	}

	/**
	 * 移除一个activity
	 */
	public static void removeActivity(Activity activity) {
		// Acts only when the activity is a stored value, and then removes the entry keyed by its
		// runtime class. Each activity therefore has to be registered under its own class for this
		// to take it out.
		if (activities.containsValue(activity)) {
			activities.remove(activity.getClass());
		}
	}
	

	/**
	 * finish所有Activity
	 */
	public static void removeAllActivity() {
		// Each registered activity that is not already finishing gets finish(). The map is cleared
		// only after the loop, so it is never changed during the iteration.
		if (activities != null && activities.size() > 0) {
			Set<Map.Entry<Class<?>, Activity>> sets = activities.entrySet();
			for(Map.Entry<Class<?>, Activity> s : sets){
				if (!s.getValue().isFinishing()) {
					s.getValue().finish();
				}
			}
		}
		activities.clear();		
	}

	/**
	 * 跳转到登入的界面
	 */
	public void gotoLoginActivity() {
		// CLEAR_TOP: if LoginActivity is already in the task, the activities above it are finished
		// and that instance comes to the front.
		Intent intent = new Intent(mOwner, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到绑定界面 
	 */
	public void gotoBindSimActivity(String driver_id) {
		Intent intent = new Intent(mOwner, BindSimActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("driver_id", driver_id);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到首页界面 
	 */
	public void gotoMainActivity(String pagetype,String order_id,String price,String voucher_id,String voucher_credit) {
		Intent intent = new Intent(mOwner, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pagetype", pagetype);
		// order_id must not be null, and "" means no order extras at all. When price is non-empty,
		// voucher values are ignored. When price is "", both voucher fields must be non-empty to
		// be sent. Example: ("x","42","","7","10") sends only pagetype, order_id and price.
		if (!order_id.equals("")) {
			intent.putExtra("order_id", order_id);
			if (!price.equals("")) {
				intent.putExtra("price", price);
			}else if (!voucher_id.equals("") && !voucher_credit.equals("")) {
				intent.putExtra("voucher_id", voucher_id);
				intent.putExtra("voucher_credit", voucher_credit);
			}
		}
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到充值界面
	 */
	public void gotoRechargeActivity(String alipay,String wechat_pay,String unionpay,String mini_charge,String driver_id) {
		Intent intent = new Intent(mOwner, RechargeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// All five values go through as strings under keys with the same names. RechargeActivity
		// reads them back by these keys.
		intent.putExtra("alipay", alipay);
		intent.putExtra("wechat_pay", wechat_pay);
		intent.putExtra("unionpay", unionpay);
		intent.putExtra("mini_charge", mini_charge);
		intent.putExtra("driver_id", driver_id);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到附近司机界面
	 */
	public void gotoNearDriverActivity() {
		Intent intent = new Intent(mOwner, NearDriverActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到创建订单界面
	 * @param latitude
	 * @param longitude
	 */
	public void gotoCreatOrderActivity(String latitude, String longitude) {
		Intent intent = new Intent(mOwner, CreatOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Coordinates are passed as strings, not doubles.
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到订单详情界面
	 */
	public void gotoOrderDetailActivity(String order_id) {
		Intent intent = new Intent(mOwner, OrderDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("order_id", order_id);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到取消订单界面
	 */
	public void gotoCannelOrderActivity(String order_id) {
		Intent intent = new Intent(mOwner, CannelOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("order_id", order_id);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到估值界面
	 */
	public void gotoValuationActivity(String order_id,String price) {
		Intent intent = new Intent(mOwner, ValuationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("order_id", order_id);
		intent.putExtra("price", price);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到提交订单界面
	 */
	public void gotoSubmitOrderActivity(String order_id,String voucher_id,String voucher_credit) {
		Intent intent = new Intent(mOwner, SubmitOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("order_id", order_id);
		intent.putExtra("voucher_id", voucher_id);
		intent.putExtra("voucher_credit", voucher_credit);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到公告界面
	 */
	public void gotoAnnouncementActivity() {
		Intent intent = new Intent(mOwner, AnnouncementActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到公告详情界面
	 */
	public void gotoAnnouncementDetailActivity(Bundle bundle) {
		Intent intent = new Intent(mOwner, AnnouncementDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every entry of the caller's bundle is copied into the intent's extras. The bundle's keys
		// are the contract with AnnouncementDetailActivity.
		intent.putExtras(bundle);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的收入界面
	 */
	public void gotoMyIncomeActivity(String driver_id,String driver_name,String driver_head) {
		Intent intent = new Intent(mOwner, MyIncomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("driver_id", driver_id);
		intent.putExtra("driver_name", driver_name);
		intent.putExtra("driver_head", driver_head);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的评价界面
	 */
	public void gotoEvaluationActivity() {
		Intent intent = new Intent(mOwner, EvaluationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的奖励界面
	 */
	public void gotoAwardActivity() {
		Intent intent = new Intent(mOwner, AwardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的投诉界面
	 */
	public void gotoComplaintsActivity() {
		Intent intent = new Intent(mOwner, ComplaintsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的订单界面
	 */
	public void gotoMyOrderActivity() {
		Intent intent = new Intent(mOwner, MyOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的订单详情界面
	 */
	public void gotoMyOrderDetActivity(Bundle bundle) {
		Intent intent = new Intent(mOwner, MyOrderDetActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same pattern as the announcement detail: the caller builds the bundle that
		// MyOrderDetActivity expects.
		intent.putExtras(bundle);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的取消订单界面
	 */
	public void gotoMyCannelOrderActivity() {
		Intent intent = new Intent(mOwner, MyCannelOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我拒绝的订单界面
	 */
	public void gotoMyRefuseOrderActivity() {
		Intent intent = new Intent(mOwner, MyRefuseOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到我的账单界面
	 */
	public void gotoMyBillActivity() {
		Intent intent = new Intent(mOwner, MyBillActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到意见反馈界面
	 */
	public void gotoFeedBackActivity() {
		Intent intent = new Intent(mOwner, FeedBackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到订单上传文件界面
	 */
	public void gotoUpOrdFileActivity() {
		Intent intent = new Intent(mOwner, UpOrdFileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
	}
	/**
	 * 百度导航跳转，当前为空实现
	 */
	public void gotoBdNaviActivity(String flag,String start,String endaddress, double lat, double lang,double endlat,double endlang) {
	}
	/**
	 * 跳转到刺点导航的页面
	 */
	public void gotoNaviShowActivity(double startPointLat,double startPointLng,double endPointLat,double endPointLng) {
		// 构建Bundle
		Intent intent = new Intent(mOwner, NaviShowActivity.class);
		// Unlike the other launches, no CLEAR_TOP flag is added here. The four coordinates go as
		// doubles under the m-prefixed keys.
		Bundle bundle = new Bundle();
		bundle.putDouble("mStartPointLat", startPointLat);
		bundle.putDouble("mStartPointLng", startPointLng);
		bundle.putDouble("mEndPointLat", endPointLat);
		bundle.putDouble("mEndPointLng", endPointLng);
		intent.putExtras(bundle);
		mOwner.startActivity(intent);
	}
	/**
	 * 跳转到搜索地址界面 @param code 请求码
	 */
	public void gotoSearchLocationActivity(int code) {
		Intent intent = new Intent(mOwner, SearchLocationActivity.class);
		// The result comes back to the owner's onActivityResult, tagged with this request code, so
		// the owner must be the activity that handles it.
		mOwner.startActivityForResult(intent, code);
	}
	
}
