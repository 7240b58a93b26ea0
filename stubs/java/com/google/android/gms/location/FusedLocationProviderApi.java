// Stand-in for Google Play services' FusedLocationProviderApi: fixes come from the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        List<String> providers = manager.getAllProviders();
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = providers.contains(provider) ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = manager(client);
        android.location.LocationListener old = updates.remove(listener);
        if (old != null) {
            manager.removeUpdates(old);
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    manager.removeUpdates(this);
                }
            }
        };
        updates.put(listener, forward);
        List<String> providers = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers.contains(provider)) {
                // The LocationRequest is ignored: each listed provider is asked for every fix with
                // no minimum time or distance, so its interval and priority have no effect here.
                manager.requestLocationUpdates(provider, 0L, 0f, forward, Looper.getMainLooper());
            }
        }
    }
}
