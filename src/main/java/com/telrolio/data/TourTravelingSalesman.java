package com.telrolio.data;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

/**
 * Orders tour stops greedily: start from the first stop, then keep going to the nearest stop not
 * yet visited.
 */
public class TourTravelingSalesman {
    private ArrayList<TourStop> tourstops;

    public TourTravelingSalesman(Context context, ArrayList<TourStop> tourstops) {

        this.tourstops = tourstops;
    }

    public ArrayList<TourStop> getTourStops() {
        // Works on the constructor's list itself, not a copy, so that list is empty after the
        // call. An empty list throws at get(0).
        ArrayList<TourStop> unsorted = this.tourstops;
        ArrayList<TourStop> sorted = new ArrayList<TourStop>();

        //Start with the first tour stop
        TourStop tourstopX = unsorted.get(0);

        //Remove the tour stop from the list
        unsorted.remove(0);

        //Add the first (starting) tour stop to the sorted tour stops
        sorted.add(tourstopX);

        //keep going until there aren't any tour stops left
        while (!unsorted.isEmpty()) {
            //Larger than any real distance
            float shortestY = Float.MAX_VALUE;
            // The comparison is strict, so on equal distances the earlier stop in the list is
            // chosen.
            int bestY = 0;


            // loop through the tour stops and find the closest one
            for (int y = 0; y < unsorted.size(); y++) {
                TourStop tourstopY = unsorted.get(y);

                float[] results = new float[1];
                // Distance in metres between the candidate and the current stop.
                Location.distanceBetween(tourstopY.getLatitude(), tourstopY.getLongitude(), tourstopX.getLatitude(), tourstopX.getLongitude(), results);
                float distance = results[0];

                if (distance < shortestY) {
                    shortestY = distance;
                    bestY = y;
                }

            }

            // get the closest tour stop
            TourStop shortstop = unsorted.get(bestY);

            // remove it from the original list
            unsorted.remove(bestY);

            // add the closest tour stop
            sorted.add(shortstop);

            //now change X (use Y our closest one)
            tourstopX = shortstop;
        }

        // e.g. with start A, B 500 m from A, and C 100 m from A, C comes next, then B.
        return sorted;

    }
}
