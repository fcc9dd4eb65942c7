package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's MarkerOptions: a marker's point and icon (drawn with its foot
// on the point).
public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    // This map draws without animation.
    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    // Markers of this map are not dragged.
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Marker(map, this);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        Point point = projection.toScreenLocation(position);
        if (icon != null && icon.bitmap != null) {
            canvas.drawBitmap(icon.bitmap, point.x - icon.bitmap.getWidth() / 2f, point.y - icon.bitmap.getHeight(), paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(point.x, point.y, 12, paint);
        }
    }

    public enum MarkerAnimateType {
        jump
    }
}
