/*
 * Draws a driving route on a map: the constructor converts the search's start and end points to
 * map coordinates, addToMap adds a start marker, an end marker and the path polyline and keeps
 * them, removeFromMap takes them off again, and zoomToSpan frames the two ends.
 */
package com.vellalor.driver.geomap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.vellalor.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点标记和路线
 */
public class DrivingRouteOverLay {

	private final AMap aMap;
	private final DrivePath drivePath;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;
	private boolean nodeIconVisible = true;
	private boolean colorfulLine = false;

	public DrivingRouteOverLay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
			List<LatLonPoint> throughPointList) {
		this.aMap = amap;
		this.drivePath = path;
		// Search results use LatLonPoint while the map draws LatLng, hence the conversion.
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	/**
	 * Read only inside addToMap, so it must be set before that call; true gives a green line,
	 * false a blue one.
	 */
	public void setIsColorfulline(boolean colorful) {
		colorfulLine = colorful;
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_loc_ico))));
		markers.add(aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point))));
		List<LatLng> points = new ArrayList<LatLng>();
		// Every vertex of the path's polyline is converted in order and drawn 18 wide.
		for (LatLonPoint point : drivePath.getPolyline()) {
			points.add(new LatLng(point.getLatitude(), point.getLongitude()));
		}
		line = aMap.addPolyline(new PolylineOptions().addAll(points).width(18)
				.color(colorfulLine ? Color.GREEN : Color.BLUE));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		// The null check lets removeFromMap run before addToMap or twice in a row.
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/**
	 * 移动镜头，使起点终点都在视野内
	 */
	public void zoomToSpan() {
		// Frames only the start and end points with a padding of 50, so parts of the path beyond
		// them are not considered; the camera moves without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				LatLngBounds.builder().include(start).include(end).build(), 50));
	}
}
