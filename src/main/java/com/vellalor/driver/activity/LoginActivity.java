/*
 * Logs a driver in: the submit button checks that both fields are filled, then posts the
 * credentials with device details as form data. A reply whose result is "1" is kept in saved
 * values, broadcast to the order service action, passed to ShareData and TelteriaController, and
 * leads to the SIM binding or main screen; any other reply shows its message.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.UserInfo;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TelteriaController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String Tag = "LoginActivity";
	private EditText login_account;
	private EditText login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		login_account = (EditText) findViewById(R.id.login_account);
		login_password = (EditText) findViewById(R.id.login_password);
		// Prefills the account saved by the last successful login; before any login getValue
		// returns "", so the field stays empty.
		login_account.setText(Futile.getValue(context, "account"));
		findViewById(R.id.login_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_submit) {
			String account = login_account.getText().toString().trim();
			String password = login_password.getText().toString().trim();
			// Both values are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				showMessage("请输入账号和密码");
			} else {
				login(account, password);
			}
		}
	}

	private void login(final String account, final String password) {
		// Without a network the method returns before the request, so no loading dialog appears.
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
			return;
		}
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("account", account);
		params.addFormDataPart("password", password);
		params.addFormDataPart("sim", NetworkUtil.getTheAssignSim(context));
		params.addFormDataPart("device", "android");
		params.addFormDataPart("device_info", Futile.getDevice_info(context));
		params.addFormDataPart("appname", "安心代驾");
		params.addFormDataPart("company", Constants.company);
		HttpRequest.post("https://api.example/drivers/login", params, new BaseHttpRequestCallback<String>() {
			@Override
			public void onStart() {
				// The dialog opened here is closed in onFinish, which follows both success and
				// failure.
				showloading("登录中...");
			}

			@Override
			protected void onSuccess(String jsonresult) {
				LogUtil.showELog(Tag, "用户登录" + jsonresult);
				try {
					JSONObject obj = new JSONObject(jsonresult);
					// Only the string "1" counts as success; getString throws when "result" or
					// "driver_id" is missing, and that lands in the catch below as a JSON error.
					if (obj.getString("result").equals("1")) {
						String driverid = obj.getString("driver_id");
						UserInfo userInfo = JSON.parseObject(obj.toString(), UserInfo.class);
						Futile.saveValue(context, "is_first", "no");
						Futile.saveValue(context, "account", account);
						Futile.saveValue(context, "password", password);
						Futile.saveValue(context, "json", jsonresult);
						Futile.saveValue(context, "driver_id", driverid);
						Intent intent = new Intent();
						intent.setAction("com.service.OrderService");
						intent.putExtra("driver_id", driverid);
						sendBroadcast(intent);
						ShareData.UpdateDriverId(context, driverid);
						TelteriaController.updatastatus(driverid, "4");
						// A driver whose parsed SIM is empty or null goes to SIM binding with the
						// driver id; otherwise the main screen opens with "main" and four empty
						// strings.
						if (TextUtils.isEmpty(userInfo.getSim())) {
							ActivityJumpControl.getInstance(activity).gotoBindSimActivity(driverid);
						} else {
							ActivityJumpControl.getInstance(activity).gotoMainActivity("main", "", "", "", "");
						}
						// Finishing removes the login screen, so back from the next screen does
						// not return here.
						finish();
					} else {
						showMessage(obj.optString("msg", "登录失败"));
					}
				} catch (Exception e) {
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
