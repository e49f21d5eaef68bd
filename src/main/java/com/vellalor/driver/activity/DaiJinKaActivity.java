/*
 * Checks a voucher card against an order. onCreate takes the order id from the launching intent,
 * onClick requires a non-empty card number and password, and verifycoupon posts them with the
 * driver and order ids to the server. If the server accepts the card, a DaiJinKa holding the
 * number, password and the credits returned by the server goes into the result intent under the
 * key "daijinka" with result code 10010. The activity then finishes, so a caller that started it
 * for a result receives the card. A rejection shows the server's message text and keeps the form
 * open.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.entity.DaiJinKa;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DaiJinKaActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "DaiJinKaActivity";
    /**
     * order_id comes from the "order_id" extra and is sent as order_no; cardNo and cardPass hold
     * the trimmed input from the last submit.
     */
    private String order_id = "", cardNo = "", cardPass = "";
    private EditText editNo, editPass;
    private String driver_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daijinka_activity);
        order_id = getIntent().getStringExtra("order_id");
        driver_id = Futile.getValue(context, "driver_id");
        findview();
    }

    private void findview() {
        findViewById(R.id.daijinka_ok).setOnClickListener(this);
        findViewById(R.id.daijinka_back).setOnClickListener(this);

        editNo = (EditText) findViewById(R.id.edit_No);
        editPass = (EditText) findViewById(R.id.edit_pass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daijinka_back:
                finish();
                break;
            case R.id.daijinka_ok:
                // Both inputs are trimmed, so entries made only of whitespace are rejected by the
                // checks below.
                cardNo = editNo.getText().toString().trim();
                cardPass = editPass.getText().toString().trim();
                if (cardNo.equals("")) {
                    showMessage("请输入正确的代金卡卡号。");
                    return;
                }
                if (cardPass.equals("")) {
                    showMessage("请输入正确的密码。");
                    return;
                }
                // Reached only when both fields are non-empty; the server decides whether the card
                // and password are valid.
                verifycoupon();
                break;
        }
    }

    private void verifycoupon() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(DaiJinKaActivity.this);
            params.addFormDataPart("coupon_code", cardNo);
            params.addFormDataPart("coupon_secret", cardPass);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("order_no", order_id);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://admin.driverservice.example/drivers/verify_coupon", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        if (obj.getString("result").equals("1")) {
                            DaiJinKa d = new DaiJinKa();
                            d.setCardNo(cardNo);
                            d.setCardPass(cardPass);
                            // credits is read before setResult; if the reply lacks it, the
                            // JSONException skips the result and the parse-error message is shown
                            // instead.
                            d.setCredits(obj.getString("credits"));
                            Bundle b = new Bundle();
                            b.putSerializable("daijinka", d);
                            Intent intent = new Intent();
                            intent.putExtras(b);
                            // The caller must match result code 10010; the card travels as a
                            // Serializable inside the extras bundle.
                            setResult(10010, intent);
                            finish();
                        } else {
                            // A rejection's text is read from the message key, not the msg key
                            // that the other two screens here read.
                            String message = obj.getString("message");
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
                    // Closes the loading indicator opened in onStart after either success or
                    // failure.
                    dismissloading();
                }
            });
        }
    }
}
