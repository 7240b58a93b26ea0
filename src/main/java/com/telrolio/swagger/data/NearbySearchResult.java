/*
 * Pairs a search result with its distance in feet and carries the pair through Android Parcels.
 * writeToParcel writes the nested result first and then the distance, and the Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.telrolio.swagger.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbySearchResult implements Parcelable {

    public SearchResult searchResult;
    public Double distanceInFeet;

    protected NearbySearchResult() {
    }

    protected NearbySearchResult(Parcel in) {
        searchResult = in.readParcelable(SearchResult.class.getClassLoader());
        distanceInFeet = in.readDouble();
    }

    public static final Creator<NearbySearchResult> CREATOR = new Creator<NearbySearchResult>() {
        @Override
        public NearbySearchResult createFromParcel(Parcel in) {
            return new NearbySearchResult(in);
        }

        @Override
        public NearbySearchResult[] newArray(int size) {
            return new NearbySearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(searchResult, 0);
        // writeDouble takes a primitive, so distanceInFeet is unboxed here and must be non-null
        // before parceling.
        dest.writeDouble(distanceInFeet);
    }

    public NearbySearchResult(SearchResult searchResult, Double distanceInFeet) {
        this.searchResult = searchResult;
        this.distanceInFeet = distanceInFeet;
    }
}
