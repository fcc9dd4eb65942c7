package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's UiSettings: which gestures move the map.
public final class UiSettings {
    boolean scrollGesturesEnabled = true;

    // This flat map has no overlooking (tilt) gesture to turn off.
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    /**
     * Here this toggles scrolling only; Baidu's call sets every gesture.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
