/*
 * Hosts two fragments in one container, index shown and menu hidden, and switches between them
 * from the two tabs. Each incoming intent, at creation or through onNewIntent, is routed by its
 * pagetype and order_id extras to order detail, valuation or order submission. exitact takes the
 * driver offline and returns to login.
 */
package com.vellalor.driver.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.fragment.IndexFragment;
import com.vellalor.driver.fragment.MenuFragment;
import com.vellalor.driver.service.OrderService;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.TelteriaController;

/**
 * 主界面：接单页与个人菜单，按pagetype转到订单详情、计价或提交订单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private IndexFragment indexFragment;
	private MenuFragment menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		indexFragment = new IndexFragment();
		menuFragment = new MenuFragment();
		// Both fragments are added once and only hidden or shown afterwards, so each keeps its
		// views and state across tab switches.
		getFragmentManager().beginTransaction().add(R.id.main_content, indexFragment)
				.add(R.id.main_content, menuFragment).hide(menuFragment).commit();
		findViewById(R.id.main_tab_index).setOnClickListener(this);
		findViewById(R.id.main_tab_menu).setOnClickListener(this);
		gotoPage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent.
		setIntent(intent);
		gotoPage(intent);
	}

	private static String extra(Intent intent, String name) {
		String value = intent.getStringExtra(name);
		// A missing extra becomes "", so the equals checks below never see null.
		return value == null ? "" : value;
	}

	private void gotoPage(Intent intent) {
		String pagetype = extra(intent, "pagetype");
		String order_id = extra(intent, "order_id");
		// Without an order id nothing opens, whatever the pagetype, and an unknown pagetype opens
		// nothing either; e.g. pagetype "valua" with order_id "8" and no price opens valuation
		// with price "".
		if (order_id.equals("")) {
			return;
		}
		if (pagetype.equals("detail")) {
			ActivityJumpControl.getInstance(activity).gotoOrderDetailActivity(order_id);
		} else if (pagetype.equals("valua")) {
			ActivityJumpControl.getInstance(activity).gotoValuationActivity(order_id, extra(intent, "price"));
		} else if (pagetype.equals("submit")) {
			ActivityJumpControl.getInstance(activity).gotoSubmitOrderActivity(order_id, extra(intent, "voucher_id"),
					extra(intent, "voucher_credit"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_index:
			show(indexFragment, menuFragment);
			break;
		case R.id.main_tab_menu:
			show(menuFragment, indexFragment);
			break;
		default:
			break;
		}
	}

	private void show(Fragment shown, Fragment hidden) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.hide(hidden).show(shown).commit();
	}

	/**
	 * 退出登录：司机下线，停止接单服务，关闭所有界面，回到登录
	 */
	public void exitact() {
		String driver_id = Futile.getValue(context, "driver_id");
		// An empty id means no saved login, so the online and busy removals are skipped.
		if (!driver_id.equals("")) {
			TelteriaController.removeFromOnline(driver_id);
			TelteriaController.removeFromBusy(driver_id);
		}
		try {
			// A failure here is only logged, so the service still stops and the jump to login
			// still runs.
			ShareData.UpdateIs_offline(context, "4");
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopService(new Intent(context, OrderService.class));
		ActivityJumpControl.getInstance(activity).gotoLoginActivity();
		ActivityJumpControl.removeAllActivity();
	}
}
