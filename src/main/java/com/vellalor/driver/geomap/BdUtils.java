/*
 * Distance helpers and nearest-first ordering for latitude/longitude points. Each of the three
 * sort methods copies a map's entries into a list and sorts them with a comparator. It then
 * rebuilds a LinkedHashMap, so iterating the result follows the sorted order. Two of the sorts
 * rank entries by the spherical distance from distance(). Separate metre and kilometre helpers
 * call Android's Location or AMapUtils, and formatdouble rounds the AMap results. All members are
 * static and hold no state beyond the public constants and array.
 */
package com.vellalor.driver.geomap;

import android.location.Location;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.vellalor.driver.entity.DriversInfo;
import com.telteria.wildgeo.GeoLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 地图帮助类  计算两点之间的距离
 * 
 */
public class BdUtils {
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_BD09MC = "bd09";
	public static final String CoorType_GCJ02 = "gcj02";
	public static float EARTH_WEIGHT[] = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };

	/**
	 * 按值升序排序
	 * 
	 */
	public static Map<String, Double> sortMapByValue(Map<String, Double> oriMap) {
		// A LinkedHashMap keeps insertion order, and that is how the sort order reaches the
		// caller; null or empty input gives an empty map, never null.
		Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
		if (oriMap != null && !oriMap.isEmpty()) {
			List<Entry<String, Double>> entryList = new ArrayList<Map.Entry<String, Double>>(
					oriMap.entrySet());
			// Ascending by value. Double.compare puts -0.0 below 0.0 and NaN above every other
			// value, so {a=3.0, b=1.5} comes back as b, a. Collections.sort is stable, so equal
			// values keep the source map's iteration order.
			Collections.sort(entryList,
					new Comparator<Entry<String, Double>>() {
						public int compare(Entry<String, Double> entry1,
								Entry<String, Double> entry2) {
							double value1 = 0;
							double value2 = 0;
							try {

								value1 = entry1.getValue();
								value2 = entry2.getValue();

							} catch (NumberFormatException e) {
								value1 = 0;
								value2 = 0;
							}
							return Double.compare(value1, value2);

						}
					});
			Iterator<Entry<String, Double>> iter = entryList.iterator();
			Entry<String, Double> tmpEntry = null;
			while (iter.hasNext()) {
				tmpEntry = iter.next();
				sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
			}
		}
		return sortedMap;
	}

	// 另一种排序方法
	/**
	 * 根据与给定经纬度的距离排序
	 */
	public static Map<String, GeoLocation> sortByValue(
			Map<String, GeoLocation> oriMap, final double latitude,
			final double longitude) {
		// Null or empty input returns an empty map, as in sortMapByValue.
		Map<String, GeoLocation> sortedMap = new LinkedHashMap<String, GeoLocation>();
		if (oriMap != null && !oriMap.isEmpty()) {
			List<Entry<String, GeoLocation>> entryList = new ArrayList<Map.Entry<String, GeoLocation>>(
					oriMap.entrySet());
			// Nearest first. Each comparison recomputes distance(), in km, from (latitude,
			// longitude) to both entries' points. Ties keep source order because the sort is
			// stable.
			Collections.sort(entryList,
					new Comparator<Entry<String, GeoLocation>>() {
						public int compare(Entry<String, GeoLocation> entry1,
								Entry<String, GeoLocation> entry2) {
							double value1 = 0;
							double value2 = 0;
							try {

								value1 = distance(latitude, longitude,
										entry1.getValue().latitude,
										entry1.getValue().longitude);
								value2 = distance(latitude, longitude,
										entry2.getValue().latitude,
										entry2.getValue().longitude);

							} catch (NumberFormatException e) {
								value1 = 0;
								value2 = 0;
							}
							return Double.compare(value1, value2);

						}
					});
			Iterator<Entry<String, GeoLocation>> iter = entryList.iterator();
			Entry<String, GeoLocation> tmpEntry = null;
			while (iter.hasNext()) {
				tmpEntry = iter.next();
				sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
			}
		}
		return sortedMap;
	}

	public static Map<String, DriversInfo> sortdriverByValue(
			Map<String, DriversInfo> oriMap, final double latitude,
			final double longitude) {
		Map<String, DriversInfo> sortedmap = new LinkedHashMap<String, DriversInfo>();
		if (oriMap != null && !oriMap.isEmpty()) {
			List<Entry<String, DriversInfo>> entryList = new ArrayList<Map.Entry<String, DriversInfo>>(
					oriMap.entrySet());
			// Driver coordinates are strings and are parsed again on every comparison. If either
			// entry in a pair fails to parse, both values fall back to 0 and the pair compares as
			// equal.
			Collections.sort(entryList,
					new Comparator<Entry<String, DriversInfo>>() {
						public int compare(Entry<String, DriversInfo> entry1,
								Entry<String, DriversInfo> entry2) {
							double value1 = 0;
							double value2 = 0;
							try {
								value1 = distance(
										latitude,
										longitude,
										Double.parseDouble(entry1.getValue()
												.getLatitude()),
										Double.parseDouble(entry1.getValue()
												.getLongitude()));
								value2 = distance(
										latitude,
										longitude,
										Double.parseDouble(entry2.getValue()
												.getLatitude()),
										Double.parseDouble(entry2.getValue()
												.getLongitude()));
							} catch (NumberFormatException e) {
								value1 = 0;
								value2 = 0;
							}
							return Double.compare(value1, value2);

						}
					});
			Iterator<Entry<String, DriversInfo>> iter = entryList.iterator();
			Entry<String, DriversInfo> tmpEntry = null;
			while (iter.hasNext()) {
				tmpEntry = iter.next();
				sortedmap.put(tmpEntry.getKey(), tmpEntry.getValue());
			}
		}
		return sortedmap;
	}

	/**
	 * 两点距离计算。单位：米
	 */
	public static double getDistance(double startlat, double startlng,
			double endlat, double endlng) {
		// distanceBetween writes the metre distance into results[0], so a one-element array is
		// enough; the float is widened to double without rounding.
		float results[] = new float[1];
		Location.distanceBetween(startlat, startlng, endlat, endlng, results);
		return results[0];
	}

	/**
	 * 两点距离计算。单位：米
	 */
	public static double getDistanceByAMap(double lat1, double lon1,
			double lat2, double lon2) {
		// calculateLineDistance returns metres as a float, which is then rounded to four decimals.
		double distance = AMapUtils.calculateLineDistance(
				new LatLng(lat1, lon1), new LatLng(lat2, lon2));
		return formatdouble(distance);
	}

	/**
	 * 两点距离计算。单位：公里
	 */
	public static double getDistancekm(double lat1, double lon1, double lat2,
			double lon2) {
		double distance = AMapUtils.calculateLineDistance(
				new LatLng(lat1, lon1), new LatLng(lat2, lon2));
		// The metre value is rounded first and only then divided, so the km result itself is not
		// rounded: 1234.5679 m gives 1.2345679 km.
		return formatdouble(distance) / 1000;
	}

	/**
	 * 格式化浮点数，保留小数点四位
	 * 
	 */
	private static double formatdouble(double distance) {
		// Building the BigDecimal from the double's decimal string rounds the printed digits, not
		// the exact binary value: 12.34565 becomes 12.3457 under HALF_UP. A NaN or infinite input
		// makes the constructor throw NumberFormatException.
		BigDecimal b = new BigDecimal("" + distance);
		return b.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/*::  计算两个经纬度点之间的距离 *********/
	static public double distance(double lat1, double lon1, double lat2,
			double lon2) {
		// Spherical law of cosines: the cosine of the central angle comes from both latitudes and
		// the longitude difference theta; the result is in kilometres.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can push dist slightly above 1 for identical points; acos would give NaN.
		dist = Math.acos(Math.min(dist, 1));
		// The central angle in degrees; one degree of arc is taken as 60 nautical miles.
		dist = rad2deg(dist);
		// Worked case: a one-degree angle gives 60 × 1.1515 × 1.609344 ≈ 111.19 km.
		double km = 60 * 1.1515 * dist * 1.609344;// 1.1515 statute miles per nautical mile, then km
		return km;
	}

	/*::  角度转换为弧度*************************/
	public static double deg2rad(double degree) {
		// Multiplies by π/180, so 90 gives π/2.
		return (degree / 180 * Math.PI);
	}

	/*::  弧度转换为角度*************************/
	public static double rad2deg(double radian) {
		// Inverse of deg2rad: π gives 180.
		return (180 * radian / Math.PI);
	}

}
