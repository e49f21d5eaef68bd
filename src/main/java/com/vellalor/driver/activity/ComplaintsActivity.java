/*
 * Lets a driver file a complaint about a customer. onCreate reads the logged-in driver id once,
 * onClick checks the phone and reason fields, and complain posts them as a form to the server. The
 * entered text is copied into the mobile and reason fields before the request, so the form carries
 * the same values the checks approved. A success reply shows a dialog whose button closes the
 * screen. Any other reply, a parse error or a network failure only shows a message and leaves the
 * form open for another try.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉
 */
public class ComplaintsActivity extends BaseActivity implements View.OnClickListener {

    private String Tag = "ComplaintsActivity";
    private TextView complaints_phone, complaints_content, complaints_submit;
    /**
     * These start empty and mobile and reason are overwritten on every submit click; driverid
     * comes from stored values via Futile.getValue.
     */
    private String driverid = "", mobile = "", reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints_activity);
        // Read before findview, so driverid is set by the time the submit button can be pressed.
        driverid = Futile.getValue(context, "driver_id");
        findview();
    }

    private void findview() {
        findViewById(R.id.complaints_back).setOnClickListener(this);
        findViewById(R.id.complaints_submit).setOnClickListener(this);
        complaints_phone = (TextView) findViewById(R.id.complaints_phone);
        complaints_content = (TextView) findViewById(R.id.complaints_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complaints_back:
                finish();
                break;
            case R.id.complaints_submit:
                // Text is taken as typed, without trimming, so a field holding only spaces passes
                // the empty checks below.
                mobile = complaints_phone.getText().toString();
                reason = complaints_content.getText().toString();

                // Phone is checked first; when both fields are empty only the phone dialog
                // appears, and the method returns before any request.
                if (mobile.isEmpty()) {
                    Futile.dialogdefault(context, "温馨提示", "电话不能为空!", "知道了", "", null, null);
                    return;
                }
                if (reason.isEmpty()) {
                    Futile.dialogdefault(context, "温馨提示", "原因不能为空!", "知道了", "", null, null);
                    return;
                }

                complain();

                break;
        }
    }

    private void complain() {
        // Without a network the request is skipped and only the HTTP error string is shown, so no
        // loading indicator appears.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(ComplaintsActivity.this);
            params.addFormDataPart("driver_id", driverid);
            params.addFormDataPart("customer_mobile", mobile);
            params.addFormDataPart("reason", reason);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driverservice.example/drivers/complain", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "" + obj.toString());
                        // The server signals success with the string "1" in result; a missing
                        // result key makes getString throw, which lands in the catch below.
                        if (obj.getString("result").equals("1")) {
                            Futile.dialogdefault(context, "温馨提示", "投诉已提交,谢谢!", "知道了", "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    },
                                    null);
                        } else {
                            // On any result other than "1", the server's msg text is shown as is
                            // and the screen stays open.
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
                    // Runs after either outcome, so the loading indicator opened in onStart is
                    // closed whether the request succeeded or failed.
                    dismissloading();
                }
            });
        }
    }
}
