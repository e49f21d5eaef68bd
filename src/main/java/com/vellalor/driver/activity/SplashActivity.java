/*
 * Shows a two-second fade-in splash, then decides where the driver lands. With a stored account
 * and password it first asks the server whether a newer version exists; without them it opens the
 * sign-in screen at once. When no update is offered, login() checks network and GPS, signs in
 * again with the stored credentials, saves the returned profile and notifies the order service.
 * comeInNextPage then opens the main screen in a mode chosen from the driver's unfinished or
 * waiting orders. A two-second timer started in login() sends the driver to sign-in unless a reply
 * cancels it first. Leaving the splash goes through gotoLoginAct or gotoMainAct, and both finish
 * this activity.
 */
package com.vellalor.driver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.pgyersdk.update.UpdateManagerListener;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.entity.UserInfo;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TelteriaController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面
 *
 */
public class SplashActivity extends BaseActivity {

    private String Tag = "SplashActivity";
    private RelativeLayout ll_loading_bg;
    /**
     * Filled from Futile's stored values in onCreate, and sim from NetworkUtil. account and
     * password decide in onAnimationEnd whether an automatic sign-in is tried; driver_id is sent
     * with the version check.
     */
    private String account = "", password = "", driver_id = "", sim = "";
    private AlphaAnimation alphaAnimation;
    /**
     * Created in login() and cancelled by each sign-in reply path that navigates by itself. It is
     * started before the network and GPS checks, so it also fires while one of the settings
     * dialogs is showing.
     */
    private MyCount loginTimer = null;
    /**
     * Update prompt built in dialogUpdate; it is made non-cancelable there.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought to the front and this activity is delivered again, it
        // finishes at once so the splash and sign-in do not run over the app that is already open.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        } else {
            setContentView(R.layout.splash_activity);
            ll_loading_bg = (RelativeLayout) findViewById(R.id.ll_loading_bg);
            account = Futile.getValue(context, "account");
            password = Futile.getValue(context, "password");
            driver_id = Futile.getValue(context, "driver_id");
            sim= NetworkUtil.getTheAssignSim(context);
            // Fades from 20% to full opacity over 2000 ms. Routing waits for animationListener's
            // end callback, so the splash is always visible for the full two seconds.
            alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setAnimationListener(animationListener);
            ll_loading_bg.startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Both values must be non-empty (TextUtils.isEmpty also treats null as empty).
            // Otherwise the version check is skipped and the driver goes straight to the sign-in
            // screen.
            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(account)) {
                checkUpdate();
            } else {
                gotoLoginAct();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Back is swallowed so the driver cannot leave while routing and its network requests are
     * still running.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Posts the driver id, current version code, a fixed appname and the company. A "pass" result
     * with has_update "1" shows the update dialog and stops routing there. Any other result or
     * has_update value, and any JSON error, continues to login(). A network failure shows the HTTP
     * error text and opens sign-in. The loading view opens in onStart and closes in onFinish.
     */
    private void checkUpdate() {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("current_version", Constants.VERSION_CODE);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("http://api.example/drivers/getVersion", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                LogUtil.showELog(Tag, "检测更新" + jsonresult);
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    String resulttype = obj.getString("result");
                    // has_update is read before result is compared, so a reply without it throws
                    // JSONException. That lands in the catch, which still calls login().
                    String has_update = obj.getString("has_update");
                    if (resulttype.equals("pass")) {
                        if (has_update.equals("1")) {
                            final String url = obj.getString("url");
                            final String link_url = obj.getString("link_url");
                            // Routing ends here. Neither dialog option navigates, and the dialog
                            // cannot be dismissed, so the driver stays on the splash while
                            // updating.
                            dialogUpdate(url, link_url);
                        } else {
                            login();
                        }
                    } else {
                        login();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    login();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
                gotoLoginAct();
            }

            @Override
            public void onFinish() {
                dismissloading();
            }
        });
    }

    private void login() {
        // Counts down 2000 ms in 1000 ms ticks; MyCount.onFinish sends the driver to sign-in. A
        // sign-in reply must therefore arrive within about two seconds. After a network or GPS
        // dialog, nothing else navigates, so this timer moves the driver on.
        loginTimer = new MyCount(2000, 1000);
        loginTimer.start();
        // Network is checked before GPS, and the sign-in request is sent only when both are on.
        // Each dialog shows one action that opens the matching system settings.
        if (!NetworkUtil.isNetAvailable(context)) {
            // The button opens wireless settings, falling back to the general settings screen if
            // the first intent cannot be started. A second failure is ignored. NEW_TASK lets
            // settings open as its own task.
            Futile.dialogdefault(context, "温馨提示", "您没有开启网络连接", "开启", "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e1) {
                        }
                    }

                }
            }, null);
        } else if (!NetworkUtil.isGPSEnabled(context)) {
            Futile.dialogdefault(context, "温馨提示", "您的GPS没有开启，为了不影响您正常工作，请将GPS打开", "开启", "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e1) {
                        }
                    }
                }
            }, null);

        } else {
            // Re-signs in with the stored account and password plus the assigned SIM, device type,
            // device info, appname and company.
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("account", account);
            params.addFormDataPart("password", password);
            params.addFormDataPart("sim", sim);
            params.addFormDataPart("device", "android");
            params.addFormDataPart("device_info", Futile.getDevice_info(context));
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://api.example/drivers/login", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    LogUtil.showELog(Tag, "用户登录" + jsonresult);
                    if (isFinishing()) {
                        return;// the timer has already sent the driver to sign in
                    }
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        // "1" means success. The whole raw reply is stored under "json" and the
                        // returned driver_id replaces the stored one. A broadcast carrying
                        // driver_id goes to the order service action. The driver status is then
                        // updated before routing.
                        if (obj.getString("result").equals("1")) {
                            String driverid = obj.getString("driver_id");
                            // fastjson maps the full reply onto UserInfo. comeInNextPage reads the
                            // undone-order count and the waiting order id from it.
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
                            // A failure storing the driver id in ShareData is only printed, so
                            // sign-in still proceeds.
                            try {
                                ShareData.UpdateDriverId(context, driverid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TelteriaController.updatastatus(driverid, "4");
                            comeInNextPage(userInfo);
                        } else {
                            // The timer is cancelled before navigating so its onFinish does not
                            // call gotoLoginAct a second time.
                            loginTimer.cancel();
                            gotoLoginAct();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginTimer.cancel();
                        gotoLoginAct();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (isFinishing()) {
                        return;
                    }
                    // Same ordering as in onSuccess: the timer is cancelled first, then sign-in
                    // opens once.
                    loginTimer.cancel();
                    gotoLoginAct();
                }

                @Override
                public void onFinish() {

                }
            });

        }
    }

    /**
     * Two-second fallback timer used only by login(). Its onFinish cancels itself and opens
     * sign-in.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            loginTimer.cancel();
            this.cancel();
            gotoLoginAct();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished / 1000 == 10000) {
                loginTimer.cancel();
                this.cancel();
                gotoLoginAct();
            }
        }
    }

    /**
     * Cancels the timer so the follow-up order request is not cut short. A non-zero undone-order
     * count wins over a waiting order. For example, a count of 2 with waiting id "15" calls only
     * getWeiBaoOrder. Otherwise a waiting id other than "0" loads that order, and with neither the
     * plain main page opens.
     */
    private void comeInNextPage(UserInfo userInfo) {
        loginTimer.cancel();
        if (userInfo.getTotal_undone_orders_number() != 0) {
            getWeiBaoOrder(userInfo.getDriver_id());
        } else if (!userInfo.getOnsite_waiting_order_id().equals("0")) {
            getCurrentOrder(userInfo.getDriver_id());
        } else {
            gotoMainAct("main", "", "", "", "");
        }
    }

    /**
     * Asks for the driver's not-yet-started orders and uses only the first. If QueryOrderData
     * returns "no" for its id, an OrderInfo is cached in ShareData; an existing cached copy is
     * left unchanged. The main screen then opens in "detail" mode for that order. An empty list
     * opens the plain main page. Any other result, a parse error or a network failure opens
     * sign-in.
     */
    private void getCurrentOrder(String driver_id) {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("http://api.example/orders/my_not_start_orders", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                LogUtil.showELog(Tag, "未开始服务的订单" + jsonresult);
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    String resulttype = obj.getString("result");
                    if (resulttype.equals("1")) {
                        JSONArray orders = obj.getJSONArray("orders");
                        LogUtil.showELog(Tag, "orders.length()" + orders.length());
                        if (orders.length() > 0) {
                            JSONObject order = (JSONObject) orders.get(0);
                            String order_id = order.getString("order_id");
                            if (ShareData.QueryOrderData(context, order_id).equals("no")) {
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setId(order.getString("order_id"));
                                orderInfo.setAddress_label(order.getString("start_address"));
                                orderInfo.setCustomer_latitude(order.getDouble("latitude"));
                                // Longitude is read from the key "langitude". A reply without that
                                // exact key throws and sends the driver to sign-in.
                                orderInfo.setCustomer_longitude(order.getDouble("langitude"));
                                orderInfo.setCustomer_phone(order.getString("customer_contact_phone"));
                                orderInfo.setHow_many_drivers(order.getString("how_many_drivers"));
                                orderInfo.setComments(order.getString("comments"));
                                String ordstr = JSON.toJSONString(orderInfo);
                                ShareData.UpdateOrderData(context, order_id, ordstr);
                            }
                            gotoMainAct("detail", order_id, "", "", "");
                        } else {
                            gotoMainAct("main", "", "", "", "");
                        }
                    } else {
                        gotoLoginAct();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoLoginAct();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                gotoLoginAct();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks for the driver's unfinished orders and routes by the first one's status. It caches the
     * order in ShareData only when no cached copy exists, as in getCurrentOrder. Other results,
     * any exception and network failure open sign-in.
     */
    private void getWeiBaoOrder(String driver_id) {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("http://api.example/orders/my_undone_orders", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                LogUtil.showELog(Tag, "未上报的订单" + jsonresult);
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    String resulttype = obj.getString("result");
                    if (resulttype.equals("1")) {
                        // Tests the text form of the array. An empty "[]" has length 2 and falls
                        // to the plain main page, while any non-empty array is longer.
                        if (obj.getString("orders").length() > 2) {
                            JSONArray orders = obj.getJSONArray("orders");
                            JSONObject order = (JSONObject) orders.get(0);
                            String order_id = order.getString("id");
                            if (ShareData.QueryOrderData(context, order_id).equals("no")) {
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setId(order.getString("id"));
                                orderInfo.setAddress_label(order.getString("start_address"));
                                orderInfo.setCustomer_latitude(Double.valueOf(order.getString("start_lat")));
                                orderInfo.setCustomer_longitude(Double.valueOf(order.getString("start_lng")));
                                // Integer division by 60 drops the remainder: "150" becomes "2". A
                                // non-numeric value throws and sends the driver to sign-in.
                                orderInfo.setWaiting_time(Integer.valueOf(order.getString("waiting_time")) / 60 + "");
                                orderInfo.setWaiting_charge(order.getString("waiting_charge"));
                                orderInfo.setDistance(order.getString("distance"));
                                // The driving_charge value fills both the driver charge and the
                                // driving charge.
                                orderInfo.setDriver_charge(order.getString("driving_charge"));
                                orderInfo.setDriving_charge(order.getString("driving_charge"));
                                orderInfo.setSubtotal(order.getString("subtotal"));
                                orderInfo.setCustomer_phone(order.getString("customer_phone"));
                                orderInfo.setSource(order.getString("source"));
                                orderInfo.setStatus(order.getString("status"));
                                orderInfo.setPay_style(order.getString("pay_style"));
                                orderInfo.setOnline_pay_status(order.getString("online_pay_status"));
                                orderInfo.setPrice_id(order.getString("price_id"));
                                String ordstr = JSON.toJSONString(orderInfo);
                                ShareData.UpdateOrderData(context, order_id, ordstr);
                            }
                            // Status and price come from the reply, not the cache. "6" opens
                            // "valua" with the price, "7" opens "submit" with voucher id and
                            // credit "0", and others open the main page. price is read for every
                            // status, so a reply missing it goes to sign-in.
                            String status = order.getString("status");
                            String price = order.getString("price");
                            if (status.equals("6")) {
                                gotoMainAct("valua", order_id, price, "", "");
                            } else if (status.equals("7")) {
                                gotoMainAct("submit", order_id, "", "0", "0");
                            } else {
                                gotoMainAct("main", "", "", "", "");
                            }
                        } else {
                            gotoMainAct("main", "", "", "", "");
                        }
                    } else {
                        gotoLoginAct();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoLoginAct();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                gotoLoginAct();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * show() runs before setContentView so the custom layout fills the dialog's window. An empty
     * url hides the in-app download option, and an empty link_url hides the browser option.
     */
    private void dialogUpdate(final String url, final String link_url) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_check_update);
        dialog.setCancelable(false);
        TextView update_online = (TextView) dialog.findViewById(R.id.dialog_update_online);
        TextView update_of_web = (TextView) dialog.findViewById(R.id.dialog_update_of_web);
        if (!url.equals("")) {
            update_online.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the download URL to the update SDK's download task for this activity.
                    UpdateManagerListener.startDownloadTask(activity, url);
                }
            });
        } else {
            update_online.setVisibility(View.GONE);
        }
        if (!link_url.equals("")) {
            update_of_web.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens link_url in whatever app handles ACTION_VIEW for that URI.
                    Uri uri = Uri.parse(link_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        } else {
            update_of_web.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the loading view before finishing so it does not outlive the activity. finish() keeps
     * the splash out of the back stack.
     */
    private void gotoLoginAct() {
        dismissloading();
        ActivityJumpControl.getInstance(activity).gotoLoginActivity();
        finish();
    }

    /**
     * Passes the five strings through unchanged; callers fill the ones a page type does not use
     * with "".
     */
    private void gotoMainAct(String pagetype, String order_id, String price, String voucher_id, String voucher_credit) {
        dismissloading();
        ActivityJumpControl.getInstance(activity).gotoMainActivity(pagetype, order_id, price, voucher_id, voucher_credit);
        finish();
    }

}
