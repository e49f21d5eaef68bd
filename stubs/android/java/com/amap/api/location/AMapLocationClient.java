/* Stand-in for the AMap SDK (AMap location), which needs Android-only native libraries: the location is the device: fixes come from the platform
 * LocationManager's GPS provider at the option's interval; address and POI name from the platform
 * Geocoder when it answers. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        // Fixes come only from the device's GPS provider at the option's interval, and the
        // option's mode is never read. The AMap SDK's own client can also position by network and
        // follows that mode.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, gps, Looper.getMainLooper());
        final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(last);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(gps);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.setPlace(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality(),
                            a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName());
                }
            } catch (Exception noAddress) {
                // the fix goes on without an address
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
