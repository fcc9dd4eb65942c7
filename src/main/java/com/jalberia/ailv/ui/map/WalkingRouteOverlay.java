/*
 * Draws a walking route on a Baidu map. setData flattens the route's steps into one point list;
 * addToMap draws a blue polyline plus start and end markers from that list; zoomToSpan fits the
 * camera to the points. Every overlay that is added is kept so removeFromMap can take it off.
 * addToMap calls removeFromMap first, so repeated calls replace the drawing instead of stacking
 * copies.
 */
package com.jalberia.ailv.ui.map;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.jalberia.ailv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画出步行路线：路线折线和起点、终点标记
 */
public class WalkingRouteOverlay {

    private BaiduMap baiduMap;
    /**
     * Every way point of every step in route order, shared by drawing and zooming.
     */
    private List<LatLng> points = new ArrayList<>();
    /**
     * The map objects returned by addOverlay, held so they can be removed later.
     */
    private List<Overlay> overlays = new ArrayList<>();

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        // Clearing makes setData replace the points instead of appending; overlays already on the
        // map stay until addToMap or removeFromMap runs.
        points.clear();
        for (WalkingRouteLine.WalkingStep step : line.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
    }

    public void addToMap() {
        removeFromMap();
        // A polyline needs at least two points. With fewer, nothing is drawn, but the old overlays
        // have already been removed.
        if (points.size() < 2) {
            return;
        }
        overlays.add(baiduMap.addOverlay(new PolylineOptions().width(10).color(Color.BLUE).points(points)));
        // The first and last points become the start and end markers; zIndex 9 lifts the markers
        // above overlays with a lower z-index.
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start)).zIndex(9)));
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end)).zIndex(9)));
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        // Dropping the references to removed overlays makes a second call do nothing.
        overlays.clear();
    }

    /**
     * 缩放地图使整条路线可见
     */
    public void zoomToSpan() {
        // With no points there is nothing to fit, so the camera stays where it is.
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        // Animates to bounds that include every point, not only the start and the end.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
