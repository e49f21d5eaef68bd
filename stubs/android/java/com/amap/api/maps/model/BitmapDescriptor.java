/* Stand-in for the AMap SDK (maps), which needs Android-only native libraries; the map is a renderer: an icon, kept as the bitmap it was made from. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
