/*
 * A screen whose only wired control, the back button, closes it. It also holds a login() request
 * that posts the app name and company to the version endpoint. That request shows a loading
 * indicator while the call runs and an HTTP error message if the call fails or the device is
 * offline.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.NetworkUtil;

public class AActivity extends BaseActivity implements
        View.OnClickListener {

    private String Tag = "AActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity);
        findview();
    }

    /**
     * Only the back button gets a listener, so other views in the layout do not react to clicks.
     */
    private void findview() {
        findViewById(R.id.back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The network check comes first, so no request is built while offline and the user only
        // sees the error text.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.example/drivers/getVersion", params,
                    new BaseHttpRequestCallback<String>() {
                        // onStart shows the loading view and onFinish hides it, so the indicator
                        // clears after both success and failure.
                        @Override
                        public void onStart() {
                            showloading();
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(
                                    R.string.httperr));
                        }

                        @Override
                        public void onFinish() {
                            dismissloading();
                        }
                    });
        }
    }
}
