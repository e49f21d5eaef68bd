/* Stand-in for the AMap SDK (maps), which needs Android-only native libraries; the map is a renderer: the source of the location layer, activated by setMyLocationEnabled(true). */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
