/*
 * Shows an incoming order to the driver, with an alarm, vibration, a 30-second countdown and a map
 * of the route to the customer, and then either accepts it or passes it to another driver.
 * Everything is driven by the order listener registered in onCreate: its first data triggers
 * InitialUIData, which starts the alarm and countdown and calls init(). Enabling the map's
 * location layer starts location updates, and the first good fix draws the customer marker and
 * requests a driving route. Accepting or refusing both go through remove(), which stops the alarm,
 * countdown, vibration and every listener before the HTTP call.
 */
package com.vellalor.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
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
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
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
import com.vellalor.driver.entity.DriversInfo;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.geomap.BdUtils;
import com.vellalor.driver.geomap.DrivingRouteOverLay;
import com.vellalor.driver.geomap.ToastUtil;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.MyApplication;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.telteria.wildgeo.GeoLocation;
import com.telteria.wildgeo.GeoQuery;
import com.telteria.wildgeo.GeoQueryEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AMap callbacks (location source, location listener, route search, info window and marker
 * click) are all implemented on the activity itself, so the map, the location client and the route
 * search all report back to the fields below.
 */
public class NewOrderActivity extends BaseActivity implements View.OnClickListener,LocationSource, AMapLocationListener,RouteSearch.OnRouteSearchListener,AMap.InfoWindowAdapter,AMap.OnMarkerClickListener{
	/**
	 * Intent extra key under which launchNewOrder passes the order id to onCreate.
	 */
	private static final String TYPE_KEY = "orderid";
	private String Tag="NewOrderActivity";
	private String order_id="";
	private String driver_id="";
	private TextView tv_orderId;
	private TextView tv_overTime;
	private MediaPlayer mediaPlayer; 
	private Handler timehandler=null;
	private final int ROUTE_TYPE_DRIVE = 2;
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	private RouteSearch mRouteSearch;
	private DriveRouteResult mDriveRouteResult;
	private ProgressDialog progDialog=null;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set on the first successful location fix so the accuracy circle, customer marker and route
	 * search run once, not on every later fix.
	 */
	private boolean initStatus=false;
	private AMapLocation gdlocation;
	/**
	 * How_many_drivers comes from the order as a string; as_team_leader is derived from it in
	 * InitialUIData and sent with both the accept and the refuse request.
	 */
	private String How_many_drivers,as_team_leader;
	private String customer_phone,comments,order_type;
	private LatLonPoint cuslatlon;
	private String address,source;
	private Vibrator vibrator;
     private Circle c;
    private circleTask mTimerTask;
    /**
     * Start time of the current pulse of the accuracy circle, read and reset by circleTask on the
     * timer thread.
     */
    private long start;
    private LatLng nowLatLng;
    /**
     * Single timer that drives the pulse animation; onDestroy cancels it, after which it accepts
     * no new tasks.
     */
    private Timer mTimer = new Timer();
    /**
     * Both colours have alpha 0, so the accuracy ring that MyLocationStyle draws is invisible and
     * only the circle added in addLocationMarker shows.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    private final Interpolator interpolator1 = new LinearInterpolator();
    /**
     * Static, so these info window strings are shared by every instance; end_address starts as ""
     * and render uses that to pick its short layout.
     */
    public static String orderFrom,infoWindowAddr,orderDistance,end_address="";
    public static String prediction_distance,prediction_driving_charge;
    View infoWindow=null;
    /**
     * Only when ActivityJumpControl.isActivityExist reports false is a registered instance looked
     * up and finished; the new activity is started in either case, with the order id as an extra.
     */
    public static void launchNewOrder(Activity activity,String orderid){
    	if(!(ActivityJumpControl.isActivityExist(NewOrderActivity.class))){
    	NewOrderActivity neworderact=(NewOrderActivity) ActivityJumpControl.getActivity(NewOrderActivity.class);
		if(neworderact!=null){
			neworderact.finish();
		}}
    	Intent intent =new Intent(activity, NewOrderActivity.class);
    	intent.putExtra(TYPE_KEY,orderid);
		activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 // If the activity was only brought to the front of an existing task, it finishes at once,
    	 // and none of the setup below runs.
    	 if((getIntent().getFlags() &Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
         	finish();
         }else{
         	// These window flags keep the screen on, wake it and show the activity over the lock
         	// screen, so the order can be seen on a sleeping phone.
         	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
    	  setContentView(R.layout.neworder_activity);
    	  try {
			// Writes "1" to the locally stored offline flag; each way out of this screen (accept
			// failure, refusal, customer cancellation) writes "0" back.
			ShareData.UpdateIs_offline(context, "1");
		} catch (Exception  e) {
			e.printStackTrace();
		}
    	  driver_id=Futile.getValue(context, "driver_id");
    	  Intent intent = getIntent();
		  if(intent!=null){
			  order_id = intent.getStringExtra(TYPE_KEY);
		  }
		  gdlocation=((MyApplication) getApplication()).getApplocation();
		  // An empty driver_id skips the removal from the online set, but the status update on the
		  // next line runs either way.
		  if(!driver_id.equals("")){
    		  TelteriaController.removeFromOnline(driver_id);
    	  }
		TelteriaController.updatastatusandisoffline(driver_id,"1");
    	  findview();
    	  // Created here because InitialUIData, which runs later from the order listener, sets its
    	  // data source and starts it.
    	  mediaPlayer = new MediaPlayer();
    	  zhenDong();
    	  // The returned reference is kept so remove() can detach ordercurrent_listener; every
    	  // later step of the screen starts from this listener's data.
    	  order_current =TelteriaController.setorderidlistener(order_id,ordercurrent_listener);
       	 /*获取地图控件引用*/
      	mapView = (MapView) findViewById(R.id.map);
      	/*在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图*/
      	mapView.onCreate(savedInstanceState);
         }
    }
    private void findview(){
    	 tv_orderId=(TextView) findViewById(R.id.tv_orderId);
    	 tv_overTime = (TextView) findViewById(R.id.tV_overTime);
    	 findViewById(R.id.btn_reject).setOnClickListener(this);
    	 findViewById(R.id.btn_refuse).setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// btn_reject starts acceptance and btn_refuse asks for confirmation before refusing.
		switch (v.getId()) {
		case R.id.btn_reject:
			driverids="";
			// When the order comments contain "组长" (team leader), nearby online drivers are looked
			// up first and sent as member ids; otherwise the order is accepted with no members.
			if(comments.contains("组长")){
			  acceptgeoQueryonline=TelteriaController.queryOnlineDrivers(cuslatlon.getLatitude(), cuslatlon.getLongitude(), 5,acceptdriverListener);
			}else{
				acceptOrder("");
			}
			break;
		case R.id.btn_refuse:
			Futile.dialogdefault(context, "温馨提示", "是否拒绝该订单", "是", "否", new View.OnClickListener() {
				 @Override
      			public void onClick(View v) {
					 beforecannelNewOrder();
      		    }
			  },null);
			break;
		}
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The route's end point is set before setUpMap, because enabling the location layer can
		// start fixes, and onLocationChanged reads mEndPoint on the first one.
		mEndPoint=cuslatlon;
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		
	}

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setInfoWindowAdapter(this);
		setupLocationStyle();
		
	}
	/**
	 * 设置自定义定位蓝点
	 */
	private void setupLocationStyle() {
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.mipmap.gps_point));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(STROKE_COLOR);
		//自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(5);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(FILL_COLOR);
		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
	}
	 /**
	  * Adds a circle whose radius is the fix accuracy in metres, then hands it to Scalecircle to
	  * be animated.
	  */
	 private void addLocationMarker(AMapLocation aMapLocation) {
		LatLng mylocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		float accuracy = aMapLocation.getAccuracy(); //精度
        c = aMap.addCircle(new CircleOptions().center(mylocation).fillColor(Color.argb(50, 29,
                212,218)).radius(accuracy).strokeColor(Color.argb(50, 29,
                212,218)).strokeWidth(0));
        c.setCenter(mylocation);
        c.setRadius(accuracy);
        Scalecircle(c);
    }
	 /**
	  * Resets the pulse start and runs circleTask every 30 ms from now on, with a 200 ms step used
	  * as the time unit.
	  */
	 public void Scalecircle(Circle circle){
	    start = SystemClock.uptimeMillis();
	    mTimerTask= new circleTask(circle, 200 );
	    mTimer.schedule(mTimerTask, 0, 30 );
	 }
	 /**
	  * Each run recentres the circle on the latest fix and sets its radius to (2 + t) × r, where r
	  * is the radius when the task was built and t is elapsed ms / 200. The linear interpolator
	  * returns t unchanged. For r = 30: at 0 ms the radius is 60, at 1400 ms it is 270, and after
	  * 2800 ms (input > 14) start resets, so it grows to about 480 and drops back to 60.
	  */
	 private class circleTask extends TimerTask {
	        private Circle circle;
	        private double r;
	        private long duration = 200;
	        public circleTask( Circle circle, long rate ) {
	            this.circle = circle;
	            r = circle.getRadius();
	            if ( rate > 0) {
	                this.duration = rate;
	            }
	        }
	        public void run() {
		   	 try {
		   		// Moves the shared field c rather than the constructor argument; addLocationMarker
		   		// passes c itself, so both refer to the same circle.
		   		c.setCenter(nowLatLng);
	            long elapsed = SystemClock.uptimeMillis() - start;
	            float input = (float) elapsed / duration;
	            float t = interpolator1.getInterpolation(input);
	            double r1 = (2 + t) * r;
	            circle.setRadius(r1);
	            if ( input > 14)
	                start = SystemClock.uptimeMillis();
	        }catch (Throwable e){
	           e.printStackTrace();
	        }
	     }
	 }
	/**
	 * 方法必须重写 定位自己
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Any non-null location is kept as the latest position, even one with an error code,
		// because accept and refuse read gdlocation later.
		if(amapLocation!=null){
			gdlocation=amapLocation;
		}
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				nowLatLng=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				   // One-time setup on the first successful fix. The driver's position becomes the
				   // route start, and a driving route to the customer point is requested.
				   if(!initStatus){
					   initStatus=true;
					   addLocationMarker(amapLocation);
			           initMarker(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()));
					   mStartPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
					   searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
				   }
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				LogUtil.showELog("AmapErr",errText);
			}
		}
	}
	/**
	 * 方法必须重写
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The location client is created once per activation and reports to onLocationChanged in
		// high-accuracy mode; a second activate call only swaps the listener.
		mListener = listener;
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
	 * 方法必须重写
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and clears the field, so the next activate builds a new
		// one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// Without a start point there is nothing to route from; onLocationChanged sets mStartPoint
		// just before calling here.
		if (mStartPoint == null) {
			showMessage("定位中，稍后再试...");
			return;
		}
		if (mEndPoint == null) {
			showMessage("终点未设置");
			return;
		}
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);
		 // Only driving routes are queried; the result arrives asynchronously in
		 // onDriveRouteSearched.
		 if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null,
					null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}
	
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// The dialog is dismissed before the result is checked, so it closes on success and on
		// error alike.
		dissmissProgressDialog();
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
							getApplicationContext(), aMap, drivePath,
							mDriveRouteResult.getStartPos(),
							mDriveRouteResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
					drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
					// Clears any earlier drawing of this overlay before adding the first returned
					// path with traffic colouring.
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					// zoomToSpan fits the whole route, then the camera is moved back to the
					// driver's position at zoom 14, so the final view is centred on the driver.
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gdlocation.getLatitude(),gdlocation.getLongitude()), 14));
				} else if (result != null && result.getPaths() == null) {
					showMessage(getResources().getString(R.string.no_result));
				}

			} else {
				showMessage(getResources().getString(R.string.no_result));
			}
		} else {
			ToastUtil.showerror(getApplicationContext(), errorCode);
		}
		
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
		
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		
	}
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused; each call re-applies its settings and shows it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	/**
	 * Places the customer icon at the given point and opens its info window at once, so the order
	 * details show without a tap.
	 */
	private void initMarker(LatLng latLng) {
		MarkerOptions markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(
						BitmapFactory.decodeResource(getResources(), R.mipmap.icon_user, null)))
						.position(latLng).title("aaaaa")
						.draggable(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		Marker marker=aMap.addMarker(markerOption);
		marker.showInfoWindow();
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// The info window view is inflated once and refilled by render for every marker that asks
		// for it.
		if(infoWindow ==null){
	    	 infoWindow =LayoutInflater.from(this).inflate(R.layout.mapoverlay_order_view, null);
		}
		render(marker,infoWindow);	
		return infoWindow;
	}
	/**
	 * 自定义infoWinow窗口
	 */
	public void render(Marker marker, View view) {
		TextView tvOrderSource=(TextView) view.findViewById(R.id.tv_orderSource);
		TextView tvJuli=(TextView) view.findViewById(R.id.tv_juli);
		TextView tvCurAddress=(TextView) view.findViewById(R.id.tv_curAddress);
		// With no end address the three fields show the customer address, the order source and the
		// distance. Otherwise they show source plus address, then destination, predicted
		// kilometres and predicted charge, then the distance padded with blank lines.
		if(end_address.equals("")){
		tvOrderSource.setText(infoWindowAddr);
		tvJuli.setText(orderFrom);
		tvCurAddress.setText(orderDistance);
		}else{
		tvOrderSource.setText(orderFrom+"\n"+infoWindowAddr);
		tvJuli.setText("终点:"+end_address+"\n预计里程:"+prediction_distance+"公里"+"\n预估费用:"+prediction_driving_charge+"元");
		tvCurAddress.setText(orderDistance+"\n\n\n");
		}
	}
	@Override
	public void onBackPressed() {
    	// Back does not close the screen; it offers the same refusal dialog as the refuse button.
    	Futile.dialogdefault(context, "温馨提示", "是否拒绝该订单", "是", "否", new View.OnClickListener() {
			 @Override
 			public void onClick(View v) {
				 beforecannelNewOrder();
 		    }
		  },null);
		return;
	}
	/**
	 * Countdown tick, posted every 1000 ms from InitialUIData. recLen starts at 30, so the label
	 * shows 29, 28 and so on. Once it falls below 1, the label reads zero seconds, the callbacks
	 * are removed and the order is refused automatically.
	 */
	Runnable runnable=new Runnable(){
	      public void run(){
	    	  if(recLen<1){
	    		  tv_overTime.setText("接受( 0 秒倒计时)");
	    		  if (timehandler != null) {
	    			  timehandler.removeCallbacks(runnable);
			       }
	    		  beforecannelNewOrder();
	    	  }else{
	    		  recLen--;
		    	  tv_overTime.setText(""+recLen);
		    	  if(timehandler!=null) timehandler.postDelayed(this, 1000);
	    	  }
	      }
	 };  
	/**
	 * Runs each time the order data changes without being cancelled, after ordercurrent_listener
	 * has copied the order fields.
	 */
	private void InitialUIData(){
		tv_orderId.setText("订单编号："+order_id);
		try {
			// For a group order, the comments replace the order number in bold red; a null
			// order_type throws here and is caught, leaving the order number shown.
			if(order_type.equals("group"))
			{
				tv_orderId.setText(comments);
				tv_orderId.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_orderId.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "yes" when the order needs more than one driver.
		// How_many_drivers must be a numeric string, or parseInt throws.
		if(Integer.parseInt(How_many_drivers)>1){
			as_team_leader="yes";
		}else{
			as_team_leader="no";
		}
		try {
		// Loops the new-order sound on the ring stream until remove() stops it; any failure to
		// load or start it is swallowed, and the screen carries on silently.
		mediaPlayer.setLooping(true);
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.new_order);
		mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
		afd.close();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		mediaPlayer.prepare();
		mediaPlayer.start();
		}catch (Exception e) {
		}
		// The null check keeps later data changes from starting a second countdown.
		if(timehandler==null){
	    timehandler=new Handler();
		timehandler.postDelayed(runnable, 1000);
		}
		if(source.equals("0")){
			orderFrom="订单来源：客服";
			}else if(source.equals("1")){
			orderFrom="订单来源：安卓";
			}else if(source.equals("2")){
			orderFrom="订单来源：苹果";	
			}else if(source.equals("3")){
			orderFrom="订单来源：微信";	
			}else if(source.equals("4")){
			orderFrom="订单来源：司机生成";	
			}
		// Addresses longer than 10 characters are cut to the first 8 plus "...", so a 12-character
		// address shows 8 characters; one of exactly 10 stays whole.
		infoWindowAddr="客户位置："+(address.length()>10?(address.substring(0, 8)+"..."):address);
		double distance = AMapUtils.calculateLineDistance(new LatLng(gdlocation.getLatitude(), gdlocation.getLongitude())
		,new LatLng(cuslatlon.getLatitude(), cuslatlon.getLongitude()));
		// calculateLineDistance gives straight-line metres, so 2340 m becomes "2.3" km.
		String lac = String.format("%.1f", distance/1000);
		orderDistance="[距离："+lac+"KM]";
	    init();	
		}
	/**
	 * Countdown length in seconds.
	 */
	private int recLen=30;
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the circle animation before the map it draws on is destroyed.
		mTimer.cancel();
		if(mapView!=null){
			mapView.onDestroy();
		}
		// remove() is safe to repeat because it nulls what it releases, so a second call after
		// accept or refuse does nothing.
		remove();
		onDestroyObject();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	private void onDestroyObject(){
		tv_orderId=null;
		tv_overTime=null;
	    mediaPlayer=null;
    	timehandler=null;
	}
	private void zhenDong(){
    	vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    	// With Android's pattern format this waits 800 ms, vibrates 50 ms, then repeats from index
    	// 2: a 0 ms pause and 3000 ms of vibration, until remove() cancels it.
    	long [] pattern = {800,50,0,3000};   // 停止 开启 停止 开启
        vibrator.vibrate(pattern, 2);	
    	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default handling.
		return false;
	}
	private Telteria order_current=null;
	private String status = "";
	/**
	 * Receives every change to the order record. A status of "4" ends the screen as cancelled; any
	 * other status refreshes the fields and the display.
	 */
	private ValueEventListener ordercurrent_listener= new ValueEventListener(){
    @Override
    public void onCancelled(TelteriaError error) {
    	
  }
    @Override
    public void onDataChange(DataSnapshot snapshot) {
    	// The snapshot value is turned into JSON and back into OrderInfo, so its field names must
    	// match the record's keys.
    	if(snapshot!=null && snapshot.getValue()!=null ){
    		String orddata=JSON.toJSONString(snapshot.getValue());
    		OrderInfo info= JSON.parseObject(orddata,OrderInfo.class);
    		status=info.getStatus();
    		LogUtil.showDLog(Tag,"Status>>>>"+status+">>>>"+orddata);
    		String mesg="";
    		String phon="";
    		String phone=info.getCustomer_phone();
    		// The message uses the last four digits of the customer phone, or all of a shorter one.
    		phon = phone == null ? "" : phone.substring(Math.max(0, phone.length()-4));
    		mesg = "尾号为"+phon+"的客户订单已取消,请勿前往";
    		// On cancellation the alarm and listeners stop at once, but the driver is returned to
    		// available and the screen closes only after the dialog is confirmed.
    		if(status.equals("4")){
    			showtts("您有订单已取消。");
    			remove();
				showMessage("客户已取消订单");  
    			try {
       			ShareData.UpdateIs_offline(context, "0");
		}catch (Exception e) {
			e.printStackTrace();
		}
    			Futile.dialogdefault(context, "温馨提示", mesg, "知道了","",
      				new View.OnClickListener() {
                      public void onClick(View v) {
                		  // Clears the driver's current order, writes status "0" and offline flag
                		  // "0", and re-registers the driver's location as online before closing.
                		  TelteriaController.removecurrentorder(driver_id);
                   	      TelteriaController.updatastatusandisoffline(driver_id,"0");
                	      try {
                      			ShareData.UpdateIs_offline(context, "0");
                     	}catch (Exception e) {
                    			e.printStackTrace();
                    	}
                	      updateDriverOnline();
                		  NewOrderActivity.this.finish();
                       } }, null);
    		}else{
    		// These fields feed InitialUIData, the route target, the info window and both HTTP
    		// requests; reject_driver_id drives the exclusion in both driver searches.
    		How_many_drivers=info.getHow_many_drivers();
    		customer_phone=info.getCustomer_phone();
    		cuslatlon=info.getCustomerPoint();
    		source=info.getSource();
    		order_type=info.getOrder_type();
    		comments=info.getComments();
    		address=info.getAddress_label();
    		reject_driver_id=info.getReject_driver_id();
    		end_address=info.getEnd_address();
    		prediction_distance=info.getPrediction_distance();
    		prediction_driving_charge=info.getPrediction_driving_charge();
    		InitialUIData();
    		}
    	}
     }};
	private String reject_driver_id="";
	private Map<String, GeoLocation> mapGeo = new HashMap<String, GeoLocation>();
	private Map<String, GeoLocation> mapGeo_sort = new HashMap<>();
	private List<String> listDriverId = new ArrayList<>();
	private GeoQuery geoQueryonline=null;
	public void beforecannelNewOrder(){
		// Refusal first searches for online drivers within a radius of 5 around the customer; the
		// result arrives in onlinedriverListener.
		geoQueryonline=TelteriaController.queryOnlineDrivers(cuslatlon.getLatitude(), cuslatlon.getLongitude(), 5,onlinedriverListener);
	}
	/**
	 * "-1" means no next driver has been chosen yet; nextnum counts driver lookups that have
	 * answered.
	 */
	private String nextdriver ="-1";
	private int nextnum=0;
	private GeoQueryEventListener onlinedriverListener =new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
            	// Drivers are collected into mapGeo as they enter the area; entries keyed "0" are
            	// skipped.
            	if (!key.equals("0")) {
                mapGeo.put(key, location);// 存储改司机，并且留有位置信息
            	}
            }
            @Override
            public void onKeyExited(String key) {
            }
            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }
            @Override
            public void onGeoQueryReady() {
            // Runs once the initial set of drivers in the area is known.
            nextnum=0;    	
            // Candidates are ordered by distance to the customer. The current driver and any id
            // listed in reject_driver_id (comma separated, null for a fresh order) are left out,
            // so the order is not passed back to them.
            mapGeo_sort = BdUtils.sortByValue(mapGeo,cuslatlon.getLatitude(),cuslatlon.getLongitude());
            for(String s:mapGeo_sort.keySet()){
            	// Wrapping both sides in commas makes the match whole ids only: with
            	// reject_driver_id "12,15", driver "1" is kept because ",12,15," does not contain
            	// ",1,".
            	if(!(s.equals(driver_id))&&!("," + reject_driver_id + ",").contains("," + s + ",")){
            	 listDriverId.add(s);
            	}
             }
            // Each candidate's record is fetched. The first answer that qualifies becomes the next
            // driver; if none does, the nearest candidate is used once every lookup has answered.
            if(listDriverId!=null&&listDriverId.size()>0){
            for (int i=0;i<listDriverId.size();i++){
              TelteriaController.queryDriver(listDriverId.get(i),new ValueEventListener() {
    			@Override
    			public void onDataChange(DataSnapshot snapshot) {
    				// Counted for every answer, including empty ones, so the fallback below still
    				// fires when some records are missing.
    				nextnum++;
					if(snapshot!=null && snapshot.getValue()!=null ){
    					String dristr=JSON.toJSONString(snapshot.getValue());
    					DriversInfo drivers= JSON.parseObject(dristr,DriversInfo.class);
    					double dis=BdUtils.getDistanceByAMap(cuslatlon.getLatitude(), cuslatlon.getLongitude(),Double.parseDouble(drivers.getLatitude()), Double.parseDouble(drivers.getLongitude()));
    					String iscrown=drivers.getIs_crown();
    					// A candidate qualifies if is_crown is "1" and its distance to the
    					// customer, as returned by BdUtils.getDistanceByAMap, is under 3000.
    					// Setting nextdriver stops any later answer from refusing the order again.
    					if(nextdriver.equals("-1")&&iscrown.equals("1")&&dis<3000){
    						nextdriver=drivers.getId();
    						toiscrown(nextdriver);
    					}
    				}
            	// Fallback after the last answer: toiscrown sees "-1" and picks
            	// listDriverId.get(0), the nearest eligible driver.
            	if(nextdriver.equals("-1")&&nextnum==listDriverId.size()){
            		toiscrown(nextdriver);	
            	}
    		}
    	    @Override
    		public void onCancelled(TelteriaError error) {
    		}
          });
        }
    }else{
    	// With no eligible driver the refusal is sent with "1", which cannelNewOrder turns into an
    	// empty next_driver_id.
    	cannelNewOrder("1");
    }
  }
		@Override
		public void onGeoQueryError(TelteriaError error) {
        
		}
	};
	private void toiscrown(String _nextdriver){
		// "-1" is replaced by the first, nearest candidate; any other id is passed through as
		// chosen.
		cannelNewOrder(_nextdriver.equals("-1")?listDriverId.get(0):_nextdriver);
	}
	private String driverids="";
	private GeoQuery acceptgeoQueryonline=null;
	/**
	 * Team leader variant of the driver search. It fills the same mapGeo and listDriverId as the
	 * refusal search and picks member drivers instead of a single next driver.
	 */
	private GeoQueryEventListener acceptdriverListener =new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
            	if (!key.equals("0")) {
                    mapGeo.put(key, location);// 存储改司机，并且留有位置信息
                }
            }
            @Override
            public void onKeyExited(String key) {

            }
            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }
            @Override
            public void onGeoQueryReady() {
            	// Sorts by distance to the customer and applies the same self and rejected-driver
            	// exclusion as the refusal search.
            	mapGeo_sort = BdUtils.sortByValue(mapGeo,cuslatlon.getLatitude(),cuslatlon.getLongitude());
            	int membercount=0;
            	for(String s:mapGeo_sort.keySet()){
                	if(!(s.equals(driver_id))&&!("," + reject_driver_id + ",").contains("," + s + ",")) {
                	 membercount++;
                	 // At most How_many_drivers − 1 members are taken: for "3" the first two
                	 // eligible drivers are added, and the third makes membercount 3, which
                	 // exceeds 2 and stops the loop.
                	 if(membercount>(Integer.parseInt(How_many_drivers)-1)){
                		 break;
                	 }
                	 listDriverId.add(s);
                	}
                 }
                if(!listDriverId.isEmpty()){
                // Joins the ids with commas, so members "7" and "9" give "7,9"; driverids was
                // reset to "" when the button was pressed.
                for (int i=0;i<listDriverId.size();i++){
                 if(driverids.equals("")){
                	 driverids=listDriverId.get(i);
                 }else{
                	 driverids+=","+listDriverId.get(i);
                 }
                }
                }else{
                	driverids="";
                }
                acceptOrder(driverids);
    }
            @Override
            public void onGeoQueryError(TelteriaError error) {

            }
        };
	/**
	 * Without a network only a message is shown and the alarm keeps running; otherwise remove()
	 * stops everything before the request, so the screen no longer reacts to order changes while
	 * it waits.
	 */
	private void acceptOrder(String ids){
		if(!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
			remove();
		RequestParams params =new RequestParams(this);
		// member_driver_ids is sent only for a team leader acceptance that found members.
		if(!ids.equals("")){
			params.addFormDataPart("member_driver_ids", ids);
		}
		params.addFormDataPart("driver_id", driver_id);
		params.addFormDataPart("order_id", order_id);
		params.addFormDataPart("as_team_leader",as_team_leader);
		params.addFormDataPart("appname", "示例应用");
		params.addFormDataPart("company", Constants.company);
		HttpRequest.post("https://api.example/orders/accept", params, new BaseHttpRequestCallback<String>() {
			public void onStart(){
				showloading();	
			}
        @Override
        protected void onSuccess(String jsonresult) {
        JSONObject obj = null;
  	    try {
	    obj = new JSONObject(jsonresult);
	    LogUtil.showELog(Tag,"接单>>"+obj.toString());
	    if(obj.toString().equals("请求超时")){
    	showMessage("由于您的网络太慢，接受失败,煮熟的鸭子又飞走了...");
	    finish();
	    }else if(obj.getString("result").equals("1")){
	     OrderInfo orderInfo=new OrderInfo();
	     orderInfo.setComments(comments);
	     orderInfo.setCustomer_phone(customer_phone);
	     // The end address of the saved copy is stored as "待定" (pending), not the value received
	     // from the order.
	     orderInfo.setEnd_address("待定");
	     orderInfo.setHow_many_drivers(""+How_many_drivers);
	     orderInfo.setCustomer_latitude(cuslatlon.getLatitude());
	     orderInfo.setCustomer_longitude(cuslatlon.getLongitude());
	     orderInfo.setId(order_id);
	     orderInfo.setSource(source);
	     orderInfo.setAddress_label(address);
		 try {
			 String ordstr=JSON.toJSONString(orderInfo);
			 ShareData.UpdateOrderData(context, order_id,ordstr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    // Re-read from the application so the coordinates written to the order are the latest
	    // ones, not those from when the screen opened.
	    gdlocation=((MyApplication) getApplication()).getApplocation();
        Map<String, Object> children =new HashMap<String,Object>();
    	children.put("driver_latitude", gdlocation.getLatitude());
    	children.put("driver_longitude", gdlocation.getLongitude());
    	TelteriaController.updatafreshOrder(order_id,children);
		TelteriaController.updatastatusandisoffline(driver_id,"1");
		if(!driver_id.equals("")){
		TelteriaController.removeFromOnline(driver_id);
		}
	    String comment="";
	    comment=orderInfo.getComments();
	    // The voice prompt follows the saved order. A multi-driver order speaks only when the
	    // comments mention "组长". A single-driver order speaks the member prompt if the comments
	    // mention "组员", and the general prompt otherwise.
	    if(Integer.parseInt(orderInfo.getHow_many_drivers())>1){
	    	if(comment.contains("组长")){
	    	showtts("您已接单，本次服务您是组长，请电话确认客户位置，稍后组员会与您取得联系。");
	    	}
	    }else{
	    	if(comment.contains("组员")){
	    		showtts("您已接单，本次服务您是组员，请及时与组长取得联系。");
	    	}else{
	    	 showtts("您已接单，请电话确认客户位置，并及时就位。");
	    	}
	    }
	    ActivityJumpControl.getInstance(activity).gotoOrderDetailActivity(order_id);
	    finish();}else{
	    // Any other result shows the server message and returns the driver to available in the
	    // same way as a cancellation, then closes the screen.
	    showMessage(obj.getString("msg"));
	    TelteriaController.removecurrentorder(driver_id);
     	TelteriaController.updatastatusandisoffline(driver_id,"0");
     	try {
			ShareData.UpdateIs_offline(NewOrderActivity.this, "0");
		}catch (Exception e) {
			e.printStackTrace();
		}
	    updateDriverOnline();
	    finish();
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
		  public void onFinish(){
			  dismissloading();
		  }
      });
		}
	 }
	/**
	 * Sends the refusal, with either the chosen next driver or an empty next_driver_id. Once the
	 * reply parses as JSON, this driver is added to the order's rejected list and set back to
	 * available.
	 */
	private void cannelNewOrder(final String id){
		if(!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
		LogUtil.showDLog(Tag,"iscrownid>>>"+id);
		remove();
		RequestParams params =new RequestParams(this);
		// "1" marks that no next driver was found, and is sent as an empty string.
		if(id.equals("1")){
		  params.addFormDataPart("next_driver_id", "");
		}else{
		 params.addFormDataPart("next_driver_id", id);	
		}
		params.addFormDataPart("reason_of_refuse", "nil");
		params.addFormDataPart("driver_id", driver_id);
		params.addFormDataPart("order_id", order_id);
		params.addFormDataPart("as_team_leader",as_team_leader);
		params.addFormDataPart("appname", "示例应用");
		params.addFormDataPart("company", Constants.company);
		HttpRequest.post("https://api.example/orders/refused", params, new BaseHttpRequestCallback<String>() {
			public void onStart(){
				showloading();	
			}
        @Override
        protected void onSuccess(String jsonresult) {
        JSONObject obj = null;
  	    try {
  	    obj = new JSONObject(jsonresult);
  	    LogUtil.showELog(Tag,"取消订单>>"+obj.toString());
		Map<String,Object> children= new HashMap<String,Object>();
	    // Appends this driver to the comma-separated rejected list, so "12,15" with driver "20"
	    // becomes "12,15,20" and the next search skips all three.
	    if(reject_driver_id==null||reject_driver_id.equals("")){
		    children.put("reject_driver_id",driver_id);
	    }else{
		    children.put("reject_driver_id",reject_driver_id+","+driver_id);
	    }
	    // Only a real next driver is written into the order's driver_id field.
	    if(!id.equals("1")){
		    children.put("driver_id", id);
	    }
		 TelteriaController. updatafreshOrder(order_id, children);
	     TelteriaController.removecurrentorder(driver_id);
       	 TelteriaController.updatastatusandisoffline(driver_id,"0");
		 try {
			ShareData.UpdateIs_offline(NewOrderActivity.this, "0");
		}catch (Exception e) {
			e.printStackTrace();
		}
			updateDriverOnline();
	    	finish();
      } catch (JSONException e) {
	  e.printStackTrace();
	  showMessage(getResources().getString(R.string.jsonerr));
   }
  }
		  @Override
          public void onFailure(int errorCode, String msg) {
  	     showMessage(getResources().getString(R.string.httperr));
          }
		  public void onFinish(){
			  dismissloading();
		  }
      });
		}
	}
	
	/**
	 * Publishes the driver's current location to the online set and removes the driver from the
	 * busy set, so new orders can be offered again.
	 */
	private void updateDriverOnline(){
	gdlocation=((MyApplication) getApplication()).getApplocation();
	TelteriaController.uponlineLocation(driver_id, gdlocation.getLatitude(), gdlocation.getLongitude());
	TelteriaController.removeFromBusy(driver_id);
	}
	/**
	 * Shared teardown for accept, refuse, cancellation and destroy. Each listener is detached and
	 * its field nulled, so repeated calls skip what is already released.
	 */
	private void remove(){
		if(timehandler!=null){
			timehandler.removeCallbacks(runnable);	
		}
		if(mediaPlayer!=null){
		 mediaPlayer.stop();
		 mediaPlayer.release();
		 mediaPlayer=null;
		}
		if(vibrator!=null){
		 vibrator.cancel();	
		}
		// The listener field itself is nulled as well, so once removed the order listener cannot
		// be attached again for this activity.
		if(order_current!=null&&ordercurrent_listener!=null){
			order_current.removeEventListener(ordercurrent_listener);
			order_current=null;
			ordercurrent_listener=null;
		}
		 if(geoQueryonline!=null){
	        geoQueryonline.removeGeoQueryEventListener(onlinedriverListener);
	        geoQueryonline=null;
		 }
		 if(acceptgeoQueryonline!=null){
			 acceptgeoQueryonline.removeGeoQueryEventListener(acceptdriverListener);
			 acceptgeoQueryonline=null; 
		 }
	 }
}
