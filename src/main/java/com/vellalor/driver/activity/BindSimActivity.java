/*
 * Asks the driver to confirm binding the device's SIM value to their account and posts it to the
 * server. On result "1" it opens the main order screen with page type "main" and closes itself;
 * otherwise it shows the server's message. The back key is disabled, so the driver can only leave
 * this screen by binding.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;

/**
 * 绑定司机SIM卡类
 */
public class BindSimActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "BindSimActivity";
    private String driver_id = "";
    /**
     * Read once from NetworkUtil in onCreate and sent unchanged with the bind request.
     */
    private String sim = "";

    /**
     * Left empty so that the back key cannot close the screen before binding succeeds.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindsim_activity);
        sim = NetworkUtil.getTheAssignSim(context);
        // Comes from the starting intent rather than from stored preferences as on the other
        // screens.
        driver_id = getIntent().getStringExtra("driver_id");
        findview();
    }

    private void findview() {
        findViewById(R.id.tv_Bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Bind://绑定SIM按钮
                Futile.dialogdefault(context, "温馨提示", "确定要绑定该SIM卡吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindTheAssignSim();
                    }
                }, null);
                break;
        }
    }

    /**
     * 绑定SIM卡
     */
    private void bindTheAssignSim() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("sim", sim);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://adminv3.service.example/drivers/assign_sim", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    // Shows the loading indicator, which is dismissed both in onSuccess and in
                    // onFinish.
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    LogUtil.showELog(Tag, "" + jsonresult);
                    dismissloading();
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        // Only result "1" moves on to the main screen; other results show the
                        // server's msg and leave the driver here to try again.
                        if (obj.getString("result").equals("1")) {
                            gotoMainAct("main");// 跳到主接单页面
                        } else {
                            showMessage(obj.getString("msg"));
                        }
                    } catch (JSONException e) {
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

    private void gotoMainAct(String pagetype) {
        ActivityJumpControl.getInstance(activity).gotoMainActivity(pagetype, "", "", "", "");
        // Finishes this screen so it is not left behind the main screen.
        finish();
    }
}
