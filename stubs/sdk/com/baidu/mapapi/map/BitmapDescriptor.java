package com.baidu.mapapi.map;

import android.graphics.Bitmap;

// Stand-in for the Baidu map SDK's BitmapDescriptor: an image drawn on the map.
public final class BitmapDescriptor {
    Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
