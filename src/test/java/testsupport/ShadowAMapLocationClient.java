/*
 * A Robolectric shadow of the location client. setLocationListener keeps the client's listener and
 * startLocation queues it in the static started list. deliver sends one fix to every queued
 * listener and empties the list, so a client must be started again to receive another fix.
 */
package testsupport;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's location fix: under Robolectric the location SDK's client is built as on a phone (it still
 * needs the start-up privacy calls), but the host has no positioning, so a test hands the fix to the
 * listeners of the clients that were started.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    /**
     * Static, so it is shared by all clients and by tests of one sandbox; only deliver clears it
     * here.
     */
    public static final List<AMapLocationListener> started = new ArrayList<>();
    private AMapLocationListener listener;

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        // A client started before setLocationListener queues null, and deliver then throws
        // NullPointerException on it.
        started.add(listener);
    }

    public static void deliver(double lat, double lng, String city, String district) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setCity(city);
        fix.setDistrict(district);
        // Iterating over a copy lets a listener call startLocation during delivery without a
        // ConcurrentModificationException, but such a restart is dropped by the clear that
        // follows.
        for (AMapLocationListener l : new ArrayList<>(started)) l.onLocationChanged(fix);
        started.clear();
    }
}
