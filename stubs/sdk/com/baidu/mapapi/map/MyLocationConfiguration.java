package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the user's place;
// FOLLOWING keeps the map centred on it.
public class MyLocationConfiguration {
    final LocationMode locationMode;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        FOLLOWING
    }
}
