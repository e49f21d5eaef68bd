/*
 * Runs a live fare meter for one stored order. It restores distance, waiting time and charges from
 * the saved order and saved route, then keeps them current from two sources. AMap location fixes
 * go to setKm and filter, which check each segment with choiceData, add accepted meters to
 * travelForM unless waiting, append the point to routeList and persist it. A one-second wait timer
 * on mHandler raises wtime and the waiting charge. freshData recomputes charges through ViewUtils,
 * saves the order locally and pushes distance upstream. Ending the service posts the final figures
 * and, on a "1" result, opens order submission with the first voucher's credit.
 */
package com.vellalor.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.entity.Price;
import com.vellalor.driver.entity.Vouchers;
import com.vellalor.driver.service.AnnouncementService;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.tool.TelteriaController;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Back presses are swallowed, so this screen closes only through the finish calls in onCreate or
 * after a successful end-of-service response.
 */
public class ValuationActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "ValuationActivity";

    /**
     * valuation_gpstv shows a weak or normal signal label that freshData picks from the satellites
     * field.
     */
    private TextView valuation_km, // 公里数
            valuation_expense, // 费用
            valuation_wait_time, // 等待时间
            valuation_gpstv;

    private TextView btn_wait_timer, valuation_start_address, // 起点地址
            valuation_end_address; // 终点地址
    /**
     * OrderId first comes from the intent extra and is then replaced by the id inside the stored
     * order. driver_id is read from Futile storage and sent with the end request and with log
     * uploads.
     */
    private String OrderId, driver_id;
    /**
     * This is wtime formatted as hour, minute and second text. freshData and endorder split it on
     * colons and parse three numeric parts, so it must keep that shape.
     */
    private String waitTime = "00:00:00";
    /**
     * Waiting seconds, seeded from the order's waiting_time and raised by one on each timer tick.
     */
    private int wtime = 0;
    private int WaitMoney = 0;
    private int DrivingMoney = 0;
    private int total_money = 0;
    private double endLatitude = 0;
    private double endLongitude = 0;
    /**
     * Starts at 5 so the signal label reads normal until an accurate fix reports a satellite
     * count; freshData shows weak below 2.
     */
    private int satellites = 5;
    private OrderInfo orderInfo;
    private Price price;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Every fix is kept in gdlocation for endorder. Only fixes with accuracy under 50 update the
     * position, the elapsed time and the distance.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                gdlocation = loc;
                // For example, a fix with accuracy 80 still becomes gdlocation but does not move
                // the meter.
                if (loc.getAccuracy() < 50) {
                    satellites = loc.getSatellites();
                    FileUtils.writefile("公里数" + OrderId, Tag + "<<<本次返回精度：" + loc.getAccuracy() + "\n");
                    LogUtil.showDLog("travel", "<<<本次返回精度：" + loc.getAccuracy() + "\n");
                    nowTime = System.currentTimeMillis();
                    // Whole seconds since the last accepted point. The millisecond difference is
                    // built into a string and parsed as an Integer, so 4500 ms gives 4.
                    timeDifference = Integer.valueOf(nowTime - lastLocationTime + "") / 1000;
                    curLatitude = loc.getLatitude();
                    curLongitude = loc.getLongitude();
                    // The order's end address follows the reverse-geocoded address of each
                    // accurate fix, so it replaces any label chosen in the end-address picker.
                    orderInfo.setEnd_address(loc.getAddress());
                    setKm();
                }
            }
        }
    };

    /**
     * The highest km value freshData has already applied. Starting at -1 lets the first call run
     * even when the restored distance is 0.
     */
    private double lastkm = -1;
    // 1刷新等待时间，2刷新费用
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            String obj;
            switch (msg.what) {
                case 1:
                    obj = (String) msg.obj;
                    valuation_wait_time.setText(obj);
                    break;
                case 2:
                    total_money = WaitMoney + DrivingMoney;
                    valuation_expense.setText("" + total_money);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * While true, the timer keeps re-posting itself and filter stops adding segment distance,
     * although points are still recorded.
     */
    public boolean isWait = false;

    // 计时器模块
    private Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            wtime++;
            waitTime = TimeUtils.FormatTime(wtime);
            // True at wtime 1, 61, 121 and so on, which is once at the start of each waiting
            // minute. The waiting charge is recomputed there and reported with whole minutes, so
            // wtime 61 sends "1".
            if ((wtime % 60) == 1 || wtime == 1) {
                WaitMoney = ViewUtils.getWaitMoney("" + wtime, price);
                Message msg2 = Message.obtain(mHandler, 2);
                msg2.sendToTarget();
                TelteriaController.updataOrderwaiting(OrderId, "" + wtime / 60, WaitMoney + "");
            }
            Message msg = new Message();
            msg.obj = waitTime;
            msg.what = 1;
            mHandler.sendMessage(msg);

            // The startanwaittime stop branch and onDestroy both clear isWait and remove pending
            // posts, so the chain ends there.
            if (isWait) {
                mHandler.postDelayed(timerunnable, 1000);
            }
        }
    };

    /**
     * travelForM is the raw sum of accepted segment meters. travelForKm is that sum rounded to one
     * decimal and is the value used for pricing, display and upload.
     */
    private double travelForM = 0.0;// 行程距离(m)
    private double travelForKm = 0.0;// 行程距离(km)
    /**
     * The start of the next segment. Zero coordinates mean no previous point yet, and setKm then
     * adopts the current fix instead of measuring.
     */
    private double lastLatitude = 0.0;// 上次纬度
    private double lastLongitude = 0.0;// 上次经度
    private double curLatitude = 0.0;// 本次纬度
    private double curLongitude = 0.0;// 本次经度
    /**
     * Time of the last accepted point. It comes from the stored route tail or from the current
     * time, and it is moved forward by savepoint and by choiceData.
     */
    private long lastLocationTime;// 上次定位时间戳
    private long nowTime = System.currentTimeMillis();// 当前时间戳
    private int timeDifference = 0;// 时间差
    /**
     * Segment distances are formatted to three decimals and parsed back before being compared or
     * summed.
     */
    DecimalFormat df = new DecimalFormat("0.000");// 距离保留三位小数
    /**
     * In-memory copy of the stored route. Each entry holds second, lat, lng, distance and
     * time_of_long, all as strings.
     */
    private JSONArray routeList = null;
    /**
     * Set false while the end request is in flight so repeated taps only show a please-wait
     * notice.
     */
    private boolean endserviceok = true;
    private String addr = "";
    /**
     * Voucher credit and id default to "0" and stay so when the server returns no vouchers.
     */
    private String credit = "0";
    private String creditid = "0";
    private List<Vouchers> Voucherslist = new ArrayList<>();
    /**
     * The latest fix of any accuracy. It stays null until the first callback, and endorder refuses
     * to proceed until then.
     */
    private AMapLocation gdlocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valuation_activity);
        // Keeps the screen on for the whole trip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        driver_id = Futile.getValue(context, "driver_id");

        Intent intent = getIntent();

        if (intent != null) {
            try {
                OrderId = getIntent().getStringExtra("order_id");
                price = JSON.parseObject(getIntent().getStringExtra("price"),
                        Price.class);

                // A stored value of "no" means there is no saved order for this id, so the meter
                // closes.
                if (ShareData.QueryOrderData(context, OrderId).equals("no")) {
                    finish();
                } else {
                    orderInfo = JSON.parseObject(
                            ShareData.QueryOrderData(context, OrderId),
                            OrderInfo.class);
                    // Restores meter state from the saved order so a restarted screen resumes the
                    // trip. A parse failure on any numeric field lands in the outer catch and
                    // closes the screen.
                    if (orderInfo != null) {
                        findview();
                        OrderId = orderInfo.getId();
                        // The stored distance is in km, so "12.3" becomes 12300 meters and 12.3
                        // km.
                        travelForM = Double.valueOf(orderInfo.getDistance()) * 1000;
                        travelForKm = Double.valueOf(orderInfo.getDistance());
                        DrivingMoney = Integer.valueOf(orderInfo
                                .getDriving_charge());
                        wtime = Integer.parseInt(orderInfo.getWaiting_time());
                        waitTime = TimeUtils.FormatTime(wtime);
                        WaitMoney = Integer.valueOf(orderInfo
                                .getWaiting_charge());

                        valuation_start_address.setText(orderInfo
                                .getAddress_label());
                        // getData sets the segment start from the route tail. freshData then runs
                        // because lastkm is still -1, recomputing and saving charges from the
                        // restored distance and wait time.
                        getData();
                        freshData();
                        // Marks this order as current and replaces the wait record with a fresh
                        // one.
                        ShareData.UpdateOrdercurrent(context, OrderId);
                        ShareData.DeleteWait(context);
                        ShareData.InsertWait(context);

                        // 启动高德地图定位
                        initLocation();
                        // Location starts only after state is restored, so the first accurate fix
                        // measures from the restored last point.
                        startLocation();

                        // 更新本地订单状态
                        try {
                            // Local status "2" marks the trip in progress; a successful end sets
                            // "3".
                            ShareData.UpdateIs_offline(context, "2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * With more than one stored point, the last one becomes the segment start and its time the
     * reference time. Otherwise only the time is reset to now, leaving the last coordinates as
     * they were.
     */
    private void getData() {
        routeList = getRoute();
        if (routeList.size() > 1) {
            lastLatitude = ((JSONObject) routeList.get(routeList.size() - 1)).getDouble("lat");
            lastLongitude = ((JSONObject) routeList.get(routeList.size() - 1)).getDouble("lng");
            lastLocationTime = ((JSONObject) routeList.get(routeList.size() - 1)).getLong("time_of_long");
        } else {
            lastLocationTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads routeList from storage on every resume, replacing the in-memory copy. On first
        // start this repeats the load already done in onCreate.
        getData();
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();// startLocation sets this one again
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Continuous high-accuracy fixes every 3 seconds with address data. The listener reads
     * getAddress, and endorder reads getPoiName.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式
        mOption.setGpsFirst(false);// 可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间
        mOption.setInterval(3000);// 可选，设置定位间隔
        mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);// 可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);// 可选，设置是否等待wifi刷新
        // This setter is static on the option class, so it is not tied to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 可选，
        // 设置网络请求的协议
        mOption.setSensorEnable(false);// 可选，设置是否使用传感器
        mOption.setWifiScan(true); // 可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); // 可选，设置是否使用缓存定位
        return mOption;
    }

    // 开启高德定位
    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    // 结束高德定位
    private void stopLocation() {
        // Called only after the server confirms the end of service; onDestroy tears the client
        // down through destroyLocation.
        locationClient.stopLocation();
    }

    // 销毁高德定位
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the wait timer before the location client is destroyed so no tick posts to a
        // closing screen.
        super.onDestroy();
        isWait = false;
        mHandler.removeCallbacks(timerunnable);
        destroyLocation();
    }

    // 不允许点击返回按钮
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Request codes 10000 and 10001 are matched in onActivityResult to tell the start and end
        // pickers apart.
        switch (v.getId()) {
            case R.id.valuation_start_address:
                startcustomloc(10000);
                break;
            case R.id.valuation_end_address:
                startcustomloc(10001);
                break;
            case R.id.valuation_daohang:
                // Navigation and ending are both blocked while waiting is running.
                if (befcloseact()) {
                    // Navigation needs an end point from the end-address picker. It starts from
                    // curLatitude, which is either the latest accurate fix or the start-picker
                    // result.
                    if (endLatitude != 0 && endLongitude != 0) {
                        ActivityJumpControl.getInstance(activity).gotoNaviShowActivity(curLatitude, curLongitude, endLatitude, endLongitude);
                    } else {
                        showMessage("请选择终点位置");
                    }
                }
                break;
            case R.id.btn_wait_timer:
                startanwaittime();
                break;
            case R.id.btn_end_service:
                // Ending needs no request in flight and waiting stopped, then goes through a
                // confirmation dialog before endorder.
                if (endserviceok) {
                    if (befcloseact()) {
                        Futile.dialogdefault(context, "温馨提示",
                                "确定服务已完成吗？", "确定", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        endorder();
                                    }
                                }, null);
                    }
                } else {
                    showMessage("正在处理请稍后....");
                }

                break;
            default:
                break;
        }
    }

    // FINDVIEW
    private void findview() {
        btn_wait_timer = (TextView) findViewById(R.id.btn_wait_timer);
        btn_wait_timer.setOnClickListener(this);
        findViewById(R.id.btn_end_service).setOnClickListener(this);
        findViewById(R.id.valuation_daohang).setOnClickListener(this);
        valuation_gpstv = (TextView) findViewById(R.id.valuation_gpstv);

        valuation_start_address = (TextView) findViewById(R.id.valuation_start_address);
        valuation_start_address.setOnClickListener(this);
        valuation_end_address = (TextView) findViewById(R.id.valuation_end_address);
        valuation_end_address.setOnClickListener(this);
        valuation_expense = (TextView) findViewById(R.id.valuation_expense);

        valuation_km = (TextView) findViewById(R.id.valuation_km);// 公里

        valuation_wait_time = (TextView) findViewById(R.id.valuation_wait_time);

    }

    // 刷新数据
    private void freshData() {
        // Writes to the per-order log whether the distance has grown past lastkm.
        FileUtils.writefile("公里数" + OrderId, Tag + ">>>刷新订单数据信息(travelForKm > lastkm)：" + (travelForKm > lastkm) + "\n");

        // Runs only when distance grew, so 2.3 km followed by 2.3 km does nothing. A change in
        // waiting time alone does not come through here.
        if (travelForKm > lastkm) {
            lastkm = travelForKm;
            String[] timeparts = waitTime.split(":");
            // Converts the wait text back to seconds, so "01:02:03" gives 3723.
            int waiting_time = (Integer.valueOf(timeparts[0]) * 60 * 60) + (Integer.valueOf(timeparts[1]) * 60)
                    + Integer.valueOf(timeparts[2]);

            DrivingMoney = ViewUtils.getDriverMoney(travelForKm, price);
            String setime = waiting_time + "";
            WaitMoney = ViewUtils.getWaitMoney(setime, price);
            total_money = (WaitMoney + DrivingMoney);
            // 更新本地订单数据
            orderInfo.setWaiting_time(setime);
            orderInfo.setWaiting_charge(WaitMoney + "");
            orderInfo.setDistance(travelForKm + "");
            orderInfo.setDriver_charge(DrivingMoney + "");
            // driver_charge and driving_charge are both set to the same driving amount.
            orderInfo.setDriving_charge(DrivingMoney + "");
            orderInfo.setSubtotal(total_money + "");
            valuation_wait_time.setText(waitTime);

            valuation_km.setText(orderInfo.getDistance());
            valuation_expense.setText(orderInfo.getSubtotal());
            // Uses the satellite count from the latest accurate fix.
            if (satellites < 2) {
                valuation_gpstv.setText("弱");
                valuation_gpstv.setTextColor(getResources().getColor(R.color.read));
            } else {
                valuation_gpstv.setText("正常");
                valuation_gpstv.setTextColor(getResources().getColor(R.color.green));
            }
            try {
                // Any error during the local save is swallowed without a log.
                String ordstr = JSON.toJSONString(orderInfo);

                ShareData.UpdateOrderData(context, OrderId, ordstr);
            } catch (Exception e) {
            }

            // Pushes distance and driving charges upstream. Waiting values go out from the timer
            // and from endorder instead.
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("distance", travelForKm + "");
                map.put("driver_charge", DrivingMoney + "");
                map.put("driving_charge", DrivingMoney + "");
                TelteriaController.updatafreshOrder(OrderId, map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileUtils.writefile("公里数" + OrderId, Tag + ">>>刷新订单数据信息 " + "等待时间  waitTime：" + waitTime + "\n");
            FileUtils.writefile("公里数" + OrderId, Tag + ">>>刷新订单数据信息 " + "公里数  travelForKm：" + travelForKm + "\n");
            FileUtils.writefile("公里数" + OrderId, Tag + ">>>刷新订单数据信息  " + "总费用  totalMoney：" + total_money + "\n");
        }
    }

    // 修改地址后
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (requestCode == 10000) {
                String addr = bundle.getString("title");
                orderInfo.setAddress_label(addr);

                // The picked start point replaces curLatitude and curLongitude until the next
                // accurate fix arrives.
                curLatitude = bundle.getDouble("lat", 0);
                curLongitude = bundle.getDouble("lon", 0);

                valuation_start_address.setText(addr);
            }
            if (requestCode == 10001) {
                String addr = bundle.getString("title");

                orderInfo.setEnd_address(addr);
                endLatitude = bundle.getDouble("lat", 0);
                endLongitude = bundle.getDouble("lon", 0);
                valuation_end_address.setText(bundle.getString("title"));
            }
        }
    }

    // 开始自定义位置
    private void startcustomloc(int requestcode) {
        ActivityJumpControl.getInstance(activity).gotoSearchLocationActivity(requestcode);
    }

    // 开始/结束等待
    private void startanwaittime() {
        String waitingtype = btn_wait_timer.getText().toString();
        if ("结束等待".equals(waitingtype)) {

            btn_wait_timer.setText("开始等待");
            isWait = false;
            mHandler.removeCallbacks(timerunnable);

            writeupfile(Tag + "计价器页面,停止等待");
        } else {
            View.OnClickListener startwaitlistener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    writeupfile(Tag + "计价器页面,开始等待");
                    try {
                        // Marks the wait record active; a successful end later sets it to "over".
                        ShareData.UpdateWait(context, "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btn_wait_timer.setText("结束等待");
                    isWait = true;
                    // post runs the first tick right away, so wtime rises by one as soon as
                    // waiting starts.
                    mHandler.post(timerunnable);
                }
            };
            Futile.dialogdefault(context, "温馨提示", "确定要开始等待吗？", "确定",
                    "取消", startwaitlistener, null);
        }
    }


    // 关闭页面前
    private boolean befcloseact() {
        // Returns false and shows a notice while the button still reads end-waiting, meaning
        // waiting is running.
        boolean isok = true;
        String waitingtype = btn_wait_timer.getText().toString();
        if ("结束等待".equals(waitingtype)) {
            Futile.dialogdefault(context, "温馨提示", "您还没有结束等待...", "知道了", "",
                    null, null);
            isok = false;
        }
        return isok;
    }


    // 设公里
    private void setKm() {
        // Needs a non-empty order id and non-zero current coordinates. With no previous point, the
        // fix only becomes the segment start and adds no distance.
        if (OrderId != null && !OrderId.equals("")) {
            if (curLatitude != 0 && curLongitude != 0) {
                if ((lastLatitude != 0 && lastLongitude != 0)) {
                    filter();
                } else {
                    lastLatitude = curLatitude;
                    lastLongitude = curLongitude;
                }
            }
        }
    }

    /**
     * Reads the route saved under "route" plus the order id. A stored value of "-1", a parse
     * failure or an element that is not a JSON object gives an empty list.
     */
    private JSONArray getRoute() {
        HashMap<String, String> map = AnnouncementService.getSP(this, "route" + OrderId, new String[]{"route"});
        JSONArray array;

        if (map.get("route").equals("-1")) {
            array = new JSONArray();
        } else {
            try {
                JSONArray jsonArray = JSONArray.parseArray(map.get("route"));
                array = new JSONArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    array.add(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                array = new JSONArray();
            }

        }
        return array;
    }


    /**
     * Validates the segment from the last point to the current fix and, when it is accepted,
     * accumulates it. A zero distance leaves every value unchanged, so the elapsed time keeps
     * growing until the fix moves.
     */
    private void filter() {
        // AMap straight-line distance in meters, rounded to three decimals through df.
        double distance = Double.valueOf(df.format(AMapUtils.calculateLineDistance(
                new LatLng(lastLatitude, lastLongitude),
                new LatLng(curLatitude, curLongitude)
        )));
        updateTimeStamp(); // 更新时间戳
        FileUtils.writefile("公里数" + OrderId, Tag + time + "--" + lastLatitude + "," + lastLongitude + ">>" + curLatitude + "," + curLongitude + "本次计算：" + distance + "\n");

        FileUtils.writefile("公里数" + OrderId, time + " 当前时间:" + System.currentTimeMillis() + ";"
                + " 上次更新时间:" + Futile.getValue(context, "lastSaveKmTime")
                + "是否等待:" + (isWait ? "是" : "否") + "; \n" + "当前坐标:" + curLatitude
                + "," + curLongitude + "; " + "上次坐标:" + lastLatitude + "," + lastLongitude + "\n"
                + "本次计算距离:" + df.format(distance) + "; " + "当前行驶公里数:" + travelForKm + "\n");

        FileUtils.writefile("轨迹" + OrderId, curLatitude + "," + curLongitude + getwritecharse());
        if (distance != 0) {

            // During waiting the segment is not added to travelForM, but the point is still saved
            // and becomes the new segment start.
            if (choiceData(distance, timeDifference)) {
                // 当前点合法
                if (!isWait) {
                    travelForM += distance;
                }
                // Rounds half-up through a string BigDecimal, so 2349 m gives 2.3 km and 2350 m
                // gives 2.4 km.
                travelForKm = new BigDecimal(travelForM / 1000 + "").setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                freshData();
                savepoint(distance);
                FileUtils.writefile("公里数" + OrderId, Tag + "---" + "本次计算合法; 时间差：" + timeDifference + "," + "当前行驶距离：" + travelForM + "\n");
            } else {
                // 当前点不合法
                /**
                 * 用倒数第二个点计算距离，判断是否合法 合法：移除最后一个点，用新的距离替换最后一个距离
                 **/
                if (routeList.size() > 2) {
                    // The current segment failed, so the code retries from the second-to-last
                    // point. This tests whether the last saved point was the bad one.
                    FileUtils.writefile("公里数" + OrderId, Tag + "???" + "本次计算不合法; 时间差：" + timeDifference + "\n");
                    JSONObject obj = (JSONObject) routeList.get(routeList.size() - 2);
                    // That point's own elapsed seconds are added to the current gap, so the time
                    // matches the longer span.
                    int longTimeSecond = ((JSONObject) routeList.get(routeList.size() - 1)).getInteger("second");
                    double otherDistance = Double.valueOf(df.format(AMapUtils.calculateLineDistance(
                            new LatLng(obj.getDouble("lat"), obj.getDouble("lng")),
                            new LatLng(curLatitude, curLongitude)
                    )));
                    // For example, a gap of 3 s plus 3 s allows up to 204 m, so a 150 m jump from
                    // the earlier point is accepted.
                    if (choiceData(otherDistance, (timeDifference + longTimeSecond))) {
                        double lastTimeDistance = ((JSONObject) routeList
                                .get(routeList.size() - 1)).getDouble("distance"); // 最后一个点的距离
                        // The last point's segment is swapped for the new one, so a drifted point
                        // leaves no distance behind.
                        if (!isWait) {
                            travelForM = travelForM - lastTimeDistance; // 减去最后一个点的距离
                            travelForM = travelForM + otherDistance; // 累加到总距离
                        }
                        travelForKm = new BigDecimal(travelForM / 1000 + "").setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        freshData();
                        // Removing the point before savepoint makes the current fix follow the
                        // second-to-last point in the route.
                        removeLastPoint(); // 移除最后一个点
                        savepoint(otherDistance); // 保存路线，并以当前点为上一点
                        FileUtils.writefile("new公里数" + OrderId, "上一点不合法已移除,本次计算保留，当前行驶距离：" + travelForM + " \n");
                        LogUtil.showDLog("travel", "上一点不合法已移除,本次计算保留，当前行驶距离：" + travelForM + " \n");
                    } else {
                        FileUtils.writefile("公里数" + OrderId, Tag + "!!!当前点不合法 \n");
                    }
                } else {
                    // This branch covers two or fewer stored points. The fix becomes the new start
                    // with no distance and no saved point.
                    FileUtils.writefile("公里数" + OrderId, Tag + "!!!" + "routeList.size() < 2 \n");
                    lastLocationTime = nowTime;
                    lastLatitude = curLatitude;
                    lastLongitude = curLongitude;
                }
            }
        }
    }

    /**
     * 正常情况下保存一个点
     */
    private void savepoint(double distance) {
        // The reference time is moved first so that savePoint records the current fix time as
        // time_of_long.
        lastLocationTime = nowTime;
        lastLatitude = curLatitude;
        lastLongitude = curLongitude;
        savePoint(distance, timeDifference);
        storage();
    }

    /**
     * ########筛选无漂移的数据#######
     * 两点直线距离不超过2米时，上次定位时间戳更新为当前时间戳，返回false
     * <p>
     * 距离达到每秒34米以上计入漂移数据，返回false
     */
    private boolean choiceData(double distance, int second) {
        // Rejects segments of 2 m or less and also resets the reference time, so a standing car
        // does not build up a long gap. It also rejects speeds of 34 m/s or more. With 3 s, 101.5
        // m passes and 102 m fails. With 0 s, any segment over 2 m fails.
        boolean status = true;
        if (distance <= 2) {
            lastLocationTime = nowTime;
            status = false;
        }
        if (distance >= (second * 34)) {
            status = false;
        }
        return status;
    }

    /**
     * 保存一个数据点到路线list
     */
    private void savePoint(double distance, int second) {
        // Values are stored as strings. getDouble, getLong and getInteger convert them back when
        // the route is read.
        JSONObject obj = new JSONObject();
        obj.put("second", "" + second);
        obj.put("lat", "" + curLatitude);
        obj.put("lng", "" + curLongitude);
        obj.put("distance", "" + distance);
        obj.put("time_of_long", "" + lastLocationTime);
        routeList.add(obj);
        storage();
    }

    /**
     * 移除上一个数据
     */
    private void removeLastPoint() {
        // Called only after the size check in filter has found more than two points.
        routeList.remove(routeList.size() - 1);
    }


    // 存储路径
    private void storage() {
        // The whole route is serialized again on each save, so the stored text grows with the
        // trip.
        HashMap<String, String> travel = new HashMap<>();
        travel.put("route", routeList.toString());
        AnnouncementService.setSP(this, "route" + OrderId, travel);
    }


    // 手机系统供应商、版本、流量等情况
    private String getwritecharse() {
        // Builds the comma-separated device diagnostics appended to each track log line.
        String s = ("," + getNowTime() // 时间
                + "," + getModel() // 手机型号
                + "," + getSystemVersion() // 手机系统版本
                + "," + getWifistatus() //wifi状态
                + "," + getGpsStatus() //GPS状态
                + "," + getBackgroundRuning() // 程序是否后台运行
                + "," + NetworkUtil.getCurrentNetworkType(context) //网络状态
                + "," + NetworkUtil.getProvider(context) // 运营商
                + "," + (isWait ? "是" : "否") + ";" + "\n"); // 是否等待
        return s;
    }


    private String getModel() {
        // 手机型号
        return Build.MODEL; //手机型号
    }

    public String getSystemVersion() {
        // 手机系统版本
        return Build.VERSION.RELEASE;
    }

    // 当前时间
    private String getNowTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    // 当前wifi状态
    private String getWifistatus() {
        // Returns an empty string when no WifiManager is available, and reports any unlisted state
        // as off.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifistatus = "";
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                wifistatus = "WIFI正在关闭";
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                wifistatus = "关闭";
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                wifistatus = "WIFI网卡正在打开";
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                wifistatus = "开启";
            } else {
                wifistatus = "关闭";
            }
        }
        return wifistatus;
    }

    // 程序是否后台运行
    private String getBackgroundRuning() {
        String isBackgroundRuning;
        // Checks a fixed package name rather than this app's own context package.
        if (Futile.appIsBackgroundRunning(context, "com.daijia.drivers")) {
            isBackgroundRuning = "是";
        } else {
            isBackgroundRuning = "否";
        }
        return isBackgroundRuning;
    }


    // 获取GPS状态
    private String getGpsStatus() {
        String gpsstatus;
        // Reads the shared Constants.inUseSatellite, not the satellites field this screen shows.
        if (Constants.inUseSatellite < 1) {
            gpsstatus = "弱";
        } else {
            gpsstatus = "正常";
        }
        return gpsstatus;
    }



    /**
     * Set by updateTimeStamp at each filter call and used only in the log lines.
     */
    private String time;// 时间戳

    // 获取时间戳
    private void updateTimeStamp() {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = format.format(date);
    }

    // 结束服务
    private void endorder() {
        // Needs network and at least one fix. It then finalizes charges, saves the order and posts
        // the end request; the button is re-enabled only on failure.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            if (gdlocation == null) {// no location callback has come yet
                showMessage("定位中，稍后再试...");
                return;
            }
            endserviceok = false;
            addr = gdlocation.getPoiName();
            String[] timeparts = waitTime.split(":");
            int waiting_time = (Integer.valueOf(timeparts[0]) * 60 * 60) + (Integer.valueOf(timeparts[1]) * 60)
                    + Integer.valueOf(timeparts[2]);
            String setime = waiting_time + "";
            // Charges can only rise here. If WaitMoney is 20 and the recomputed value is 25, it
            // becomes 25; a recomputed 15 keeps 20.
            if (WaitMoney != ViewUtils.getWaitMoney(setime, price)) {
                if (WaitMoney < ViewUtils.getWaitMoney(setime, price))
                    WaitMoney = ViewUtils.getWaitMoney(setime, price);
            }
            if (DrivingMoney != ViewUtils.getDriverMoney(travelForKm, price)) {
                if (DrivingMoney < ViewUtils.getDriverMoney(travelForKm, price))
                    DrivingMoney = ViewUtils.getDriverMoney(travelForKm, price);
            }
            total_money = (WaitMoney + DrivingMoney);
            // 更新本地订单数据
            orderInfo.setWaiting_time(wtime+ "");
            orderInfo.setWaiting_charge(WaitMoney + "");
            orderInfo.setDistance(travelForKm + "");
            orderInfo.setDriver_charge(DrivingMoney + "");
            orderInfo.setDriving_charge(DrivingMoney + "");
            orderInfo.setSubtotal(total_money + "");

            try {
                String ordstr = JSON.toJSONString(orderInfo);
                ShareData.UpdateOrderData(context, OrderId, ordstr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("order_id", OrderId);
            params.addFormDataPart("distance", travelForKm + "");
            params.addFormDataPart("subtotal", total_money + "");
            params.addFormDataPart("driving_charge", DrivingMoney + "");
            params.addFormDataPart("waiting_time", waitTime);
            params.addFormDataPart("waiting_charge", WaitMoney + "");
            // The end address sent is the POI name of the latest fix, not the end-picker label.
            params.addFormDataPart("end_address", addr );
            params.addFormDataPart("end_latitude", gdlocation.getLatitude() + "");
            params.addFormDataPart("end_longitude", gdlocation.getLongitude() + "");
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://admin.driver-service.example/orders/endOrder", params,
                    new BaseHttpRequestCallback<String>() {
                        @Override
                        public void onStart() {
                            showloading();
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {
                            try {
                                org.json.JSONObject obj = new org.json.JSONObject(jsonresult);
                                LogUtil.showELog(Tag, "结束服务" + obj.toString());
                                // Only a result of "1" counts as success. Any other value shows
                                // the server's msg and re-enables ending.
                                if (obj.getString("result").equals("1")) {
                                    stopLocation();
                                    try {
                                        ShareData.UpdateIs_offline(context, "3");
                                        ShareData.UpdateWait(context, "over");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (orderInfo != null) {
                                        orderInfo.setEnd_address(addr);
                                        try {
                                            String ordstr = JSON.toJSONString(orderInfo);
                                            ShareData.UpdateOrderData(context, OrderId,
                                                    ordstr);
                                            ShareData.DeleteOrdercurrent(context);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Voucherslist = JSON.parseArray(obj.getJSONArray(
                                            "vouchers").toString(), Vouchers.class);

                                    if (Voucherslist != null
                                            && Voucherslist.size() > 0) {
                                        // Each pass reads index 0, so only the first voucher's
                                        // credit and id are used.
                                        for (int i = 0; i < Voucherslist.size(); i++) {
                                            credit = Voucherslist.get(0).getCredit();
                                            creditid = Voucherslist.get(0).getId();
                                        }
                                    }
                                    writeupfile("计价器页面,结束服务成功");
                                    if (credit.equals("")) {
                                        credit = "0";
                                    }
                                    int ttstotal;
                                    // The amount due is the total minus the credit, floored at
                                    // zero. A total of 80 with credit 100 gives 0, and with credit
                                    // 30 gives 50.
                                    if (Integer.parseInt(credit) > total_money) {
                                        ttstotal = 0;
                                    } else {
                                        ttstotal = total_money - Integer.parseInt(credit);
                                    }

                                    try {

                                        HashMap<String, Object> map = new HashMap<>();
                                        // Waiting is reported in whole minutes, for example 125
                                        // seconds as "2".
                                        String waiting_time = wtime / 60 + "";
                                        map.put("waiting_time", waiting_time);
                                        map.put("waiting_charge", WaitMoney + "");
                                        map.put("distance", travelForKm + "");
                                        map.put("driver_charge", DrivingMoney + "");
                                        map.put("driving_charge", DrivingMoney + "");
                                        TelteriaController.updatafreshOrder(OrderId, map);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    showtts("代驾结束，本次代驾"
                                            + String.format("%.1f", travelForKm)
                                            + "公里，总金额" + total_money + "元，优惠金额"
                                            + credit + "元，应收金额" + ttstotal
                                            + "元，请补全订单相关信息后提交订单。");
                                    // Hands the order id, voucher id and credit to the submission
                                    // screen and closes the meter.
                                    ActivityJumpControl.getInstance(activity).gotoSubmitOrderActivity(OrderId, creditid, credit);
                                    finish();
                                } else {
                                    String message = obj.getString("msg");

                                    showMessage(message);
                                    endserviceok = true;
                                    writeupfile("计价器页面,结束服务失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage(getResources().getString(R.string.jsonerr));
                                endserviceok = true;
                                writeupfile("计价器页面,结束服务失败");
                            }
                        }

                        // On a transport failure the order stays open and ending can be tried
                        // again.
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(R.string.httperr));
                            endserviceok = true;
                            writeupfile("计价器页面,结束服务失败");
                        }

                        @Override
                        public void onFinish() {
                            // Runs after either outcome to hide the loading view shown in onStart.
                            dismissloading();
                        }

                    });
        }
    }


    /**
     * Appends the message to the per-order log file and uploads it tagged with the driver id.
     */
    private void writeupfile(String mess) {
        FileUtils.writefile("公里数" + OrderId, Tag + "---driver_id：" + driver_id + "," + mess + "\n");
        FileUtils.upfile(activity, mess + ",driver," + driver_id);
    }
}
