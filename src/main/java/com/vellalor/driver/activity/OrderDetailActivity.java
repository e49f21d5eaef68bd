/*
 * Shows the driver's current order on a map screen and carries it from arrival to the start of
 * service. onCreate loads the order JSON saved locally under the intent's order_id, fills the
 * views and registers a remote order listener. The map's location source feeds onLocationChanged,
 * whose first good fix draws a pulsing accuracy circle, the customer marker and a driving route to
 * the customer. While isWait is set, a Handler runnable counts waiting seconds in wtime and syncs
 * them to the remote order and local store once a minute. Starting service posts to the server and
 * hands over to the valuation screen, while a remote status of "4" closes the order as cancelled;
 * each of these exits calls closeact first, and befcloseact blocks leaving while waiting runs.
 */
package com.vellalor.driver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.entity.Price;
import com.vellalor.driver.geomap.DrivingRouteOverLay;
import com.vellalor.driver.geomap.ToastUtil;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.MyApplication;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 订单详单
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,LocationSource,
        AMapLocationListener, RouteSearch.OnRouteSearchListener{
    private String Tag = "OrderDetailActivity";
    private MapView mapView;

    private ImageView iv_right;
    private TextView tv_daohang;
    private TextView btn_waiting_start;
    private LatLonPoint mStartPoint;
    /**
     * Number of taps on the arrow; the rotation is set to 180*count degrees, so odd taps turn the
     * arrow over and even taps turn it back.
     */
    private int count = 1;
    private AMap aMap;
    //地图
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    //路径规划线路

    private RouteSearch mRouteSearch;
    private DriveRouteResult mDriveRouteResult;
    /**
     * The only route type searchRouteResult builds a query for.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    private ProgressDialog progDialog = null;// 搜索时进度条
    //小蓝点
    private Circle mCircle;// 代表精度范围的圆
    /**
     * Both colours have alpha 0, so the SDK's own accuracy circle is invisible and only the circle
     * added by addLocationMarker shows.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    /**
     * Set by the first successful fix, so the circle, the customer marker and the route search
     * happen once per screen, not on every update.
     */
    private boolean initStatus = false;
    private circleTask mTimerTask;
    /**
     * One Timer per activity; onDestroy cancels it, after which it can schedule nothing more,
     * which ends the circle animation.
     */
    private Timer mTimer = new Timer();//为了实现圆动画
    /**
     * Uptime at which the current pulse began; circleTask resets it to restart the pulse.
     */
    private long start;
    private final Interpolator interpolator1 = new LinearInterpolator();


    /**
     * Latest fix, refreshed on every successful update; circleTask re-centres the circle on it
     * each tick.
     */
    private LatLng nowLatLng;
    /**
     * Location held by the application object; startorder builds the pick-up address and
     * coordinates from it, and the cancel path reports it as the driver's position.
     */
    private AMapLocation gdlocation;


    /**
     * Customer position; it stays null when the order has no non-zero coordinates, which makes
     * route search and navigation show a notice instead.
     */
    private LatLonPoint mEndPoint = null;
    private TextView tv_client_phone;
    /**
     * Customer phone; an empty value makes the call button show a notice instead of opening the
     * dialer.
     */
    private String customermob = "";
    private String order_id = "";
    private TextView tv_timer;
    private TextView tv_num;
    private TextView tv_order_num;
    /**
     * Waiting seconds, seeded from the order's waiting_time and raised by one on each timerunnable
     * run.
     */
    private int wtime;
    /**
     * True only while waiting runs; timerunnable queues its next run only while this is set.
     */
    public boolean isWait;
    /**
     * wtime formatted by TimeUtils.FormatTime; the handler copies this field, not the message
     * object, into tv_timer.
     */
    private String waitTime;
    /**
     * Cleared on the first start of waiting, so start_on_site_waiting is posted at most once per
     * screen.
     */
    private boolean isfirstwait = true;

    private OrderInfo orderInfo;
    private String driver_id;
    /**
     * Raw order JSON from ShareData; the value "no" means there is no current order.
     */
    private String curentOrder;

    /**
     * Reference returned when the listener is registered; closeact needs it to detach the listener
     * and then nulls it.
     */
    private Telteria order_current = null;
    /**
     * Last non-empty status seen on the remote order; "4" triggers the cancellation path.
     */
    private String status = "";








    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops circleTask from touching the map before the MapView is
        // destroyed; the MapView needs its own onDestroy forwarded from the activity.
        mTimer.cancel();
        mapView.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail_activity);
        driver_id = Futile.getValue(context,"driver_id");
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // init sets up the map, location source and route search before the order is read;
        // mEndPoint is filled in further down.
        init();
        if (getIntent() != null) {
            try {
                curentOrder = ShareData.QueryOrderData(context,getIntent().getStringExtra("order_id"));
                // Marks the driver's local offline state as "1" while this screen holds an order;
                // startorder moves it to "2" and cancellation back to "0".
                ShareData.UpdateIs_offline(context,"1");
                LogUtil.showDLog(Tag,"获取到的当前订单数据："+curentOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The store returns "no" when no order is saved, so the screen shows a notice and closes.
        if(!curentOrder.equals("no")){
            gdlocation = ((MyApplication) getApplication()).getApplocation();
            findview();
            orderInfo = JSON.parseObject(curentOrder,OrderInfo.class);
            waitTime = orderInfo.getWaiting_time();
            // waiting_time is stored as text holding whole seconds; it is parsed into the counter
            // the waiting timer continues from.
            wtime = Integer.parseInt(waitTime);
            waitTime = TimeUtils.FormatTime(wtime);

            tv_daohang = (TextView) findViewById(R.id.tv_daohang);
            // Both coordinates must be present and non-zero; otherwise navigation is hidden and
            // mEndPoint stays null.
            if (orderInfo.getCustomer_latitude() != null && orderInfo.getCustomer_longitude() != null && orderInfo.getCustomer_latitude()!=0 && orderInfo.getCustomer_longitude()!=0) {
                tv_daohang.setVisibility(View.VISIBLE);
                mEndPoint = orderInfo.getCustomerPoint();
            } else {
                tv_daohang.setVisibility(View.GONE);
            }
            initiv_right();
            //初始化订单数据
            fillUI();
        }else{
            showMessage("您没有当前订单...");
            finish();
        }


    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // getMap is fetched once; setUpMap registers this activity as the location source and
        // enables the location layer, which is what leads the map to call activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        // Results come back asynchronously through onDriveRouteSearched on this activity.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        // 自定义系统定位蓝点
        setupLocationStyle();
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        // 精度范围圆形的边框颜色、边框宽度和填充颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
    }


    /**
     * 显示自定义用户定位蓝点并定时刷新定位结果
     */
    private void addLocationMarker(AMapLocation aMapLocation) {
        // Called once, from the first fix; the circle it adds is afterwards moved and resized by
        // circleTask, never added again.
        mapView.clearAnimation();
        LatLng mylocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        float accuracy = aMapLocation.getAccuracy();
        // 添加定位精度圆
        mCircle = aMap.addCircle(new CircleOptions().center(mylocation)
                .fillColor(Color.argb(50, 29, 212, 218))
                .radius(accuracy).strokeColor(Color.argb(50, 29, 212, 218))
                .strokeWidth(0));
        // Centre and radius start at the fix and its accuracy in metres; Scalecircle then animates
        // from twice that radius.
        mCircle.setCenter(mylocation);
        mCircle.setRadius(accuracy);
        Scalecircle(mCircle);
    }

    /**
     * 添加目标位置的marker
     */
    private void initMarker(LatLng latLng) {
        // Decodes the marker bitmap from resources on each call; it is called once per screen, for
        // the customer position.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.user_loc_ico, null)))
                .position(latLng)
                .draggable(false);
        aMap.addMarker(markerOption);
    }

    public void Scalecircle(Circle circle) {
        // Stores the pulse start in the shared field, then runs a circleTask at once and every 30
        // ms after, with a 200 ms time unit.
        start = SystemClock.uptimeMillis();
        mTimerTask = new circleTask(circle, 200);
        mTimer.schedule(mTimerTask, 0, 30);
    }

    /**
     * Grows the circle linearly from twice to about sixteen times the first accuracy radius, then
     * restarts. With r = 10 m and duration 200 ms, 1000 ms after start input is 5 and the radius
     * is 70 m; once input passes 14 (about 2800 ms) start is reset and the radius drops back near
     * 20 m.
     */
    private class circleTask extends TimerTask {
        private Circle circle;
        /**
         * Base radius captured once at construction, so growth is always measured from the first
         * radius and never compounds on an enlarged one.
         */
        private double r;
        private long duration = 200;

        public circleTask(Circle circle, long rate) {
            this.circle = circle;
            r = circle.getRadius();
            // A non-positive rate keeps the 200 ms default.
            if (rate > 0) {
                duration = rate;
            }
        }

        @Override
        public void run() {
            // Runs on the Timer thread every 30 ms; any exception from the map objects is printed
            // and the next tick tries again.
            try {
                // Re-centres on the latest fix each tick so the circle follows the driver.
                mCircle.setCenter(nowLatLng);     //设置中心点为你的中心点
                long elapsed = SystemClock.uptimeMillis() - start;// 距动画开始的毫秒数
                float input = (float) elapsed / duration;
                // The linear interpolator returns its input unchanged, so t equals elapsed divided
                // by duration.
                float t = interpolator1.getInterpolation(input);
                double r1 = r * (2 + t);
                circle.setRadius(r1);
                if (input > 14) {
                    start = SystemClock.uptimeMillis();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored while the map has deactivated the source, since mListener is null
        // then.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Zoom level 14 is reapplied on every good fix.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                nowLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!initStatus) {
                    initStatus = true;
                    //自定义用户定位蓝点
                    addLocationMarker(amapLocation);
                    if (mEndPoint != null) {
                        initMarker(new LatLng(mEndPoint.getLatitude(),mEndPoint.getLongitude()));
                    }
                    //在终点有值得情况下，是否是第一次进入界面，如果是，进行驾车规划绘制
                    mStartPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // The first fix becomes the route start; later fixes do not repeat the search,
                    // and navigation also starts from this first point.
                    searchRouteResult(ROUTE_TYPE_DRIVE, 0);

                }

            } else {
                // Non-zero error codes are only logged, so the map keeps the last good position.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtil.showDLog("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built once per activation; deactivate destroys and nulls it, so a later
        // activate builds a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 开始进行路线搜索
     *
     * @param routeType 路线计算方式
     * @param mode      驾车模式
     */
    public void searchRouteResult(int routeType, int mode) {
        // Each missing point gives its own notice and no query; only with both points set does the
        // dialog open and the asynchronous drive query run.
        if (mStartPoint == null) {
            showMessage("定位中，稍后再试...");
        } else if (mEndPoint == null) {
            showMessage("终点未设置");
        } else {
            showProgressDialog();
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
                // mode is the SDK's drive strategy; the only caller passes 0.
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示起终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The dialog is dismissed first so it closes on every outcome, errors included.
        dissmissProgressDialog();
        // Codes other than success go to ToastUtil.showerror.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first returned path is drawn, with traffic-coloured segments and no
                    // node icons, and zoomToSpan fits the camera to the route.
                    mDriveRouteResult = result;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                            getApplicationContext(), aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else if (result != null && result.getPaths() == null) {
                    showMessage(getResources().getString(R.string.no_result));
                }

            } else {
                // A null result or a null path list shows the no-result text.
                showMessage(getResources().getString(R.string.no_result));
            }
        } else {
            ToastUtil.showerror(this.getApplicationContext(), errorCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // The dialog is created once and reused; each call resets its style and message and shows
        // it again.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }


    @Override
    public void deactivate() {
        // Clearing mListener makes onLocationChanged ignore fixes that still arrive.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while waiting runs; otherwise the timer and remote listener are
        // released before the screen closes.
        if(befcloseact()) {
            closeact();
            finish();
        }

    }

    /**
     * Runs on the looper of the thread that built the activity; what 1 copies waitTime into
     * tv_timer, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_timer.setText(waitTime);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.odetail_back:
                if(befcloseact()){
                    closeact();
                    finish();
                }

                break;
            case R.id.tv_daohang:// 路线规划
                // Navigation starts from the first fix stored in mStartPoint, not from the current
                // position.
                if(befcloseact()) {
                    if (mEndPoint == null) {
                        showMessage("请选择终点位置");
                    } else if (mStartPoint == null) {// set by the first successful location fix
                        showMessage("定位中，稍后再试...");
                    } else {
                        ActivityJumpControl.getInstance(activity).gotoNaviShowActivity(mStartPoint.getLatitude(), mStartPoint.getLongitude(), mEndPoint.getLatitude(), mEndPoint.getLongitude());
                    }
                }
                break;
            case R.id.btnCall:// 打电话
                // ACTION_DIAL only opens the dialer with the number filled in; the driver still
                // places the call.
                if (customermob.equals("")) {
                    showMessage("司机电话为空");
                } else {
                    Futile.dialogdefault(context, "温馨提示", "是否拨打：" + orderInfo.getCustomer_phone(),"确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 用intent启动拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + customermob);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }, null);
                }
                break;
            case R.id.btn_waiting_start:
                startanwaittime();
                break;
            case R.id.btn_service_start:
                if(befcloseact()) {
                    //开始服务
                    Futile.dialogdefault(context, "温馨提示", "确定要开始服务吗?", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no stored location the confirm only refreshes gdlocation from
                            // the application, so the driver has to confirm again to start
                            // service.
                            if (gdlocation == null) {
                                showMessage("定位失败了..请稍后再试..");
                                gdlocation = ((MyApplication)getApplication()).getApplocation();
                            } else {
                                startorder();
                            }
                        }
                    }, null);
                }
                break;
            case R.id.btn_service_end:
                if(befcloseact()) {
                    //取消订单
                    Futile.dialogdefault(context, "温馨提示", "确定要取消订单吗？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel screen receives only the order id.
                            ActivityJumpControl.getInstance(activity).gotoCannelOrderActivity(order_id);
                        }
                    }, null);
                }
                break;
            default:
                break;
        }
    }

    private void findview() {
        findViewById(R.id.odetail_back).setOnClickListener(this);
        // tv_daohang is looked up here and again in onCreate; both lookups return the same view.
        tv_daohang = (TextView) findViewById(R.id.tv_daohang);
        tv_daohang.setOnClickListener(this);
        findViewById(R.id.btnCall).setOnClickListener(this);
        btn_waiting_start = (TextView) findViewById(R.id.btn_waiting_start);
        btn_waiting_start.setOnClickListener(this);
        findViewById(R.id.btn_service_start).setOnClickListener(this);
        findViewById(R.id.btn_service_end).setOnClickListener(this);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);

        tv_client_phone = (TextView) findViewById(R.id.tv_client_phone);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
    }
    private void initiv_right(){
        // Shows the driver count only when how_many_drivers parses to more than one, e.g. "3"
        // shows the icon and 3, while null, "1" or "0" hide both.
        if (orderInfo.getHow_many_drivers()!=null&&Integer.parseInt(orderInfo.getHow_many_drivers()) > 1) {
            int manydriver = Integer.parseInt(orderInfo.getHow_many_drivers());
            iv_right.setVisibility(View.VISIBLE);
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText(manydriver + "");
        } else {
            iv_right.setVisibility(View.GONE);
            tv_num.setVisibility(View.GONE);
        }
    }
    private void fillUI() {
        if (!orderInfo.equals("no")) {
            customermob = orderInfo.getCustomer_phone();
            order_id = orderInfo.getId();
            wtime = Integer.parseInt(orderInfo.getWaiting_time());
            // Registers the remote order listener for this id; the returned reference lets
            // closeact detach it later.
            order_current = TelteriaController.setorderidlistener(order_id,ordercurrent_listener);
            tv_order_num.setText(getResources().getString(R.string.orderdetial_id) + order_id);
            //判断订单备注字段，如果有组员则为组长的号码，否则显示普通客户
            if (orderInfo.getComments()!=null && orderInfo.getComments().contains("组员")) {
                tv_client_phone.setText(getResources().getString(R.string.teamHead_phone) + customermob);
            } else {
                tv_client_phone.setText(getResources().getString(R.string.client_phone) + customermob);
            }
            waitTime = TimeUtils.FormatTime(wtime);
            tv_timer.setText(waitTime);
        }

        // Captured by the arrow's click listener below, which toggles it between shown and hidden.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.order_info_layout);
            /*图标的显示与隐藏*/
        ImageView image = (ImageView) findViewById(R.id.arrow);
        TextView tv_orderSource = (TextView) findViewById(R.id.tv_orderSource);
        tv_orderSource.setText("订单来源：\n" + ViewUtils.convertOrderSource(orderInfo.getSource()));
        TextView tv_curAddress = (TextView) findViewById(R.id.tv_curAddress);
        tv_curAddress.setText("客户地址：\n" + orderInfo.getAddress_label());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    /*给图标加动画*/
                Matrix matrix = new Matrix();
                /*锁定ImageView控件的大小*/
                ((ImageView) v).setScaleType(ImageView.ScaleType.MATRIX);
                // The rotation is absolute, 180*count degrees about the view centre: count 1 gives
                // 180°, count 2 gives 360°, which looks the same as the start.
                matrix.postRotate((180 * count), v.getWidth() / 2,
                        v.getHeight() / 2);
                ((ImageView) v).setImageMatrix(matrix);
                    /*切换订单信息的显示和隐藏*/
                if (linearLayout.getVisibility() == View.GONE) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
                count++;
            }
        });
    }

    private void startorder() {
        // 检测是否有网络
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            // The form fields identify order, driver, app and company; the server answers JSON
            // whose result "1" means service has started.
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("order_id", order_id);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://adminv3.example/orders/start_order", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject  obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag,"开始服务>>>>"+obj.toString());
                        // Any other result shows the server's msg; parse errors, including a
                        // missing field, fall through to the jsonerr notice.
                        if(obj.getString("result").equals("1")){
                            FileUtils.upfile(activity,"订单详情,开始服务接口调用成功,driver,"+driver_id);
                            //开始服务调用成功，更新司机状态
                            ShareData.UpdateIs_offline(context,"2");
                            // Mirrors the offline state "2" on the remote driver record.
                            TelteriaController.updatastatusandisoffline(driver_id,"2");
                            String priceobj = obj.getString("price");
                            Price price = JSON.parseObject(priceobj,Price.class);
                            // The pick-up address is rebuilt from the driver's location, street
                            // then number with no separator, e.g. street "Main Rd" and number "12"
                            // give "Main Rd12"; both empty leave an empty label.
                            String addr = "";
                            // A location may have no street or number.
                            if(!TextUtils.isEmpty(gdlocation.getStreet())){
                                addr+=gdlocation.getStreet();
                            }
                            if(!TextUtils.isEmpty(gdlocation.getStreetNum())){
                                addr +=gdlocation.getStreetNum();
                            }
                            orderInfo.setAddress_label(addr);
                            orderInfo.setEnd_address("待定");
                            // Customer coordinates become the driver's location at service start,
                            // and the end address is left as not yet known.
                            orderInfo.setCustomer_latitude(gdlocation.getLatitude());
                            orderInfo.setCustomer_longitude(gdlocation.getLongitude());
                            // Both charges start at the basic charge from the price object, and
                            // waiting_time saves the seconds counted so far.
                            orderInfo.setDriver_charge(price.getBasic_charge());
                            orderInfo.setDriving_charge(price.getBasic_charge());
                            orderInfo.setWaiting_time(""+wtime);
                            // The updated order replaces the stored JSON, so the next screen reads
                            // these values.
                            String ordstr = JSON.toJSONString(orderInfo);
                            ShareData.UpdateOrderData(context,order_id,ordstr);
                            Map<String,Object> children = new HashMap<>();
                            children.put("driver_charge",price.getBasic_charge());
                            TelteriaController.updatafreshOrder(orderInfo.getId(),children);
                            showtts("欢迎使用安心代驾，代驾开始，当前时间，起步价"+price.getBasic_charge()+"元，含"+price.getBasic_distance()+"公里，里程超过部分每"+price.getUnit_distance_out_of_basic()+"公里"+price.getUnit_price_out_of_basic()+"元。");
                            // The valuation screen receives the price JSON exactly as the server
                            // returned it.
                            ActivityJumpControl.getInstance(activity).gotoValuationActivity(order_id,priceobj);
                            closeact();
                            finish();
                        }else{
                            String message = obj.getString("msg");
                            showMessage(message);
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


    //开始订单计时
    private Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one second, and the label text is recomputed every time.
            wtime++;
            waitTime = TimeUtils.FormatTime(wtime);
            // Remote and local copies of waiting_time are written once a minute, at seconds 1, 61,
            // 121 and so on, so a saved value can trail the shown time by up to 59 seconds.
            if(wtime%60==1||wtime==1){
                Message msg2 = Message.obtain(mHandler, 2);
                msg2.sendToTarget();
                try {
                    Map<String,Object> children = new HashMap<>();
                    children.put("waiting_time",wtime);
                    TelteriaController.updatafreshOrder(orderInfo.getId(),children);
                    orderInfo.setWaiting_time(wtime+"");
                    String ordstr = JSON.toJSONString(orderInfo);
                    ShareData.UpdateOrderData(context,order_id,ordstr);
                } catch (Exception e) {
                    // Sync errors are printed and the count keeps going.
                    e.printStackTrace();
                }
            }
            Message message = new Message();
            message.obj = waitTime;
            message.what = 1;
            mHandler.sendMessage(message);
            // The next tick is queued only while waiting; ending waiting and closeact also remove
            // any tick already queued.
            if (isWait) {
                mHandler.postDelayed(timerunnable, 1000);
            }
        }

    };

    /*开始服务第一次等待*/
    private void start_on_site_waiting() {
        // Cleared before the request is sent, so a failed post is not retried on a later start of
        // waiting.
        isfirstwait = false;
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("order_id", order_id);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("https://adminv3.example/orders/start_on_site_waiting", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            protected void onSuccess(String jsonresult) {
                // The response is only logged; waiting proceeds whether or not the server accepted
                // it.
                LogUtil.showELog(Tag, "开始等待>>>>" + jsonresult);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 开始或结束等待
     */
    private void startanwaittime() {
        // The button label is the waiting state: "结束等待" is shown while the timer runs.
        String waitingtype = btn_waiting_start.getText().toString();
        if ("结束等待".equals(waitingtype)) {
            //结束等待
            btn_waiting_start.setText("开始等待");
            // Clearing isWait and removing the queued tick stops the count; wtime keeps its value
            // for the next start.
            isWait = false;
            mHandler.removeCallbacks(timerunnable);
            try {
                ShareData.UpdateWait(context,"false");
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileUtils.upfile(activity,Tag+",停止等待,driver,"+driver_id);
        } else {
            Futile.dialogdefault(context, "温馨提示", "确定要开始等待吗？",  "确定", "取消",new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isfirstwait){
                        start_on_site_waiting();
                    }
                    FileUtils.upfile(activity,Tag+",开始等待,driver,"+driver_id);
                    try {
                        ShareData.UpdateWait(context,"true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btn_waiting_start.setText("结束等待");
                    isWait = true;
                    // post runs the first tick at once, so the count rises by one as soon as
                    // waiting starts.
                    mHandler.post(timerunnable);
                }
            }, null);
        }
    }

    private  boolean befcloseact(){
        // Returns false and shows a notice while waiting runs, and every caller then stays on the
        // screen.
        boolean isok = true;
        String waitingtype = btn_waiting_start.getText().toString();
        if ("结束等待".equals(waitingtype)) {
            Futile.dialogdefault(context, "温馨提示", "您还没有结束等待...", "知道了", "", null, null);
            isok = false;
        }
        return isok;
    }

    /**
     * Stops the waiting timer, detaches the order listener once and nulls both references, so a
     * second call does nothing. It is called before every finish so that no more remote changes
     * reach a closed screen and no waiting tick writes to a closed order.
     */
    private void closeact(){
        isWait = false;
        mHandler.removeCallbacks(timerunnable);
        if(order_current!=null&&ordercurrent_listener!=null) {
            order_current.removeEventListener(ordercurrent_listener);
            order_current = null;
            ordercurrent_listener = null;
        }
    }

    /**
     * Receives remote changes to this order until closeact detaches it, which happens when the
     * screen closes, service starts or the order is cancelled.
     */
    private ValueEventListener ordercurrent_listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                // The snapshot value is serialised to JSON and parsed into OrderInfo; snapshots
                // without a non-empty status are ignored.
                String orddstr = JSON.toJSONString(dataSnapshot.getValue());
                OrderInfo info = JSON.parseObject(orddstr,OrderInfo.class);
                if(info!=null&&info.getStatus()!=null&&!"".equals(info.getStatus())){
                    status = info.getStatus();
                    String phone = info.getCustomer_phone();
                    // The notice names the last four characters of the customer phone, or all
                    // of a shorter one.
                    String phon = phone == null ? "" : phone.substring(Math.max(0, phone.length()-4));
                    String mesg = "尾号为"+phon+"的客户订单已取消,请勿前往";
                    // Only status "4" triggers any action; other statuses are just kept in the
                    // status field.
                    if (status.equals("4")) {
                        //订单取消,修改司机状态变成空闲
                        if (gdlocation != null) {
                            // The driver's position is reported only when a location is known; the
                            // driver is then cleared from busy either way.
                            TelteriaController.uponlineLocation(orderInfo.getDriver_id(),gdlocation.getLatitude(),gdlocation.getLongitude());
                        }
                        TelteriaController.removeFromBusy(orderInfo.getDriver_id());
                        showMessage("客户已取消订单");
                        try {
                            ShareData.UpdateIs_offline(context,"0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showtts("您有订单已取消。");
                        // closeact detaches this listener before the dialog, so no further remote
                        // change arrives while it is shown.
                        closeact();
                        Futile.dialogdefault(context,"温馨提示",mesg,"知道了","",new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming clears the driver's current order remotely, resets
                                // status to "0" and stores "no" locally, which onCreate treats as
                                // no current order.
                                String driverid = orderInfo.getDriver_id();
                                TelteriaController.removecurrentorder(driverid);
                                TelteriaController.updatastatusandisoffline(driverid,"0");
                                try {
                                    ShareData.UpdateIs_offline(context,"0");
                                    ShareData.UpdateOrderData(context,orderInfo.getId(),"no");
                                } catch (Exception e) {
                                    LogUtil.showDLog("prompt-OrderDetail",e.getMessage());
                                }
                                finish();
                            }
                        },null);
                    }
                }
            }
        }
        @Override
        public void onCancelled(TelteriaError telteriaError) {}
    };
}
