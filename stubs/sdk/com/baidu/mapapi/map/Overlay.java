package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's Overlay: something shown on a map until removed.
public class Overlay {
    final OverlayOptions options;
    private BaiduMap map;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
