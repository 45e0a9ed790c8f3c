/*
 * Fetches one location fix and passes it to a caller-supplied LocationResult. getLocation picks
 * the best enabled provider, requests a single update from it and forwards the fix to gotLocation;
 * with no enabled provider it returns at once and the callback never runs.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    // Asks the best enabled provider for one fix and hands it to the result
    public void getLocation(Context context, final LocationResult locationResult) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no requirement, and true limits the choice to enabled providers,
        // so null means none is enabled.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        // The listener gets one fix and is not called again; with a null looper the callback runs
        // on the calling thread's looper.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationResult.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        }, null);
    }
}
