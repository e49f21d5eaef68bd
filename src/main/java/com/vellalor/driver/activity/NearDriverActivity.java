/*
 * Shows a map centred on the device's location, with markers for nearby online and busy drivers;
 * tapping a marker offers to dial the number in its title. AMap calls activate to start a location
 * client, and the first good fix in onLocationChanged zooms the map and runs getDrivers.
 * getDrivers starts one geo query for online drivers and one for busy drivers. Each query collects
 * keys with positions, then on completion looks up at most 11 driver records. Each record arrives
 * asynchronously, is tagged with a status and added to the matching list, and the NearCar overlay
 * for that list is rebuilt. onDestroy detaches both query listeners.
 */
package com.vellalor.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.vellalor.driver.R;
import com.vellalor.driver.entity.DriversInfo;
import com.vellalor.driver.geomap.BdUtils;
import com.vellalor.driver.geomap.PointForNear;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.TelteriaError;
import com.telteria.wildgeo.GeoLocation;
import com.telteria.wildgeo.GeoQuery;
import com.telteria.wildgeo.GeoQueryEventListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearDriverActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {
    private String Tag = "NearDriverActivity";
    private MapView mapView;
    private AMap aMap;
    private AMapLocation gdlocation;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Position of the latest fix. lastlat and lastlong hold where the driver queries were last
     * started; they also serve as the origin for the distance label on each marker.
     */
    private double latitude=0.0;
    private double longitude=0.0;
    private double lastlat=0.0;
    private double lastlong=0.0;

    private boolean loadOver = false;
    /**
     * Keys gathered by the online query, with the position each key reported, before their driver
     * records are fetched.
     */
    private Map<String, GeoLocation> driveronline = new HashMap<>();
    /**
     * DriversInfo records resolved from driveronline; each new record triggers a rebuild of the
     * online overlay.
     */
    private List<DriversInfo> driverOnline = new ArrayList<>();

    private Map<String, GeoLocation> driverbusy = new HashMap<>();
    private List<DriversInfo> driverBusy = new ArrayList<>();

    /**
     * Every resolved driver, online or busy, keyed by its query key.
     */
    private Map<String, DriversInfo> drivermap = new HashMap<>();

    private GeoQuery geoQueryonline;
    private GeoQuery geoQuerybusy;
    private NearCar NearOnlineCar;//上线司机的
    private NearCar NearBusyCar;//忙碌司机的
    public String driverType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neardriver_activity);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        init();
        findview();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nd_back:
                finish();
                break;

        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        closelistener();
    }

    /**
     * Makes sure that only the first successful location fix zooms the map and starts the driver
     * queries.
     */
    private boolean initStatus=false;

    private void findview(){
        findViewById(R.id.nd_back).setOnClickListener(this);
    }

    private void getDrivers(){
        if (gdlocation !=null){
            latitude = gdlocation.getLatitude();
            longitude = gdlocation.getLongitude();
            // New queries start only when the fix is more than 500 away from the last query point,
            // as measured by BdUtils.getDistanceByAMap. lastlat and lastlong start at 0.0, so the
            // first call is compared against that point.
            if (BdUtils.getDistanceByAMap(lastlat,lastlong,latitude,longitude)>500){
                // The online query is given a radius of 100, while the busy query takes only the
                // centre. Both report to the listener fields below.
                geoQueryonline = TelteriaController.queryOnlineDrivers(latitude, longitude, 100, onlinedriverListener);
                geoQuerybusy = TelteriaController.queryBusyDrivers(latitude, longitude, busydriverListener);
                lastlat =latitude;
                lastlong = longitude;
            }

        }

    }
    /**
     * 为地图添加Marker
     */
    private void addmapmark(int type) {
//    type=	0是空闲1是忙碌
       driverType=""+type;
        // Type 0 rebuilds the online overlay from driverOnline; any other value rebuilds the busy
        // overlay from driverBusy. A fresh NearCar is built over the whole list on every call.
        if (type==0){
            NearOnlineCar = new NearCar(aMap, driverOnline);
            NearOnlineCar.addToMap();
        }else {
            NearBusyCar = new NearCar(aMap, driverBusy);
            NearBusyCar.addToMap();
        }

    }


    private GeoQueryEventListener onlinedriverListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(String key, final GeoLocation geoLocation) {
            // Key "0" is never collected, so it is never looked up or marked on the map.
            if (!key.equals("0")) {
                LogUtil.showDLog(Tag, "online表查询到司机>>" + key);
                driveronline.put(key,geoLocation);
            }

        }
        @Override
        public void onKeyExited(final String key) {
            LogUtil.showDLog(Tag, "司机>>" + key + "退出了>>");
            // Exits are only logged: drivers already resolved keep their entries and markers.
            if (!key.equals("0")) {


            }
        }
        @Override
        public void onKeyMoved(String key, GeoLocation geoLocation) {
        }
        @Override
        public void onGeoQueryReady() {
            LogUtil.showDLog(Tag, "查询完毕");
            // Reorders the collected keys through BdUtils.sortByValue, using the current position,
            // before the first 11 are taken.
            driveronline = BdUtils.sortByValue(driveronline,latitude,longitude);
            int count=0;
            for (String key : driveronline.keySet()) {
               // The loop visits every key, but only counts 0 to 10 start a lookup. For example,
               // 15 keys give 11 lookups.
               if (count<11){
                   final GeoLocation geoLocation = driveronline.get(key);
                   TelteriaController.queryDriver(key, new ValueEventListener() {
                       @Override
                       public void onDataChange(DataSnapshot dataSnapshot) {
                           if (dataSnapshot!=null){
                               if (dataSnapshot.getValue()!=null){
                                   // Converts the snapshot value to a JSON string and then to
                                   // DriversInfo, and overwrites its position with the one the geo
                                   // query reported.
                                   String dristr = JSON.toJSONString(dataSnapshot.getValue());
                                   DriversInfo drivers = JSON.parseObject(dristr, DriversInfo.class);
                                   drivers.setLatitude(""+geoLocation.latitude);
                                   drivers.setLongitude(""+geoLocation.longitude);
                                   // Status "0" marks an online driver; NearCar draws the busy
                                   // background for any status other than "0".
                                   drivers.setStatus("0");
                                   drivermap.put(key, drivers);
                                   driverOnline.add(drivers);
                                   addmapmark(0);
                               }
                           }
                       }

                       @Override
                       public void onCancelled(TelteriaError telteriaError) {

                       }
                   });
               }
                count++;
            }

         }

        @Override
        public void onGeoQueryError(TelteriaError telteriaError) {
            LogUtil.showELog(Tag, telteriaError.getMessage());

        }
    };
    /**
     * Mirrors onlinedriverListener for the busy query. It logs every key before skipping "0", and
     * tags resolved drivers with status "1" into driverBusy.
     */
    private GeoQueryEventListener busydriverListener = new GeoQueryEventListener() {
        @Override
        public void onKeyEntered(final String key, final GeoLocation geoLocation) {
            LogUtil.showDLog(Tag, "busy表查询到司机>>" + key);
            if (!key.equals("0")) {
                driverbusy.put(key,geoLocation);
            }

        }
        @Override
        public void onKeyExited(final String key) {
            LogUtil.showDLog(Tag, "司机>>" + key + "退出了>>");

            if (!key.equals("0")) {
            }

        }
        @Override
        public void onKeyMoved(String key, GeoLocation geoLocation) {
        }
        @Override
        public void onGeoQueryReady() {
            LogUtil.showDLog(Tag, "查询完毕");
            driverbusy = BdUtils.sortByValue(driverbusy,latitude,longitude);
            int count=0;
            for (String key : driverbusy.keySet()) {
                if (count<11){
                    final GeoLocation geoLocation = driverbusy.get(key);
                    TelteriaController.queryDriver(key, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot!=null){
                                if (dataSnapshot.getValue()!=null){
                                    String dristr = JSON.toJSONString(dataSnapshot.getValue());
                                    DriversInfo drivers = JSON.parseObject(dristr, DriversInfo.class);
                                    drivers.setLatitude(""+geoLocation.latitude);
                                    drivers.setLongitude(""+geoLocation.longitude);
                                    drivers.setStatus("1");
                                    drivermap.put(key, drivers);
                                    driverBusy.add(drivers);
                                    addmapmark(1);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(TelteriaError telteriaError) {

                        }
                    });
                }
                count++;
            }

        }
        @Override
        public void onGeoQueryError(TelteriaError telteriaError) {
            LogUtil.showELog(Tag, telteriaError.getMessage());
        }
    };

    /**
     * Detaches both listeners and drops the queries, so no callback touches the activity after
     * onDestroy.
     */
    private void closelistener() {
        if (geoQueryonline!=null){
            geoQueryonline.removeGeoQueryEventListener(onlinedriverListener);
            geoQueryonline=null;
        }
        if (geoQuerybusy!=null){
            geoQuerybusy.removeGeoQueryEventListener(busydriverListener);
            geoQuerybusy=null;
        }

    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only once and wires its location source, location button, location layer
        // and marker clicks.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap.setOnMarkerClickListener(this);
    }



    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Only error code 0 counts as a usable fix. Other codes are logged with their code and
            // message, and gdlocation keeps its previous value.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {


                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                gdlocation = amapLocation;
                // On the first good fix, zooms to level 14 and starts the driver queries. Later
                // fixes only move the location dot and update gdlocation.
                if (!initStatus){
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                    initStatus=true;
                    getDrivers();
                }
             } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                LogUtil.showELog("AmapErr",errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {

        mListener = listener;
        // Creates the client only if none exists. It runs in high-accuracy mode, and deactivate
        // destroys it, so the next activate builds a new one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // The location client repeats every 10 000 ms.
            mLocationOption.setInterval(1000*10);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//启动定位
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Cleared even when no client existed, so activate always starts from a clean state.
        mlocationClient = null;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The title must be non-null, not the literal text "null" and not empty before a call is
        // offered.
        if (marker.getTitle()!=null&&!marker.getTitle().equals("null")&&!marker.getTitle().equals("")){
            Futile.dialogdefault(context, "温馨提示", "是否拨打：" + marker.getTitle(), "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + marker.getTitle());
                    intent.setData(data);

                    startActivity(intent);
                }
            }, null);

        }
      // Returning true consumes every marker click, including those with no usable title.
      return true;
    }
    /**
     * Builds each driver marker's icon from a layout showing name, distance and account;
     * PointForNear places the icons for the list passed to the constructor.
     */
    private class NearCar extends PointForNear{
        public NearCar(final AMap aMap, final List<DriversInfo> mPois) {
            super(aMap, mPois);
        }

        @Override
        protected BitmapDescriptor getBitmapDescriptor(int position) {
            DriversInfo driver = this.mPois.get(position);
            View view = View.inflate(NearDriverActivity.this, R.layout.mapoverlay_driver_view, null);
            //判断是否在行程中
            if (!"0".equals(driver.getStatus())){
                // Any status other than "0" is drawn with the busy background.
                view.findViewById(R.id.linear_map_driver).setBackgroundResource(R.mipmap.headportrait_buzy);
            }

            //显示距离
            double distance = AMapUtils.calculateLineDistance(new LatLng(lastlat,lastlong), new LatLng(Double.parseDouble(driver.getLatitude()),Double.parseDouble(driver.getLongitude())));
            // calculateLineDistance gives metres, and dividing by 1000 gives kilometres from the
            // last query point.
            BigDecimal bigDecimal = new BigDecimal(distance/1000);
            // Rounds half up to one decimal place: 1234 m shows "1.2 km" and 1250 m shows "1.3
            // km".
            String distanceToString = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).toString() + " km";
            ((TextView)view.findViewById(R.id.tv_name)).setText(driver.getName());
            ((TextView)view.findViewById(R.id.tv_juli)).setText(distanceToString);
            ((TextView)view.findViewById(R.id.tv_account)).setText(driver.getAccount());
            return BitmapDescriptorFactory.fromView(view);
        }
    }
}
