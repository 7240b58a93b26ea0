/*
 * Plain holder for one plot's id, location text and coordinates, each read and written through its
 * own getter and setter with no checks; the coordinates stay 0.0 until set.
 */
package com.telrolio.data;

/**
 * One plot for sale: its location text, coordinates and id.
 */
public class Plot {

	private int _id;
	private String loc;
	private double latitude, longitude;

	public void setId(int id) {
		this._id = id;
	}

	public int getId() {
		return _id;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
