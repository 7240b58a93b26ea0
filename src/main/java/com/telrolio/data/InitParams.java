/*
 * Gson maps fields by their own names, except latitude and longitude, which are read from the
 * Latitude_360 and Longitude_360 keys.
 */
package com.telrolio.data;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the initialization parameters for the current cemetery 
 */
public class InitParams {

    public String cemeteryName;
    public int cemeteryId;
    public boolean isAdmin;
    public int multicem;
    public int cem360;
    @SerializedName("Latitude_360")
    public double latitude;
    @SerializedName("Longitude_360")
    public double longitude;
}
