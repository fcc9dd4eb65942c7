package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.SDKInitializer;

// Stand-in for the Baidu map SDK's MapView: a plain View (no map tiles) holding a BaiduMap; it
// draws the map's overlays and the user's place, and turns taps and drags into the map's taps and
// moves.
public class MapView extends View {
    private final BaiduMap map;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As with the map SDK, a map can only be made after SDKInitializer.initialize.
        SDKInitializer.getContext();
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    // This map draws no scale bar and no zoom buttons.
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    // Nothing renders in the background, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.hypot(dx, dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                map.tap(event.getX(), event.getY());
            } else {
                map.moveBy(dx, dy);
            }
        }
        return true;
    }
}
