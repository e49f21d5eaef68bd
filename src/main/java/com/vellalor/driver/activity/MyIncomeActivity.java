/*
 * Shows one driver's income and ranking summary. onCreate takes the driver id, display name and
 * header image address from the launching Intent, binds the views, then sends one form POST. Its
 * JSON reply fills three groups of order counts, commissions and index values, keyed all, month
 * and today. A loading indicator is shown in onStart and hidden in onFinish. When the network
 * check fails or the reply cannot be parsed, a message string is shown instead.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
	private String Tag = "MyIncomeActivity";
	private TextView income_paiming, income_name, income_zpm, income_zds,
			income_zsr, income_yds, income_ysr, income_ypm, income_rds,
			income_rsr, income_rpm;
	/**
	 * Filled from Intent extras in onCreate: driverid is sent as the request's driver_id, name is
	 * shown once the reply arrives, and head is loaded as an image only when it is non-empty.
	 */
	private String driverid = "";
	private String name = "";
	private String head = "";
	private RoundedImageView income_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_activity);
		Intent it = getIntent();
		// Without a launching Intent there is no driver to query, so the screen closes at once.
		if (it != null) {
			driverid = it.getStringExtra("driver_id");
			name = it.getStringExtra("driver_name");
			head = it.getStringExtra("driver_head");
			// findview must run before getmy_income, because the success callback writes into the
			// TextView fields that findview assigns.
			findview();
			getmy_income();
		} else {
			finish();
		}
	}
	private void findview() {
		income_header = (RoundedImageView) findViewById(R.id.income_header);
		income_paiming = (TextView) findViewById(R.id.income_paiming);
		income_name = (TextView) findViewById(R.id.income_name);
		income_zpm = (TextView) findViewById(R.id.income_zpm);
		income_zds = (TextView) findViewById(R.id.income_zds);
		income_zsr = (TextView) findViewById(R.id.income_zsr);
		income_yds = (TextView) findViewById(R.id.income_yds);
		income_ysr = (TextView) findViewById(R.id.income_ysr);
		income_ypm = (TextView) findViewById(R.id.income_ypm);
		income_rds = (TextView) findViewById(R.id.income_rds);
		income_rsr = (TextView) findViewById(R.id.income_rsr);
		income_rpm = (TextView) findViewById(R.id.income_rpm);
		findViewById(R.id.income_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getmy_income() {
		// When the network check fails, no request is sent, and the fields keep whatever text the
		// layout gives them.
		if (!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			
		 	params.addFormDataPart("appname", "安心代驾");
		 	params.addFormDataPart("company", Constants.company);
		 	// This is a form POST carrying the driver id, app name and company; onFinish hides the
		 	// loading indicator that onStart shows.
		 	HttpRequest.post("http://backend.example/drivers/my_income", params, new BaseHttpRequestCallback<String>() {

		     @Override
		     public void onStart() {
		        showloading();
		     }
		     @Override
		     protected void onSuccess(String jsonresult) {
		    	 try {
					// getString throws JSONException for any missing key, so one absent field
					// stops the assignments after it and shows the parse-error message; views
					// already set keep their new text.
					JSONObject obj = new JSONObject(jsonresult);
					income_paiming.setText(obj.getString("index_all"));
					income_name.setText(name);
					// The same index_all value is shown in both income_paiming and income_zpm.
					income_zpm.setText(obj.getString("index_all"));
					income_zds.setText(obj.getString("total_orders_all"));
					income_zsr.setText(obj.getString("total_commissions_all"));
					income_yds.setText(obj.getString("total_orders_month"));
					income_ysr.setText(obj.getString("total_commissions_month"));
					income_ypm.setText(obj.getString("index_month"));
					income_rds.setText(obj.getString("total_orders_today"));
					income_rsr.setText(obj.getString("total_commissions_today"));
					income_rpm.setText(obj.getString("index_today"));
					// The header image is fetched only after the whole reply has parsed, and is
					// skipped for an empty address.
					if(!head.isEmpty()){
						Picasso.with(context).load(head).into(income_header);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(getResources().getString(R.string.jsonerr));
				}
		     }

		     @Override
		     public void onFailure(int errorCode, String msg) {
		    	  showMessage(getResources().getString(R.string.httperr));
		      }
		     @Override
		     public void onFinish() {
		    	 dismissloading();
		      }
		 	});
		 }
	}

}
