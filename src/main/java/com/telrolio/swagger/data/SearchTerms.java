/*
 * Assembles search criteria under a fixed client id through a Builder. The setters store optional
 * name, cemetery, coordinate and distance values, and build copies them into a fresh nested Terms
 * object. Empty names and unset numbers are skipped, which leaves those Terms fields null.
 */
package com.telrolio.swagger.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTerms {

    private String clientId = "YOUR_CLIENT_ID";
    private Terms terms = new Terms();

    public static class Builder {

        private String firstName;
        private String lastName;
        private Integer cemeteryId;
        private Double latitude;
        private Double longitude;
        private Integer distanceInFeet;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        /**
         * Each build returns a new SearchTerms, so one Builder can produce several independent
         * queries.
         */
        public SearchTerms build()  {
            SearchTerms search = new SearchTerms();
            // The id is added unconditionally, so without addCemeteryId the list holds a single
            // null entry.
            search.terms.cemeteryIds.add(cemeteryId);
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the name null in
            // Terms.
            if (!TextUtils.isEmpty(firstName)) {
                search.terms.firstName = firstName;
            }
            if (!TextUtils.isEmpty(lastName)){
                search.terms.lastName = lastName;
            }
            if (latitude != null) {
                search.terms.latitude = latitude;
            }

            if (longitude != null) {
                search.terms.longitude = longitude;
            }

            if (distanceInFeet != null) {
                search.terms.distanceInFeet = distanceInFeet;
            }
            return search;
        }

        /**
         * Replaces rather than appends, so after several calls only the last id reaches build.
         */
        public Builder addCemeteryId(Integer cemId) {
            this.cemeteryId = cemId;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setDistanceInFeet(int distanceInFeet) {
            this.distanceInFeet = distanceInFeet;
            return this;
        }
    }


    /**
     * Terms is a non-static inner class, so each Terms instance is tied to its enclosing
     * SearchTerms.
     */
    private class Terms {
        private String firstName;
        private String lastName;
        private List<Integer> cemeteryIds = new ArrayList<>();
        public Integer distanceInFeet;
        public Double latitude;
        public Double longitude;
    }

}
