// Stand-in for the Mapbox map SDK's LatLngBounds (bounds that do not cross the antimeridian).
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

public class LatLngBounds {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public double getLatNorth() {
        return north;
    }

    public double getLatSouth() {
        return south;
    }

    public double getLonEast() {
        return east;
    }

    public double getLonWest() {
        return west;
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public static final class Builder {
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;

        public Builder includes(List<LatLng> points) {
            for (LatLng point : points) {
                north = Math.max(north, point.getLatitude());
                south = Math.min(south, point.getLatitude());
                east = Math.max(east, point.getLongitude());
                west = Math.min(west, point.getLongitude());
            }
            return this;
        }

        public LatLngBounds build() {
            // This build fails only when no point was included, with IllegalStateException;
            // Mapbox's build throws InvalidLatLngBoundsException for fewer than two points.
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
