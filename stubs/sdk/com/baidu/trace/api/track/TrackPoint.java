package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

// Stand-in for the Baidu trace SDK's TrackPoint: a gathered point and its time (seconds).
public class TrackPoint {
    private final LatLng location;
    private final long locTime;

    public TrackPoint(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }
}
