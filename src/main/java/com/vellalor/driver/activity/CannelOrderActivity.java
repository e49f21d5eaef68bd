/*
 * Lets the driver cancel an order by picking one of four preset reasons or typing one, then posts
 * the cancellation to the server. The reason field holds the selected option's text; tapping the
 * edit box clears it and deselects every option, and at confirm time an empty reason falls back to
 * the typed text. When the server returns result "1", the current order is cleared through
 * TelteriaController and from local storage, and the main screen is opened.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TelteriaController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	取消订单类
 */
public class CannelOrderActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "CannelOrderActivity";
    //司机id
    private String driver_id = "";
    //订单id
    private String orderId = "";
    //四个选项
    private TextView radiobutton1, radiobutton2, radiobutton3, radiobutton4;
    //编辑框
    private TextView cannelorder_edit;
    //选中列表
    private ArrayList<TextView> tvlist = new ArrayList<TextView>();
    //原因
    private String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cannelorder_activity);
        driver_id = Futile.getValue(context, "driver_id");// 获取用户id
        // The order to cancel comes from the starting intent and is used both in the request and
        // to delete local data for that order.
        orderId = getIntent().getStringExtra("order_id");
        findview();
    }

    private void findview() {
        findViewById(R.id.cannelorder_back).setOnClickListener(this);
        findViewById(R.id.cannelorder_ok).setOnClickListener(this);
        cannelorder_edit = (TextView) findViewById(R.id.cannelorder_edit);
        cannelorder_edit.setOnClickListener(this);
        radiobutton1 = (TextView) findViewById(R.id.radiobutton1);
        radiobutton1.setOnClickListener(this);
        radiobutton2 = (TextView) findViewById(R.id.radiobutton2);
        radiobutton2.setOnClickListener(this);
        radiobutton3 = (TextView) findViewById(R.id.radiobutton3);
        radiobutton3.setOnClickListener(this);
        radiobutton4 = (TextView) findViewById(R.id.radiobutton4);
        radiobutton4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cannelorder_back://返回按钮
                finish();
                break;
            case R.id.cannelorder_edit://输入框点击
                // Clears any option reason so that the typed text is the reason used at confirm.
                reason = "";
                cannelorder_edit.requestFocus();
                cannelorder_edit.setSelected(true);
                cannelorder_edit.setEnabled(true);
                cannelorder_edit.setFocusable(true);
                cannelorder_edit.setFocusableInTouchMode(true);
                showKeyboardDelayed(cannelorder_edit);//延时弹出键盘
                // Passing null deselects all options without choosing a new one.
                settvsele(null);
                break;
            case R.id.radiobutton1://选项一
                settvsele(radiobutton1);
                break;
            case R.id.radiobutton2://选项二
                settvsele(radiobutton2);
                break;
            case R.id.radiobutton3://选项三
                settvsele(radiobutton3);
                break;
            case R.id.radiobutton4://选项四
                settvsele(radiobutton4);
                break;
            case R.id.cannelorder_ok://确定按钮
                // A selected option takes priority over typed text: if the driver typed text and
                // then tapped an option, the option's text is sent and the typed text is ignored.
                if (reason.equals("")) {
                    reason = cannelorder_edit.getText().toString().trim();
                }
                // When neither an option nor non-blank typed text is present, a dialog asks for a
                // reason and no request is sent.
                if (reason.equals("")) {
                    Futile.dialogdefault(context, "温馨提示", "请输入或选择取消订单原因", "知道了", "", null, null);
                    return;
                }
                cancelorder();
                break;
        }
    }

    //设置选项
    private void settvsele(TextView tv) {
        for (int i = 0; i < tvlist.size(); i++) {
            // remove(i) both deselects the previous option and drops it, which works because the
            // list never holds more than one entry.
            tvlist.remove(i).setSelected(false);
        }
        if (tv != null) {
            // Hides the keyboard the edit box may have opened, since an option now supplies the
            // reason.
            showKeyboard(false);
            reason = tv.getText().toString().trim();
            tv.setSelected(true);
            tvlist.add(tv);
        }
    }

    /**
     * 取消订单
     */
    private void cancelorder() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("order_id", orderId);
            params.addFormDataPart("reason_of_canel", reason);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://adminv3.service.example/orders/driver_cancel_order", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "" + obj.toString());
                        // On result "1" the server-side order state is updated first and the local
                        // cleanup runs afterwards.
                        if (obj.getString("result").equals("1")) {
                            TelteriaController.removecurrentorder(driver_id);// 删除正在进行的订单
                            // Sets the driver's status to "0" through TelteriaController, matching
                            // the local is_offline value written below.
                            TelteriaController.updatastatusandisoffline(driver_id, "0");// 司机接单状态
                            // Local storage errors are only logged, so a failed local update still
                            // lets the driver reach the main screen.
                            try {
                                ShareData.UpdateIs_offline(context, "0");// 取消接单后将数据库里的接单状态改回来
                                ShareData.DeleteOrderData(context, orderId);// 取消订单后删除本地保存的该订单数据
                            } catch (Exception e) {
                                LogUtil.showDLog("prompt-OrderDetail", e.getMessage());
                            }
                            // Opens the main screen with all arguments empty, unlike the "main"
                            // page type used after binding a SIM; this screen is not finished
                            // here.
                            ActivityJumpControl.getInstance(activity).gotoMainActivity("", "", "", "", "");// 跳到主接单页面
                        } else {
                            // Any other result shows the server's msg and keeps the driver on this
                            // screen to retry.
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
                    // Runs after both success and failure, so the loading indicator shown in
                    // onStart is always dismissed.
                    dismissloading();
                }
            });
        }
    }
}
