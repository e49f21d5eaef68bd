/*
 * Base for drawing a fixed count of AMap markers: a subclass builds the MarkerOptions for each
 * index, addToMap places them, and removeMarkers takes them off again.
 */
package com.vellalor.driver.geomap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 地图标记Point
 * 
 */
public abstract class PointForMap {
	protected AMap aMap;
	protected int listSize;
	protected ArrayList<Marker> mPoiMarkers = new ArrayList<Marker>();

	protected PointForMap(AMap amap, int listSize) {
		aMap = amap;
		this.listSize = listSize;
	}

	protected abstract MarkerOptions getMarkerOption(int index);

	/**
	 * 添加标记到地图上
	 * 
	 */
	public void addToMap() {
		// Any exception stops the loop, but markers added before it stay on the map and in
		// mPoiMarkers; a second call adds a new set.
		try {
			for (int i = 0; i < listSize; i++) {
				Marker marker = aMap.addMarker(getMarkerOption(i));
				mPoiMarkers.add(marker);
				// Stores the list index on the marker, so code holding the marker can read back
				// which item built it.
				marker.setObject(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从地图上移除标记
	 * 
	 */
	public void removeMarkers() {
		for (Marker marker : mPoiMarkers) {
			marker.remove();
		}
		mPoiMarkers.clear();
	}
}
