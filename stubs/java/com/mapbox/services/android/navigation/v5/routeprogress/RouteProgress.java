// Stand-in for the Mapbox navigation SDK's RouteProgress: the progress along a route given to milestone listeners.
package com.mapbox.services.android.navigation.v5.routeprogress;

public class RouteProgress {
}
