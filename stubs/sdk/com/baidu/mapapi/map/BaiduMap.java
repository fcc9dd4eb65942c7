/*
 * Overlays are drawn in the order they were added, so zIndex does not decide what covers what, as
 * it does on Baidu's map; only tap weighs zIndex.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu map SDK's BaiduMap (no map tiles): keeps the overlays and markers, the
// status (centre, zoom), the user's place and the listeners; status changes reach the
// OnMapStatusChangeListener on the main thread, taps on the MapView reach the marker under them
// (OnMarkerClickListener) or else the OnMapClickListener.
public class BaiduMap {
    private static final float MIN_ZOOM = 4;
    private static final float MAX_ZOOM = 21;
    private static final int TAP_RADIUS_DP = 24;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData locationData;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (myLocationEnabled && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING
                && (data.latitude != mapStatus.target.latitude || data.longitude != mapStatus.target.longitude)) {
            changeStatus(new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom));
        }
        mapView.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Projection getProjection() {
        return new Projection(mapStatus, mapView.getWidth(), mapView.getHeight(), mapView.getResources().getDisplayMetrics().density);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.invalidate();
    }

    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * There is no animation: the status jumps at once and the listener hears start, a single
     * change and finish together, whereas Baidu's map moves over several frames and reports each
     * step.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.status != null) {
            changeStatus(new MapStatus(update.status.target != null ? update.status.target : mapStatus.target,
                    Float.isNaN(update.status.zoom) ? mapStatus.zoom : update.status.zoom));
        } else {
            changeStatus(new MapStatus(update.bounds.getCenter(), zoomToShow(update.bounds)));
        }
    }

    /**
     * The largest zoom at which the box fits the view (the current zoom while the view has no size
     * or the box no span).
     */
    private float zoomToShow(LatLngBounds bounds) {
        double cos = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double metresPerPixel = Math.max(
                (bounds.northeast.longitude - bounds.southwest.longitude) * Projection.METRES_PER_DEGREE * cos / mapView.getWidth(),
                (bounds.northeast.latitude - bounds.southwest.latitude) * Projection.METRES_PER_DEGREE / mapView.getHeight());
        if (!(metresPerPixel > 0) || Double.isInfinite(metresPerPixel)) {
            return mapStatus.zoom;
        }
        double zoom = Math.log(Projection.EQUATOR_METRES_PER_TILE_PIXEL * cos
                / (metresPerPixel * mapView.getResources().getDisplayMetrics().density)) / Math.log(2);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(zoom)));
    }

    private void changeStatus(final MapStatus status) {
        mapStatus = status;
        mapView.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The onMapStatusChangeStart overload that takes a reason is never called here,
                // while Baidu's map uses it to tell a user's gesture from the app's animation.
                if (onMapStatusChangeListener != null) {
                    onMapStatusChangeListener.onMapStatusChangeStart(status);
                    onMapStatusChangeListener.onMapStatusChange(status);
                    onMapStatusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /**
     * A drag of the map by (dx, dy) pixels.
     */
    void moveBy(float dx, float dy) {
        // A drag moves the map only once, when the finger lifts, and no gesture zooms, whereas
        // Baidu's map follows the finger and zooms on pinch and double tap.
        if (uiSettings.scrollGesturesEnabled) {
            Point centre = new Point(Math.round(mapView.getWidth() / 2f - dx), Math.round(mapView.getHeight() / 2f - dy));
            changeStatus(new MapStatus(getProjection().fromScreenLocation(centre), mapStatus.zoom));
        }
    }

    /**
     * A tap at (x, y): the topmost marker within reach gets it, else the map.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        // A marker counts as hit within this radius of its position, not over its icon as on
        // Baidu's map.
        float reach = TAP_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
        Marker tapped = null;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && (tapped == null || overlay.options.zIndex >= tapped.options.zIndex)) {
                Point point = projection.toScreenLocation(((Marker) overlay).getPosition());
                if (Math.hypot(point.x - x, point.y - y) <= reach) {
                    tapped = (Marker) overlay;
                }
            }
        }
        if (tapped != null) {
            if (onMarkerClickListener != null) {
                onMarkerClickListener.onMarkerClick(tapped);
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(0xFFF5F3EF);
        for (Overlay overlay : overlays) {
            overlay.options.draw(canvas, projection, paint);
        }
        if (myLocationEnabled && locationData != null) {
            Point point = projection.toScreenLocation(new LatLng(locationData.latitude, locationData.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x330000FF);
            canvas.drawCircle(point.x, point.y, projection.metresToPixels(locationData.accuracy), paint);
            if (myLocationConfiguration != null && myLocationConfiguration.customMarker != null
                    && myLocationConfiguration.customMarker.bitmap != null) {
                canvas.drawBitmap(myLocationConfiguration.customMarker.bitmap, point.x - myLocationConfiguration.customMarker.bitmap.getWidth() / 2f,
                        point.y - myLocationConfiguration.customMarker.bitmap.getHeight() / 2f, paint);
            } else {
                paint.setColor(Color.BLUE);
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
