/*
 * Shows the details of one order, which MyOrderActivity passes as a serialized MyOrder under the
 * Intent key "myOrder". created_at is converted twice, once into a date-only string and once into
 * a time-only string. waiting_time is parsed as an integer and formatted by TimeUtils.FormatTime,
 * and the other fields are shown as they are. The back button closes the screen.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellalor.driver.R;
import com.vellalor.driver.entity.MyOrder;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.TimeUtils;

public class MyOrderDetActivity extends BaseActivity implements View.OnClickListener {
	private String Tag = "MyOrderDetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderdet_activity);
		Intent it = getIntent();
		// The screen needs this extra; myorder is used directly in the lines that follow.
		MyOrder myorder = (MyOrder) it.getSerializableExtra("myOrder");
		findview();
		// Both conversions read created_at in the yyyy-MM-dd HH:mm:ss pattern; one keeps only the
		// date, the other only the time of day.
		String yy=TimeUtils.datetoDate(myorder.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
		// The waiting_time text set below must be a whole number for Integer.parseInt to accept
		// it.
		String hh=TimeUtils.datetoDate(myorder.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
		((TextView)findViewById(R.id.myorderdet_title)).setText("订单编号："+myorder.getOrder_id());
		((TextView)findViewById(R.id.myorderdet_date)).setText(yy);
		((TextView)findViewById(R.id.myorderdet_time)).setText(hh);
		((TextView)findViewById(R.id.myorderdet_customerPhone)).setText(myorder.getCustomer_contact_phone());
		((TextView)findViewById(R.id.myorderdet_distance)).setText(myorder.getDistance());
		((TextView)findViewById(R.id.myorderdet_subtotal)).setText(myorder.getSubtotal());
		((TextView)findViewById(R.id.myorderdet_waiting_time)).setText(TimeUtils.FormatTime(Integer.parseInt(myorder.getWaiting_time())));
		((TextView)findViewById(R.id.myorderdet_waiting_charge)).setText(myorder.getWaiting_charge());
		((TextView)findViewById(R.id.myorderdet_start)).setText(myorder.getStart_address());
		((TextView)findViewById(R.id.myorderdet_end)).setText(myorder.getEnd_address());
	}
	private void findview() {
		findViewById(R.id.myorderdet_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorderdet_back:
			finish();
			break;
		default:
			break;
		}
	}

}
