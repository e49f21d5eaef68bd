/*
 * Shows a driving route between two points on a map. onCreate reads both points from the intent
 * extras and starts an asynchronous drive route search; the callback draws the first returned path
 * with DrivingRouteOverLay and fits the camera to its ends. The activity lifecycle is forwarded to
 * the MapView.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.vellalor.driver.R;
import com.vellalor.driver.geomap.DrivingRouteOverLay;
import com.vellalor.driver.geomap.ToastUtil;
import com.vellalor.driver.tool.BaseActivity;

/**
 * 显示起点到终点的驾车路线
 */
public class NaviShowActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

	private MapView mapView;
	private AMap aMap;
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navishow_activity);
		mapView = (MapView) findViewById(R.id.navi_map);
		// The MapView must receive onCreate with the saved state before getMap is used; onResume,
		// onPause and onDestroy below complete that forwarding.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// The starter must put all four doubles in the extras; getDouble returns 0.0 for a missing
		// key.
		mStartPoint = new LatLonPoint(bundle.getDouble("mStartPointLat"), bundle.getDouble("mStartPointLng"));
		mEndPoint = new LatLonPoint(bundle.getDouble("mEndPointLat"), bundle.getDouble("mEndPointLng"));
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// Default driving mode with no via points, no avoided areas and no avoided road.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
				new RouteSearch.FromAndTo(mStartPoint, mEndPoint), RouteSearch.DrivingDefault, null, null, ""));
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// A failed search shows its error code; a success without paths shows no_result; otherwise
		// only the first path is drawn, even when several come back.
		if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
			ToastUtil.showerror(this, errorCode);
		} else if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			showMessage(getResources().getString(R.string.no_result));
		} else {
			DrivingRouteOverLay overlay = new DrivingRouteOverLay(this, aMap, result.getPaths().get(0),
					result.getStartPos(), result.getTargetPos(), null);
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Empty because only a drive search is started here; the listener interface requires these.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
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

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
