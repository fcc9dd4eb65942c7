package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's status, to a status or
// to the view that shows a box.
public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
