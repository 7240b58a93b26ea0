/*
 * Holds one burial record built from downloaded XML: name parts, coordinates, plot identifiers and
 * links, plus display strings derived from them. Some setters rewrite their input. The last-name
 * setter strips either of two cemetery names and records which one it found. The location setter
 * swaps English labels for localized strings, and the location getter trims that text further for
 * those two cemeteries. setDistance also fills a formatted value and a unit label, which stay null
 * until it runs.
 */
package com.telrolio.data;

import android.content.Context;
import android.location.Location;

import com.telrolio.pinelawn.R;

import java.io.Serializable;
import java.math.BigDecimal;

public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name parts start as empty strings, so until a setter stores something else, getFullName and
	 * the list adapter print nothing for a missing part rather than "null".
	 */
	private String firstName = "", middleName = "", lastName = "";
	private int _id;
	private double longitude, latitude, distance;
	private String dob, dod;
	private String link;
	private String cemetery;
	private String section, plot;
	private String youtubeLink, imageLink;
	private Boolean hasImage = false;
	/**
	 * distancepref holds the number as text and distancemeasure the unit label; only setDistance
	 * assigns them.
	 */
	private String distancemeasure, distancepref;
	private String location = "";
	private String obituary;
	private String plotid;
	/**
	 * Selection flag behind setChecked and isChecked, written by the plot-list checkbox.
	 */
	private boolean selPlotList = false;
	private String burialDate;
	private String endowment;
	private String HMIS_ID;
	private String loc;

	/**
	 * setDistance and setLocation read label strings through this, so it must be non-null when
	 * they run; being transient it is not restored by deserialization and must be reassigned
	 * first.
	 */
	public transient Context context;

	public Person(Context context) {
		this.context = context;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public int getId() {
		return _id;
	}

	public String getFullName() {
		// Joins only the non-null, non-empty parts, putting a space after the first and middle
		// names; first "Ann", middle "" and last "Lee" give "Ann Lee", while an empty last name
		// leaves a trailing space, as in "Ann ".
		String strNameDisplay = "";

		if (getFirstName() != null && getFirstName().compareTo("") != 0) {
			strNameDisplay = strNameDisplay + getFirstName() + " ";
		}

		if (getMiddleName() != null && getMiddleName().compareTo("") != 0) {
			strNameDisplay = strNameDisplay + getMiddleName() + " ";
		}

		if (getLastName() != null && getLastName().compareTo("") != 0) {
			strNameDisplay = strNameDisplay + getLastName();
		}

		return strNameDisplay;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setChecked(boolean selplotlist) {
		this.selPlotList = selplotlist;
	}

	public boolean isChecked() {
		return selPlotList;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDob() {
		return dob;
	}

	public void setDod(String dod) {
		this.dod = dod;
	}

	public String getDod() {
		return dod;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Location getGpsLocation() {
		Location gpsLocation = null;

		// A zero latitude or longitude counts as no position, so the method returns null and
		// callers must check for it.
		if (this.latitude != 0 && this.longitude != 0) {
			gpsLocation = new Location("database");
			gpsLocation.setLatitude(this.latitude);
			gpsLocation.setLongitude(this.longitude);
		}

		return gpsLocation;
	}

	public void setDistance(double distance) {
		this.distance = distance;

		// Distance is taken as meters (3.2808399 feet per meter), and 528 feet is a tenth of a
		// mile. For example, 160 rounds to 525 feet and is shown as "525" with the feet label. 200
		// rounds to 656 feet, and 656 / 5280 = 0.124, shown as "0.1" with the miles label.
		if (getDistanceInFeet(distance) > 528) {
			this.distancepref = "" + getDistanceInMiles(distance);
			this.distancemeasure = context.getResources().getString(R.string.lbl_miles);
		} else {
			this.distancepref = "" + getDistanceInFeet(distance);
			this.distancemeasure = context.getResources().getString(R.string.lbl_feet);
		}
	}

	public double getDistance() {
		return distance;
	}
	
	public String getDistanceMeasure() {
		return this.distancemeasure;
	}
	
	public String getDistancePref() {
		return this.distancepref;
	}

	private int getDistanceInFeet(double thisDistance) {
		return (int) Math.round(3.2808399 * thisDistance);
	}
	
	private double getDistanceInMiles(double thisDistance) {
		// Rounds to whole feet first, so the miles figure comes from the same foot count that
		// setDistance compared with 528.
		int distanceInFeet = (int) Math.round(3.2808399 * thisDistance);

		double distanceInMiles = distanceInFeet / 5280.0;
		// Building from the double's decimal string makes half-up rounding act on the printed
		// digits: 792 feet gives 0.15, which becomes 0.2, whereas the binary value of 0.15 sits
		// slightly below it and would round to 0.1.
		BigDecimal roundedValue = new BigDecimal(Double.toString(distanceInMiles));
	    roundedValue = roundedValue.setScale(1, BigDecimal.ROUND_HALF_UP);

		return roundedValue.doubleValue();
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public String getStandardMemorialLink() {
		return "https://www.memorial-records.example/memorials/default.asp?Id="
				+ Integer.toString(getId());
	}

	/**
	 * Compare the distance from this element with another element
	 */
	public int compareTo(Person person2) {

		int returnInt;

		// The result depends on distance alone, so different people can compare as 0; if either
		// distance is NaN, both tests fail and the result is 1.
		if (this.getDistance() < person2.getDistance()) {
			returnInt = -1;
		} else if (this.getDistance() == person2.getDistance()) {
			returnInt = 0;
		} else {
			returnInt = 1;
		}

		return returnInt;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return (this.middleName == null) ? "" : this.middleName;
	}

	public void setLastName(String lastName) {

		// The input must be non-null. Every occurrence of a recognized cemetery name is removed
		// and recorded in cemetery; if both names appear, the second check decides the cemetery.
		if (lastName.contains("Pineywood Cemetery")) {
			lastName = lastName.replaceAll("Pineywood Cemetery", "");
			this.cemetery = "Pineywood Cemetery";
		}
		
		if (lastName.contains("Palm Cemetery")) {
			lastName = lastName.replaceAll("Palm Cemetery", "");
			this.cemetery = "Palm Cemetery";
		}

		this.lastName = lastName;

	}

	public String getLastName() {
		return lastName;
	}

	public String getCemetery() {
		return this.cemetery;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getSection() {
		return this.section;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getPlot() {
		return this.plot;
	}

	public void setYoutubeLink(String youtubeLink) {
		this.youtubeLink = youtubeLink;
	}

	public String getYoutubeLink() {
		return this.youtubeLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getImageLink() {
		return this.imageLink;
	}

	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}

	public Boolean getHasImage() {
		return this.hasImage;
	}

	public void setObituary(String obituary) {
		this.obituary = obituary;
	}

	private String stopType;

	public void setStopType(String stopType) {
		this.stopType = stopType;
	}
	
	public String getStopType() {
		return this.stopType;
	}

	public String getObituary() {
		return this.obituary != null ? this.obituary : "";
	}

	public void setPlotid(String plotid) {
		this.plotid = plotid;
	}

	public String getPlotid() {
		return this.plotid;
	}

	public String getPlotLink() {
		return this.getPlotid() != null ? "https://www.memorial-records.example/Private/DroidPlot.asp?Id="
				+ this.getPlotid()
				: "";
	}

	public void setLocation(String location) {

		// The input and context must be non-null. Each English label is replaced wherever it
		// occurs, even inside a longer word, by its localized resource string.
		String strLocation = location;
		strLocation = strLocation.replaceAll("Grave",
				context.getResources().getString(R.string.lbl_grave));
		strLocation = strLocation.replaceAll("Row",
				context.getResources().getString(R.string.lbl_row));
		strLocation = strLocation.replaceAll("Section",
				context.getResources().getString(R.string.lbl_section));

		this.location = strLocation;
	}

	public String getLocation() {
		String strLocation = location;

		// For either recognized cemetery, every "Grave: 1" is removed from the returned text only;
		// the stored location is left unchanged.
		if (this.cemetery != null) {
			if (this.cemetery.compareTo("Pineywood Cemetery") == 0) {
				strLocation = strLocation.replaceAll(
						"Grave: 1", "");
			}
			
			if (this.cemetery.compareTo("Palm Cemetery") == 0) {
				strLocation = strLocation.replaceAll(
						"Grave: 1", "");
			}
		}

		return strLocation;
	}

	public String getEndowment() {
		return this.endowment == null ? "" : this.endowment;
	}

	public void setEndowment(String endowment) {
		this.endowment = endowment;
	}

	public String getBurialDate() {
		return burialDate;
	}

	public void setBurialDate(String burialDate) {
		this.burialDate = burialDate;
	}

	public String getHMIS_ID() {
		return HMIS_ID;
	}

	public void setHMIS_ID(String hMIS_ID) {
		HMIS_ID = hMIS_ID;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

}
