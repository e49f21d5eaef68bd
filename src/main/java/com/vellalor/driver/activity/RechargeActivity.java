/*
 * Lets a driver choose a recharge amount and a payment channel, post the order to a payment
 * server, and pass the server's reply to Pingpp, which opens the payment screen. The amount is one
 * of three fixed boxes or a typed value. findview runs once from onCreate: it binds the views,
 * reads the intent extras, hides each channel row whose flag is "0", and sets listeners so that
 * checking one box clears the other boxes and the typed amount. Each channel icon calls
 * startCharge with its code, and startCharge checks the network, the amount and the minimum before
 * it posts. The payment result comes back through onActivityResult, which shows a message and
 * closes the screen on success.
 */
package com.vellalor.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.pingplusplus.android.Pingpp;
import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;

import java.util.HashMap;

public class RechargeActivity extends BaseActivity implements OnClickListener {
    /**
     * The three fixed-amount boxes; startCharge reads them in the order 50, 100, 200 and uses the
     * first one that is checked.
     */
    private CheckBox money_50, money_100, money_200;
    private EditText money_custom;
    private ImageView alipay, wechatpay, unionpay;
    private String Tag = "RechargeActivity";
    /**
     * Filled from the "driver_id" extra in findview and sent unchanged as a form field with each
     * charge request.
     */
    private String driver_id = "";
    /**
     * Replaced by the "mini_charge" extra in findview; startCharge parses it as a double and
     * refuses any smaller amount, so with "20" a typed "15" is rejected.
     */
    private String mini_charge = "0";
    private LinearLayout ll_alipay, ll_unionpay, ll_wechatpay;
    /**
     * Filled again on each payment result so that every pay_result key handled below maps to the
     * message shown to the driver.
     */
    public HashMap<String, String> result_map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // Runs after setContentView because findViewById needs the inflated recharge layout.
        findview();
    }

    private void findview() {
        if (getIntent() != null) {
            findViewById(R.id.recharge_back).setOnClickListener(this);
            money_50 = (CheckBox) findViewById(R.id.money_50);
            money_100 = (CheckBox) findViewById(R.id.money_100);
            money_200 = (CheckBox) findViewById(R.id.money_200);
            money_custom = (EditText) findViewById(R.id.money_custom);
            alipay = (ImageView) findViewById(R.id.alipay);
            wechatpay = (ImageView) findViewById(R.id.wechatpay);
            unionpay = (ImageView) findViewById(R.id.unionpay);
            ll_alipay = (LinearLayout) findViewById(R.id.ll_alipy);
            ll_unionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
            ll_wechatpay = (LinearLayout) findViewById(R.id.ll_wechatpay);

            Intent intent = getIntent();
            driver_id = intent.getStringExtra("driver_id");
            // A flag of "0" hides that channel's whole row, so its icon cannot be tapped; any
            // other value leaves the row shown.
            if (intent.getStringExtra("wechat_pay").equals("0")) {
                ll_wechatpay.setVisibility(View.GONE);
            }
            if (intent.getStringExtra("alipay").equals("0")) {
                ll_alipay.setVisibility(View.GONE);
            }
            if (intent.getStringExtra("unionpay").equals("0")) {
                ll_unionpay.setVisibility(View.GONE);
            }
            mini_charge = intent.getStringExtra("mini_charge");

            // Clicking the custom field unchecks all three boxes, so startCharge falls through to
            // the typed amount.
            money_custom.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    money_50.setChecked(false);
                    money_100.setChecked(false);
                    money_200.setChecked(false);
                }
            });
            money_custom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The first tap on the unfocused field only focuses it, with no click.
                    if (hasFocus) {
                        view.performClick();
                    }
                }
            });
            // Checking a box turns its text white, empties the custom field and unchecks the other
            // two. Those unchecks fire the other listeners with false, which only turn their text
            // black, so the calls do not loop.
            money_50.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setTextColor(Color.WHITE);
                        money_custom.setText("");
                        money_100.setChecked(false);
                        money_200.setChecked(false);
                    } else {
                        buttonView.setTextColor(Color.BLACK);
                    }
                }
            });
            money_100.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setTextColor(Color.WHITE);
                        money_custom.setText("");
                        money_50.setChecked(false);
                        money_200.setChecked(false);
                    } else {
                        buttonView.setTextColor(Color.BLACK);
                    }
                }
            });
            money_200.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setTextColor(Color.WHITE);
                        money_custom.setText("");
                        money_50.setChecked(false);
                        money_100.setChecked(false);
                    } else {
                        buttonView.setTextColor(Color.BLACK);
                    }
                }
            });

            // The channel icons pass codes "1", "2" and "3", which startCharge maps to channel
            // names.
            alipay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startCharge("1");
                }
            });
            wechatpay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startCharge("2");
                }
            });
            unionpay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startCharge("3");
                }
            });
        } else {
            showMessage("数据有误!");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every other id falls to
        // default and does nothing.
        switch (v.getId()) {
        case R.id.recharge_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);// 支付页面返回处理
        // Only results from the Pingpp payment screen are handled here. RESULT_OK means that
        // screen returned a result, not that the payment succeeded; the outcome is in the
        // "pay_result" extra.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) { // resultCode为标准的Activity、Result代码常量
                String result = data.getExtras().getString("pay_result");

                result_map.put("success", "支付成功！");
                result_map.put("fail", "支付失败！");
                result_map.put("cancel", "用户取消充值！");
                result_map.put("invalid", "手机未安装需要的充值软件");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                // The message is the mapped text followed by the error and extra text that the
                // payment screen returned.
                showMessage(result_map.get(result) + errorMsg + extraMsg);
                // Only a successful payment closes the screen; fail, cancel and invalid leave it
                // open so the driver can try again.
                if (result_map.get(result).equals("支付成功！")) {
                    finish();
                }
                // 处理返回值
                // "success" - 支付成功
                // "fail" - 支付失败
                // "cancel" - 取消支付
                // "invalid" - app支付插件没有安装
            }
        }
    }

    /**
     * Validates the request in a fixed order (network, then amount, then minimum, then channel)
     * and stops at the first failing check with a message. The channel argument is the code passed
     * by the icon that was tapped.
     */
    private void startCharge(String channel) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            String amount = "";
            // The checked boxes take priority over any typed amount, although the listeners
            // normally clear the typed amount whenever a box is checked.
            if (money_50.isChecked()) {
                amount = "50";
            } else if (money_100.isChecked()) {
                amount = "100";
            } else if (money_200.isChecked()) {
                amount = "200";
            } else {
                if (money_custom.getText().toString().length() != 0) {
                    amount = money_custom.getText().toString();
                }
            }
            // The amount stays empty only when no box is checked and the custom field holds no
            // text.
            if (amount.equals("")) {
                showMessage("请选择要充值的金额或填写自定义金额");
            } else {
                // The comparison uses doubles, so a typed "49.5" with a minimum of "50" is
                // refused, while "50" or "50.0" passes.
                if (Double.parseDouble(amount) < Double
                        .parseDouble(mini_charge)) {
                    showMessage("抱歉,最低充值" + mini_charge + "元");
                } else {
                    if (!alipay.isEnabled() && !wechatpay.isEnabled()
                            && !unionpay.isEnabled()) {
                        showMessage("请选择充值渠道!");
                    } else {
                        // The parameters are built with this activity; the amount, channel, driver
                        // and app fields below form the body of the POST.
                        RequestParams params = new RequestParams(this);
                        // The server receives the amount in hundredths of the entered unit, so
                        // "50" is sent as "5000" and "50.5" as "5050".
                        params.addFormDataPart("amount",
                                String.valueOf(Math.round(Double.parseDouble(amount) * 100)));
                        // The channel code: "1" is alipay, "2" is wx and "3" is upacp. Any other
                        // code sends no channel field.
                        if (channel.equals("1")) {
                            params.addFormDataPart("channel", "alipay");
                        } else if (channel.equals("2")) {
                            params.addFormDataPart("channel", "wx");
                        } else if (channel.equals("3")) {
                            params.addFormDataPart("channel", "upacp");
                        }
                        // These identify the driver and the app and company for the server,
                        // alongside the amount and channel.
                        params.addFormDataPart("driver_id", driver_id);
                        params.addFormDataPart("appname", "示例出行");
                        params.addFormDataPart("company", Constants.company);
                        final String url = "https://pay.example/unionpays/driver_charge";
                        // The callback shows the loading view on start, hands the reply to Pingpp
                        // on success, shows the network error on failure, and hides the loading
                        // view again on finish.
                        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
                            @Override
                            public void onStart() {
                                showloading();
                            }

                            @Override
                            protected void onSuccess(String json) {
                                // The raw server reply is logged before it is passed on, which
                                // helps when the payment screen fails to open.
                                LogUtil.showDLog(Tag, "发起支付>>>" + json);
                                dismissloading();
                                // The server's JSON reply is passed unchanged to Pingpp, which
                                // opens the chosen channel's payment screen. Its result comes back
                                // to onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
                                Pingpp.createPayment(activity,
                                        json);

                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Every HTTP failure shows the same network error text, whatever
                                // the error code or message.
                                showMessage(getResources().getString(R.string.httperr));
                            }

                            @Override
                            public void onFinish() {
                                // Hiding the loading view here also covers the failure path, which
                                // does not hide it itself; on success it has already been hidden
                                // once.
                                dismissloading();
                            }
                        });
                    }
                }
            }
        }
    }
}
