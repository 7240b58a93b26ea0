/*
 * Holds one deceased person's burial record for display: names, dates, plot and cemetery, map
 * coordinates, media links and a distance from the viewer. Several setters do more than store a
 * value. setDistance turns a raw distance into a rounded display number plus a localized unit
 * label. setLocation swaps location keywords for localized labels. setLastName moves an embedded
 * cemetery name into the cemetery field. The two localized steps read string resources through the
 * context, so a context must be present before setDistance or setLocation runs.
 */
package com.telrolio.swagger.data;

import android.content.Context;
import android.location.Location;

import com.telrolio.pinelawn.R;

import java.io.Serializable;
import java.math.BigDecimal;

public class SwaggerPerson implements Serializable
{

	/**
	 * Fixed version id for Java serialization of this record.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;

	private String stopType;
	
	/**
	 * Names default to empty, so getFullName skips them until they are set.
	 */
	private String firstName = "", middleName = "", lastName = "";

	private String dob, dod;
	
	private String plotid;

	private double latitude;

	private double longitude;

	private String link;

	private double distance;

	private String distancemeasure;

	private String distancepref;

	private String cemetery;

	private String section;

	private String plot;

	private String youtubeLink;

	private String imageLink;

	private Boolean hasImage = false;

	private String location = "";

	/**
	 * Plot-list selection flag, read and written through isChecked and setChecked.
	 */
	private boolean selPlotList = false;
	
	private String obituary;

	private String endowment;

	private String burialDate;

	private String HMIS_ID;

	private String loc;
	
	/**
	 * Transient, so it is not serialized and is null after deserialization; it must be set again
	 * before setDistance or setLocation is called.
	 */
	public transient Context context;

	public SwaggerPerson(Context context)
	{
		this.context = context;
	}

	public int getId()
	{
		return _id;
	}

	public void setId(int _id)
	{
		this._id = _id;
	}

	/**
	 * Joins the non-empty names, putting a space after the first and middle names; e.g. "Ann", "",
	 * "Lee" gives "Ann Lee", while a missing last name leaves a trailing space, as in "Ann ".
	 */
	public String getFullName()
	{
		String strNameDisplay = "";

		if (getFirstName() != null && getFirstName().compareTo("") != 0)
		{
			strNameDisplay += getFirstName() + " ";
		}

		if (getMiddleName() != null && getMiddleName().compareTo("") != 0)
		{
			strNameDisplay += getMiddleName() + " ";
		}

		if (getLastName() != null && getLastName().compareTo("") != 0)
		{
			strNameDisplay += getLastName();
		}

		return strNameDisplay;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public boolean isChecked()
	{
		return selPlotList;
	}

	public void setChecked(boolean selplotlist)
	{
		selPlotList = selplotlist;
	}

	public String getDob()
	{
		return dob;
	}

	public void setDob(String dob)
	{
		this.dob = dob;
	}

	public String getDod()
	{
		return dod;
	}

	public void setDod(String dod)
	{
		this.dod = dod;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public Location getGpsLocation()
	{
		Location location = null;

		// A zero in either coordinate counts as unset, so callers receive null and must check for
		// it.
		if (latitude != 0.0 && longitude != 0.0 )
		{
			// The provider string only labels where the fix came from.
			location = new Location("database");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}

		return location;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;

		// The threshold test converts the distance truncated to a whole number, while the stored
		// display value uses the full value. 528 feet is a tenth of a mile: at or below it the
		// distance shows in feet, above it in miles.
		if (this.getDistanceInFeet((int) distance) > 528)
		{
			// E.g. 200 gives 656 feet, which is over 528, so miles are used: 656 / 5280 = 0.124,
			// rounded to "0.1".
			this.distancepref = "" + getDistanceInMiles(distance);
			this.distancemeasure = context.getResources().getString(R.string.lbl_miles);
		}
		else
		{
			// E.g. 100 gives 328 feet, shown as "328" with the feet label.
			this.distancepref = "" + getDistanceInFeet(distance);
			this.distancemeasure = context.getResources().getString(R.string.lbl_feet);
		}
	}

	public String getDistanceMeasure()
	{
		return distancemeasure;
	}

	public String getDistancePref()
	{
		return distancepref;
	}

	/**
	 * Multiplies by the meters-to-feet factor and rounds to the nearest whole foot.
	 */
	private int getDistanceInFeet(double thisDistance)
	{
		double dblFeet = 3.2808399 * (thisDistance);
		return (int) Math.round(dblFeet);
	}

	/**
	 * Rounds to whole feet first, then divides by 5280 and rounds half-up to one decimal place.
	 * Building the BigDecimal from the decimal string keeps binary error in the double from
	 * tipping the rounding.
	 */
	private double getDistanceInMiles(double thisDistance)
	{
		double dblFeet = 3.2808399 * (thisDistance);
		int intFeet = (int) Math.round(dblFeet);
		double dblReturn = intFeet / 5280.0;
		BigDecimal bigDecimal = new BigDecimal(Double.toString(dblReturn));
		bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.doubleValue();
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getStandardMemorialLink()
	{
		// Link built from the numeric id alone.
		return "https://www.memorial-portal.example/memorials/default.asp?Id=" + Integer.toString(getId());
	}

	/**
	 * Orders by distance ascending: -1 when this record is nearer, 0 when equal, 1 otherwise.
	 */
	public int compareTo(SwaggerPerson person2)
	{
		return (getDistance() < person2.getDistance() ? -1 : (getDistance() == person2.getDistance() ? 0 : 1));
	}

	public String getMiddleName()
	{
		// Reports null as empty.
		return (middleName == null ? "" : middleName);
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	public String getLastName()
	{
		return lastName;
	}

	/**
	 * This is the only place in the class that gives the cemetery field a value. Both checks run,
	 * so if both names appear, the second one wins.
	 */
	public void setLastName(String lastName)
	{
		
		//Check if this is a Pineywood Cemetery - If it is, strip off the cemetery name and set it again
		if( lastName.contains("Pineywood Cemetery"))
		{
			// replaceAll treats the name as a regex; these names contain no special characters, so
			// every literal occurrence is removed and surrounding spaces stay, e.g. "Smith Palm
			// Cemetery" becomes "Smith ".
			lastName = lastName.replaceAll("Pineywood Cemetery", "");
			cemetery = "Pineywood Cemetery";
		}
		
		//Check if this is a Palm Cemetery - If it is, strip off the cemetery name and set it again
		if( lastName.contains("Palm Cemetery"))
		{
			lastName = lastName.replaceAll("Palm Cemetery", "");
			cemetery = "Palm Cemetery";
		}
		
		//Store the last name
		this.lastName = lastName;
	}

	public String getCemetery()
	{
		return cemetery;
	}

	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}

	public String getPlot()
	{
		return plot;
	}

	public void setPlot(String plot)
	{
		this.plot = plot;
	}

	public String getYoutubeLink()
	{
		return youtubeLink;
	}

	public void setYoutubeLink(String youtubeLink)
	{
		this.youtubeLink = youtubeLink;
	}

	public String getImageLink()
	{
		return imageLink;
	}

	public void setImageLink(String imageLink)
	{
		this.imageLink = imageLink;
	}

	public Boolean getHasImage()
	{
		return hasImage;
	}

	public void setHasImage(Boolean hasImage)
	{
		this.hasImage = hasImage;
	}
		
	public String getStopType()
	{
		return stopType;
	}

	public void setStopType(String stopType)
	{
		this.stopType = stopType;
	}
	
	public String getObituary()
	{
		// Reports null as empty.
		return (obituary != null ? obituary : "");
	}

	public void setObituary(String obituary)
	{
		this.obituary = obituary;
	}

	public String getPlotid()
	{
		return plotid;
	}

	public void setPlotid(String plotid)
	{
		this.plotid = plotid;
	}

	public String getPlotLink()
	{
		// Returns an empty string, not null, when no plot id is set.
		if( getPlotid() != null )
			return "https://www.memorial-portal.example/Private/DroidPlot.asp?Id=" + this.getPlotid();
		else
			return "";
	}

	public String getLocation()
	{
		String strLocation = location;
		
		// For the two cemeteries detected in setLastName, "Grave: 1" is dropped from the displayed
		// text. This only matches if the localized grave label applied in setLocation still reads
		// "Grave".
		if( this.cemetery != null )
		{
			if( this.cemetery.compareTo("Pineywood Cemetery") == 0)
			{
				strLocation = strLocation.replaceAll("Grave: 1", "");
			}
			
			if( this.cemetery.compareTo("Palm Cemetery") == 0)
			{
				strLocation = strLocation.replaceAll("Grave: 1", "");
			}
		}

		return strLocation;
	}

	public void setLocation(String location)
	{
		String strLocation = location;

		// Every occurrence of each keyword, including inside longer words, is replaced by its
		// localized label, so the stored value is already translated.
		strLocation = strLocation.replaceAll("Grave", context.getResources().getString(R.string.lbl_grave));
	    strLocation = strLocation.replaceAll("Row", context.getResources().getString(R.string.lbl_row));
        strLocation = strLocation.replaceAll("Section", context.getResources().getString(R.string.lbl_section));
		
		this.location = strLocation;
	}

	public String getEndowment()
	{
		// Reports null as empty.
		return (endowment == null ? "" : endowment);
	}

	public void setEndowment(String endowment)
	{
		this.endowment = endowment;
	}

	public String getBurialDate()
	{
		return burialDate;
	}

	public void setBurialDate(String burialDate)
	{
		this.burialDate = burialDate;
	}

	public String getHMIS_ID()
	{
		return HMIS_ID;
	}

	public void setHMIS_ID(String hMIS_ID)
	{
		HMIS_ID = hMIS_ID;
	}

	public String getLoc()
	{
		return loc;
	}

	public void setLoc(String loc)
	{
		this.loc = loc;
	}

}
