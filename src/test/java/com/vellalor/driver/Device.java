package com.vellalor.driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

/** What the phone itself gives the app in a test: its GPS fixes. */
public final class Device {

    private Device() {
    }

    /** A GPS fix at the place, now, and what the app posts for it run. */
    public static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Provider, time, elapsed realtime and accuracy are what Location.isComplete asks of a
        // fix, so none of them may be left unset.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the location callbacks the shadow posted for this fix.
        Await.settle(0);
    }

    /** The phone has no fix yet: none known to the GPS provider, none kept by the app. */
    public static void none() {
        Context app = RuntimeEnvironment.getApplication();
        // Both must be cleared; the app otherwise falls back on the one it kept.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ((com.vellalor.driver.tool.MyApplication) app).setApplocation(null);
    }
}
