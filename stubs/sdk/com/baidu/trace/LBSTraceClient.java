package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Baidu trace SDK's LBSTraceClient; the trace service is played in this process.
// While gathering (between startGather and stopGather/stopTrace) each place Android's
// LocationManager reports by GPS is recorded, with the time it came, as a point of the traced
// entity; queryHistoryTrack answers (on the main thread) the entity's points between the times
// asked, oldest first, one page at a time.
public class LBSTraceClient {
    /**
     * Points are kept only in this static in-memory map, keyed by service id and entity name, so
     * they are gone when the process ends. The Baidu trace service keeps them on its servers for
     * any client to query.
     */
    private static final Map<String, List<TrackPoint>> tracks = new HashMap<>();

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Trace trace;

    private final LocationListener gatherer = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            record(location);
        }
    };

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        this.trace = trace;
        answer(listener, new Runnable() {
            @Override
            public void run() {
                // Success (0) is always reported and no server is contacted, unlike the Baidu SDK,
                // which can report failures such as network errors.
                listener.onStartTraceCallback(0, "成功");
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        final int status;
        final String message;
        if (trace == null) {
            status = 12002;
            message = "服务未开启";
        } else {
            status = startGathering() ? 0 : 12003;
            message = status == 0 ? "成功" : "定位权限未开启";
        }
        answer(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(status, message);
            }
        });
    }

    public void stopGather(final OnTraceListener listener) {
        locationManager.removeUpdates(gatherer);
        answer(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(0, "成功");
            }
        });
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        locationManager.removeUpdates(gatherer);
        this.trace = null;
        answer(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(0, "成功");
            }
        });
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        final HistoryTrackResponse response;
        if (request.getEntityName() == null || request.getEntityName().isEmpty()) {
            response = new HistoryTrackResponse(2, "参数错误：entity_name为空", 0, null);
        } else {
            List<TrackPoint> found = new ArrayList<>();
            synchronized (tracks) {
                List<TrackPoint> track = tracks.get(request.getServiceId() + "/" + request.getEntityName());
                if (track != null) {
                    for (TrackPoint point : track) {
                        if (point.getLocTime() >= request.getStartTime() && point.getLocTime() <= request.getEndTime()) {
                            found.add(point);
                        }
                    }
                }
            }
            int from = Math.min(found.size(), (request.getPageIndex() - 1) * request.getPageSize());
            int to = Math.min(found.size(), from + request.getPageSize());
            response = new HistoryTrackResponse(0, "成功", found.size(), new ArrayList<>(found.subList(from, to)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    private boolean startGathering() {
        try {
            // Every GPS fix is recorded as it comes, with no interval between points, unlike the
            // Baidu SDK, which gathers at a set interval.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gatherer, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                record(last);
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    private void record(Location location) {
        if (trace == null) {
            return;
        }
        TrackPoint point = new TrackPoint(new LatLng(location.getLatitude(), location.getLongitude()), System.currentTimeMillis() / 1000);
        synchronized (tracks) {
            String key = trace.serviceId + "/" + trace.entityName;
            if (!tracks.containsKey(key)) {
                tracks.put(key, new ArrayList<TrackPoint>());
            }
            tracks.get(key).add(point);
        }
    }

    private void answer(OnTraceListener listener, Runnable callback) {
        if (listener != null) {
            handler.post(callback);
        }
    }
}
