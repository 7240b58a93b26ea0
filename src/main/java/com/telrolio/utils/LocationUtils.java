package com.telrolio.utils;

import android.location.Location;

import java.math.BigDecimal;

/**
 * Distances between two points, converted from metres as Person and TourStop do.
 */
public class LocationUtils {

    private static float getDistanceInMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Whole feet, rounded.
     */
    public static double getDistanceInFeet(double lat1, double lon1, double lat2, double lon2) {
        return Math.round(3.2808399 * getDistanceInMeters(lat1, lon1, lat2, lon2));
    }

    /**
     * Rounded to whole feet first, then to one decimal of a mile, half up.
     */
    public static double getDistanceInMiles(double lat1, double lon1, double lat2, double lon2) {
        double miles = getDistanceInFeet(lat1, lon1, lat2, lon2) / 5280.0;
        return new BigDecimal(Double.toString(miles)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
