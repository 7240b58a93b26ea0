// Stand-in for the Mapbox navigation SDK's MapboxNavigation: routes come from the Directions API through the real MapboxDirections client; no progress is tracked.
package com.mapbox.services.android.navigation.v5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.services.android.navigation.v5.milestone.MilestoneEventListener;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.api.directions.v5.DirectionsCriteria;
import com.mapbox.services.api.directions.v5.MapboxDirections;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.commons.models.Position;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapboxNavigation {
    private final String accessToken;

    public MapboxNavigation(Context context, String accessToken) {
        this.accessToken = accessToken;
    }

    /** Asks for a driving route with full geometry and steps; the callback runs on the main thread. */
    public void getRoute(Position origin, Position destination, final Callback<DirectionsResponse> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new MapboxDirections.Builder()
                .setAccessToken(accessToken)
                .setOrigin(origin)
                .setDestination(destination)
                .setProfile(DirectionsCriteria.PROFILE_DRIVING_TRAFFIC)
                .setOverview(DirectionsCriteria.OVERVIEW_FULL)
                .setSteps(true)
                .build()
                .enqueueCall(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(final Call<DirectionsResponse> call, final Response<DirectionsResponse> response) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(call, response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Call<DirectionsResponse> call, final Throwable t) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(call, t);
                            }
                        });
                    }
                });
    }

    /**
     * Listeners are never called here, while the SDK reports milestones as the route is followed.
     */
    public void addMilestoneEventListener(MilestoneEventListener listener) {
    }

    public void setLocationEngine(LocationEngine locationEngine) {
    }

    /**
     * Nothing starts here; the SDK's version starts its navigation service, which follows the
     * location engine along the route.
     */
    public void startNavigation(DirectionsRoute route) {
    }

    public void setSnapToRoute(boolean snapToRoute) {
    }

    public void endNavigation() {
    }
}
