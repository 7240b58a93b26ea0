/*
 * Serializable holder for one tour stop with read accessors, plus visibility rules derived from
 * stop type, coordinates and description. It also pulls a deceased id from its links. Two private
 * helpers convert a distance in meters to whole feet, or to miles rounded to one decimal.
 */
package com.telrolio.data;

import android.net.Uri;
import android.view.View;

import com.telrolio.swagger.data.Link;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TourStop implements Serializable {
	
	private int id;
	private int tourId;
	private String title;
	private int resourceId;
	private double latitude;
	private double longitude;
	private String youtubeUrl;
	private String description;
	private String shortDescription;
	private String externalUrl;
	private String type;
	private int sortOrder;
	private String cemetery360Url;


	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}


	/**
	 * Searched by getDeceasedId for a link whose rel is deceased.
	 */
	private List<Link> links;
	public String getPicUrl() {
		return picUrl;
	}
	private String picUrl;

	private String audioUrl;
	private String videoUrl;

	public int getId() {
		return id;
	}

	public int getTourId() {
		return tourId;
	}

	public String getTitle() {
		return title;
	}
	
	public int getDistanceVisibility(){
		// Hidden for stops whose type is tour, ignoring case, or whose latitude is exactly 0.
		if (getStopType().compareToIgnoreCase("tour") == 0 || getLatitude() == 0) {
			return View.GONE;
		} else {
			return View.VISIBLE;
		}
	}

	public int getDescVisibility() {
		// Hidden when the description is null, is a single dash, or the stop has latitude 0.
		if (getDescription() == null || getDescription().compareToIgnoreCase("-") == 0 || getLatitude() == 0) {
			return View.GONE;
		} else {
			return View.VISIBLE;
		}
	}
	
	private int getDistanceInFeet(double thisDistance){
		double dblFeet = 3.2808399 * thisDistance;
		return (int)Math.round(dblFeet);
	}
	
	private double getDistanceInMiles(double thisDistance){
		int intFeet;
		double dblFeet = 3.2808399 * thisDistance;
		// Rounds to whole feet before dividing: 1000 m gives 3280.84 ft, rounded to 3281. Then
		// 3281/5280 is about 0.621, which HALF_UP at one decimal makes 0.6.
		intFeet = (int)Math.round(dblFeet);
		
		double dblReturn = intFeet / 5280.0;	
		// Going through Double.toString makes BigDecimal round the printed decimal rather than the
		// exact binary value of the double.
		BigDecimal bd = new BigDecimal(Double.toString(dblReturn));
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
	}
	public String getStopType() {
		return type;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}


	
	public String getYoutubeLink() {
		return youtubeUrl;
	}
	public String getDescription() {
		return description;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public int getDeceasedId() {
		// Returns the number at the end of the first deceased link's href, so an href ending in
		// /people/42 gives 42. It returns -1 if no link matches, and a non-numeric last segment
		// makes Integer.valueOf throw NumberFormatException.
		for (Link link : links) {
			if ("deceased".equalsIgnoreCase(link.getRel())) {
				Uri uri = Uri.parse(link.getHref());

				return Integer.valueOf(uri.getLastPathSegment());
			}
		}

		return -1;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getCemetery360Url() {
		return cemetery360Url;
	}
}
