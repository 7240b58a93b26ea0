/*
 * Holds one owner-lot record as six text fields and a numeric id. Every string starts empty, so
 * getters return "" rather than null until a setter stores something else. It declares itself
 * Parcelable.
 */
package com.telrolio.fl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FLOwnerLot implements Parcelable {
	
	private static final long serialVersionUID = 1L;
		
	/**
	 * The constructor does not set this, so it stays 0 until setId is called.
	 */
	private int _id;
	
	private String location;
	private String ownername;
	private String lotlocation;
	private String ownerid;
	private String lotspaceid;
	private String primarynamesort;
		
	public FLOwnerLot () {
		location = "";
		ownername = "";
		lotlocation = "";
		ownerid = "";
		lotspaceid = "";
		primarynamesort = "";
	}

	public void setId(int id) {
		this._id =  id;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getLotlocation() {
		return lotlocation;
	}

	public void setLotlocation(String lotlocation) {
		this.lotlocation = lotlocation;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getLotspaceid() {
		return lotspaceid;
	}

	public void setLotspaceid(String lotspaceid) {
		this.lotspaceid = lotspaceid;
	}

	public String getPrimarynamesort() {
		return primarynamesort;
	}

	public void setPrimarynamesort(String primarynamesort) {
		this.primarynamesort = primarynamesort;
	}

	@Override
	public int describeContents() {
		// Zero tells the framework that the parcelled form holds no special objects such as file
		// descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
}
