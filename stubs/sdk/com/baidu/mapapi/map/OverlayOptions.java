package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

// Stand-in for the Baidu map SDK's OverlayOptions: what an overlay added to the map is made of and
// how it is drawn.
public abstract class OverlayOptions {
    int zIndex;

    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint);

    /** The screen path through the points, as lines and areas draw it. */
    static Path path(List<LatLng> points, Projection projection) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }
}
