/*
 * Builds markers for a list of drivers. Each marker sits at the driver's parsed coordinates, shows
 * the subclass's icon for that index and uses the mobile field as its title.
 */
package com.vellalor.driver.geomap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.vellalor.driver.entity.DriversInfo;

import java.util.List;

public abstract class PointForNear extends PointForMap {

	protected List<DriversInfo> mPois;

	public PointForNear(AMap amap, List<DriversInfo> mPois) {
		// The marker count is fixed here from the list size, so drivers added to the list later
		// are not drawn.
		super(amap, mPois.size());
		this.mPois = mPois;
	}

	protected abstract BitmapDescriptor getBitmapDescriptor(int index);

	@Override
	public MarkerOptions getMarkerOption(int index) {
		// A coordinate that fails to parse throws NumberFormatException, which addToMap catches,
		// ending placement at that driver.
		return new MarkerOptions()
				.position(
						new LatLng(Double.parseDouble(mPois.get(index).getLatitude()), Double
								.parseDouble(mPois.get(index).getLongitude())))
				.icon(getBitmapDescriptor(index))
				.title(mPois.get(index).getMobile());
	}
}
