package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's Projection: turns points into view pixels and back for the
// map's status (centre in the middle of the view; at zoom z a 256-pixel tile spans 1/2^z of the
// equator, per dp).
public final class Projection {
    static final double METRES_PER_DEGREE = 111319.49;
    static final double EQUATOR_METRES_PER_TILE_PIXEL = 156543.03392;

    private final LatLng target;
    private final double pixelsPerDegree;
    private final double metresPerPixel;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height, float density) {
        target = status.target;
        pixelsPerDegree = METRES_PER_DEGREE * Math.pow(2, status.zoom) * density / EQUATOR_METRES_PER_TILE_PIXEL;
        metresPerPixel = METRES_PER_DEGREE / pixelsPerDegree * Math.cos(Math.toRadians(target.latitude));
        this.width = width;
        this.height = height;
    }

    /**
     * Longitude is scaled by the cosine of the centre's latitude only; Baidu's map uses a Mercator
     * projection.
     */
    public Point toScreenLocation(LatLng point) {
        double cos = Math.cos(Math.toRadians(target.latitude));
        return new Point((int) Math.round(width / 2.0 + (point.longitude - target.longitude) * cos * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (point.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        double cos = Math.cos(Math.toRadians(target.latitude));
        return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                target.longitude + (point.x - width / 2.0) / pixelsPerDegree / cos);
    }

    float metresToPixels(double metres) {
        return (float) (metres / metresPerPixel);
    }
}
