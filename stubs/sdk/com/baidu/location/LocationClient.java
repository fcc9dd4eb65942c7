/*
 * The places are Android's cached fixes, however old, whereas Baidu's client works out a fresh
 * place itself from GPS, Wi-Fi and cell towers.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu location SDK's LocationClient: each request (start, requestLocation,
// restart) tells the listeners, on the main thread, the newest last known place of Android's
// LocationManager (GPS and network, or network only); when there is none yet, the next place
// the LocationManager gets. Without the location permission the listeners get a diagnostic
// message instead.
public final class LocationClient {
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final int DIAGNOSTIC_NEED_PERMISSION = 4;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener nextPlace = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(nextPlace);
    }

    public void restart() {
        stop();
        start();
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        try {
            Location newest = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                deliver(newest);
            } else {
                // With GPS on, only GPS is asked for the next place, so where it gets no fix the
                // listeners hear nothing, whereas Baidu's client still answers with a network
                // place or a failure type.
                locationManager.requestSingleUpdate(providers[0], nextPlace, Looper.getMainLooper());
            }
            return 0;
        } catch (SecurityException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onLocDiagnosticMessage(TYPE_CRITERIA_EXCEPTION, DIAGNOSTIC_NEED_PERMISSION, "定位权限未开启");
                    }
                }
            });
            return 2;
        }
    }

    private void deliver(Location location) {
        final BDLocation place = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(place);
                    }
                }
            }
        });
    }
}
