package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

// Stand-in for the Baidu map SDK's OverlayOptions: what an overlay added to the map is made of and
// how it is drawn.
public abstract class OverlayOptions {
    int zIndex;

    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
