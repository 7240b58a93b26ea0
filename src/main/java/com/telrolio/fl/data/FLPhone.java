/*
 * Holds one entry's sales-office and records-office phone numbers plus an id; the strings stay
 * null and the id 0 until their setters run.
 */
package com.telrolio.fl.data;

public class FLPhone {
	
	private int _id;
	private String phonesales;
	private String phonerecords;
		
	public void setId(int id) {
		this._id =  id;
	}
	
	public int getId() {
		return _id;
	}

	public String getPhonesales() {
		return phonesales;
	}

	public void setPhonesales(String phonesales) {
		this.phonesales = phonesales;
	}

	public String getPhonerecords() {
		return phonerecords;
	}

	public void setPhonerecords(String phonerecords) {
		this.phonerecords = phonerecords;
	}
		
}
