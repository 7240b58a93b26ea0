// Stand-in for the Mapbox navigation SDK's MilestoneEventListener.
package com.mapbox.services.android.navigation.v5.milestone;

import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;

public interface MilestoneEventListener {
    void onMilestoneEvent(RouteProgress routeProgress, String instruction, int identifier);
}
