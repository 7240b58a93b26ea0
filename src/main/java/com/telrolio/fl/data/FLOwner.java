/*
 * Holds one owner record as text fields with getters and setters. Every text field starts as an
 * empty string, so getters return "" rather than null unless a setter stores null. The type is
 * declared Parcelable, and describeContents reports no file descriptors.
 */
package com.telrolio.fl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FLOwner implements Parcelable {

	private static final long serialVersionUID = 1L;
	/**
	 * The id is a separate int field that starts at 0 until setId is called.
	 */
	private int _id;
	
	private String locationcd = "";
	private String ownrid = "";
	private String primarylastname = "";
	private String primaryfirstname = "";
	private String primarynamesort = "";
	private String countlotspaceid = ""; 

	public void setId(int _id) {
		this._id = _id;
	}
	
	public int getId() {
		return this._id;
	}
	
	public String getLocationcd() {
		return locationcd;
	}

	public void setLocationcd(String locationcd) {
		this.locationcd = locationcd;
	}

	public String getOwnrid() {
		return ownrid;
	}

	public void setOwnrid(String ownrid) {
		this.ownrid = ownrid;
	}

	public String getPrimarylastname() {
		return primarylastname;
	}

	public void setPrimarylastname(String primarylastname) {
		this.primarylastname = primarylastname;
	}

	public String getPrimaryfirstname() {
		return primaryfirstname;
	}

	public void setPrimaryfirstname(String primaryfirstname) {
		this.primaryfirstname = primaryfirstname;
	}

	public String getPrimarynamesort() {
		return primarynamesort;
	}

	public void setPrimarynamesort(String primarynamesort) {
		this.primarynamesort = primarynamesort;
	}

	public String getCountlotspaceid() {
		return countlotspaceid;
	}

	public void setCountlotspaceid(String countlotspaceid) {
		this.countlotspaceid = countlotspaceid;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
