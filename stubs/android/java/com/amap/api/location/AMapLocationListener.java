/* Stand-in for the AMap SDK (AMap location), which needs Android-only native libraries: the listener that receives each fix. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
