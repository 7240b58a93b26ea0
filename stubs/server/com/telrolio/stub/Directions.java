// Part of the local replacement of the app's servers (stubs/): Mapbox Directions v5 (api.mapbox.com), a straight-line route.
package com.telrolio.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Directions implements Module {
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    @Override
    public boolean handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        if (p.length != 6 || !p[1].equals("directions") || !p[2].equals("v5")) {
            return false;
        }
        // Only the first and last coordinates are used, so any waypoints between them are dropped
        // and the answer lists two waypoints; the real API routes through every coordinate and
        // returns one waypoint for each. No access token is checked either.
        String[] points = p[5].replace(".json", "").split(";");
        double[] from = lonLat(points[0]);
        double[] to = lonLat(points[points.length - 1]);
        // Any value but polyline, including none or geojson, gives precision 6 here; the real API
        // defaults to polyline at precision 5 and answers geojson with GeoJSON geometry.
        int precision = "polyline".equals(Http.query(ex).get("geometries")) ? 5 : 6;
        String mode = p[4].split("-")[0];
        double meters = meters(from, to);
        double seconds = meters / (mode.equals("walking") ? 1.4 : mode.equals("cycling") ? 4.2 : 11);
        double bearing = bearing(from, to);

        Map<String, Object> depart = step(meters, seconds, polyline(precision, from, to), mode,
                maneuver(from, 0, bearing, "depart", "Head " + COMPASS[(int) Math.round(bearing / 45) % 8]));
        Map<String, Object> arrive = step(0, 0, polyline(precision, to, to), mode,
                maneuver(to, bearing, 0, "arrive", "You have arrived at your destination"));
        Map<String, Object> leg = map("distance", meters, "duration", seconds, "summary", "",
                "steps", Arrays.asList(depart, arrive));
        Map<String, Object> route = map("distance", meters, "duration", seconds, "weight", seconds,
                "weight_name", "routability", "geometry", polyline(precision, from, to), "legs", Arrays.asList(leg));
        Map<String, Object> answer = map("code", "Ok", "routes", Arrays.asList(route), "waypoints",
                Arrays.asList(map("name", "", "location", from), map("name", "", "location", to)));
        Http.send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer));
        return true;
    }

    private static Map<String, Object> step(double meters, double seconds, String geometry, String mode, Map<String, Object> maneuver) {
        return map("distance", meters, "duration", seconds, "weight", seconds, "geometry", geometry, "name", "",
                "mode", mode, "maneuver", maneuver);
    }

    private static Map<String, Object> maneuver(double[] at, double before, double after, String type, String instruction) {
        return map("location", at, "bearing_before", before, "bearing_after", after, "type", type,
                "modifier", "straight", "instruction", instruction);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static double[] lonLat(String point) {
        String[] xy = point.split(",");
        return new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])};
    }

    private static double meters(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]), dLon = Math.toRadians(b[0] - a[0]);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The encoded polyline (Google's algorithm) of the [lon, lat] points, at 5 or 6 decimal digits. */
    private static String polyline(int precision, double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[1] * Math.pow(10, precision));
            long lon = Math.round(point[0] * Math.pow(10, precision));
            for (long v : new long[]{lat - lastLat, lon - lastLon}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }
}
