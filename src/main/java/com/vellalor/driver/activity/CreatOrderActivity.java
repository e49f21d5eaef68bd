/*
 * Lets a driver create an order on a customer's behalf. onCreate takes the start coordinates from
 * the launching intent, onClick checks the customer phone, and createorder posts the driver id,
 * phone and coordinates to the server. The btnEnable flag is cleared in onStart and restored in
 * onFinish, so further submit clicks and the back key are ignored while a request is running. On
 * success the new order is stored locally as a JSON-serialized OrderInfo and the driver status is
 * updated through TelteriaController. A dialog then opens the order detail screen and closes this
 * one.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.OrderInfo;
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
 * 自主写指派单
 */
public class CreatOrderActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "CreatOrderActivity";
    private TextView buildorder_tel;

    /**
     * latitude and longitude keep the raw strings from the intent; they are sent as form fields
     * and also parsed to doubles for the locally stored order.
     */
    private String driver_id = "", latitude = "", longitude = "";
    /**
     * Guards against duplicate submits and against leaving mid-request; true means no order
     * request is running.
     */
    private boolean btnEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.craetorder_activity);
        driver_id = Futile.getValue(context, "driver_id");
        Intent intent = getIntent();
        // findview runs only inside this check, so the click listeners are attached only when an
        // intent is present.
        if (intent != null) {
            latitude = intent.getStringExtra("latitude");
            longitude = intent.getStringExtra("longitude");
            findview();
        }
    }

    private void findview() {
        findViewById(R.id.craetorder_back).setOnClickListener(this);
        findViewById(R.id.craetorder_submit).setOnClickListener(this);
        buildorder_tel = (TextView) findViewById(R.id.buildorder_tel);
    }

    @Override
    public void onClick(View v) {
        String tel;
        switch (v.getId()) {
            case R.id.craetorder_back:
                finish();
                break;
            case R.id.craetorder_submit:
                // A click while a request is running does nothing, so one tap cannot create two
                // orders.
                if (btnEnable) {
                    // The input is trimmed before checking, so a number typed with surrounding
                    // spaces is accepted and sent without them.
                    tel = buildorder_tel.getText().toString().trim();
                    if (tel.equals("")) {
                        defaultdialog(getResources().getString(R.string.buildorderhint), "知道了", null);
                    } else {
                        // Futile.getistel decides whether the text is an acceptable phone number;
                        // createorder is called only when it returns true.
                        if (!Futile.getistel(tel)) {
                            defaultdialog("号码输入有误！", "知道了", null);
                        } else {
                            createorder(tel);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while btnEnable is false, which keeps the activity alive until
        // onFinish restores the flag.
        if (btnEnable) {
            super.onBackPressed();
        }
    }

    /**
     * Wraps the shared dialog helper with a fixed title and empty cancel text, so each message
     * shows one button whose action is oklistener.
     */
    private void defaultdialog(String mess, String ok, View.OnClickListener oklistener) {
        Futile.dialogdefault(context, "温馨提示", mess, ok, "", oklistener, null);
    }

    private void createorder(final String mobile) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(CreatOrderActivity.this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("mobile", mobile);
            // The empty-string prefix turns each coordinate into a string; by Java string
            // concatenation a null extra becomes the text "null".
            params.addFormDataPart("start_latitude", "" + latitude);
            params.addFormDataPart("start_longitude", "" + longitude);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driverservice.example/orders/driver_create", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    btnEnable = false;
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "" + obj.toString());
                        if (obj.getString("result").equals("1")) {
                            // Declared final so the dialog's click listener below can pass the id
                            // on to the order detail screen.
                            final String order_id = obj.getString("order_id");
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setId(order_id);
                            orderInfo.setCustomer_latitude(Double.parseDouble(latitude));
                            orderInfo.setCustomer_longitude(Double.parseDouble(longitude));
                            orderInfo.setCustomer_phone(mobile);
                            // The source code and the placeholder address label are fixed for
                            // orders created here; the local record holds only the id,
                            // coordinates, phone and these two values.
                            orderInfo.setSource("4");
                            orderInfo.setAddress_label("待定");
                            // Serializing and storing the local copy has its own catch, so a
                            // failure there is only printed and the status update and confirmation
                            // dialog still follow.
                            try {
                                String ordstr = JSON.toJSONString(orderInfo);
                                ShareData.UpdateOrderData(context, order_id, ordstr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs right after the local record is written and before the
                            // confirmation dialog is shown.
                            TelteriaController.updatastatusandisoffline(driver_id, "1");

                            defaultdialog("订单已生成 , 请到当前订单里查看", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the detail screen for the new order, and finish then
                                    // removes this screen so pressing back does not return to the
                                    // filled form.
                                    ActivityJumpControl.getInstance(activity)
                                            .gotoOrderDetailActivity(order_id);
                                    finish();
                                }
                            });
                        } else {
                            String message = obj.getString("msg");
                            showMessage(message);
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
                    // Reset after the loading indicator closes, for success and failure alike,
                    // which enables submit and back again.
                    btnEnable = true;
                }
            });
        }
    }
}
