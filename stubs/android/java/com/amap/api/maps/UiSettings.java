/* Stand-in for the AMap SDK (maps), which needs Android-only native libraries; the map is a renderer: its controls. */
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
