/*
 * Holds one cemetery lot record as plain text fields with getters and setters that do no checking.
 * FLLotDownloader fills one instance per lot element from the server XML, replacing empty values
 * with "----". FLLotAdapter reads the sales status, price, ECF, type, sort name and section
 * description to draw a list row. The type is declared Parcelable, and describeContents reports no
 * special contents.
 */
package com.telrolio.fl.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FLLot implements Parcelable {
    private static final long serialVersionUID = 1L;

	/**
	 * FLLotDownloader never sets _id, so it stays 0 unless a caller sets it.
	 */
	private int _id;	
	/**
	 * The three name parts start as empty strings rather than null, but their setters can still
	 * store null.
	 */
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String plotid;
	private String location;
	private String lotlocation;
	private String propertytype;
	private String mapcode;
	/**
	 * When the lot's sales status is "On Sale", FLLotAdapter passes propertyprice to
	 * Double.parseDouble and formats it as US currency, so in that case it must hold text that
	 * parseDouble accepts; ecf is parsed the same way whenever it is non-null.
	 */
	private String propertyprice;
	private String ecf;
	/**
	 * FLLotAdapter compares this with "On Sale", ignoring case, to decide whether a row shows
	 * type, price and ECF.
	 */
	private String salesstatus;
	private String salesneed;
	private String deeded;
	private String predeveloped;
	private String owner;
	private String decedent;
	private String burialdate;
	private String deededname;
	private String dob;
	private String dod;
	/**
	 * Defaults to "", so a row for a lot whose sort name was never set shows an empty name.
	 */
	private String primarynamesort = "";
	/**
	 * A non-null, non-empty value makes the adapter show the row's question container, which opens
	 * this text in a dialog.
	 */
	private String sectiondesc;
	/**
	 * FLLotDownloader fills this from the lot_space_id attribute.
	 */
	private String hmisid;
	private String statusreason;
	private String reservationenddate;
	private String tabletstyle;
    
    public void setStatusReason(String statusreason) {
    	this.statusreason = statusreason;
    }
    
    public String getStatusReason() {
    	return statusreason;
    }
    
    public void setReservationEndDate(String reservationenddate) {
    	this.reservationenddate = reservationenddate;
    }
    
    public String getReservationEndDate() {
    	return reservationenddate;
    }
    
    public void setTabletStyle(String tabletstyle) {
    	this.tabletstyle = tabletstyle;
    }
    
    public String getTabletStyle() {
    	return tabletstyle;
    }

	public void setId(int _id) {
		this._id = _id;
	}
	
	public int getId() {
		return this._id;
	}	   
	
    public void setFirstName(String firstName) {
    	this.firstName = firstName;
    }
    
    public String getFirstName() {
    	return firstName;
    }
    
    public void setMiddleName(String middleName) {
    	this.middleName = middleName;
    }
    
    /**
     * Unlike the other getters, this maps a stored null to "", so callers can concatenate the
     * result without a null check.
     */
    public String getMiddleName() {
    	return (middleName == null) ? "" : middleName;
    }

    public void setLastName(String lastName) {
    	this.lastName = lastName;
    }
    
    public String getLastName() {
    	return lastName;
    }
	
	public void setPlotid(String plotid) {
		this.plotid = plotid;
	}
	
	public String getPlotid() {
		return this.plotid;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getLocation() {
		return this.location;
	}
	
    public String getLotlocation() {
		return lotlocation;
	}

	public void setLotlocation(String lotlocation) {
		this.lotlocation = lotlocation;
	}

	public String getPropertytype() {
		return propertytype;
	}

	public void setPropertytype(String propertytype) {
		this.propertytype = propertytype;
	}

	public String getMapcode() {
		return mapcode;
	}

	public void setMapcode(String mapcode) {
		this.mapcode = mapcode;
	}

	public String getPropertyprice() {
		return propertyprice;
	}

	public void setPropertyprice(String propertyprice) {
		this.propertyprice = propertyprice;
	}

	public String getEcf() {
		return ecf;
	}

	public void setEcf(String ecf) {
		this.ecf = ecf;
	}

	public String getSalesstatus() {
		return salesstatus;
	}

	public void setSalesstatus(String salesstatus) {
		this.salesstatus = salesstatus;
	}

	public String getDeeded() {
		return deeded;
	}

	public void setDeeded(String deeded) {
		this.deeded = deeded;
	}

	public String getPredeveloped() {
		return predeveloped;
	}

	public void setPredeveloped(String predeveloped) {
		this.predeveloped = predeveloped;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDecedent() {
		return decedent;
	}

	public void setDecedent(String decedent) {
		this.decedent = decedent;
	}

	public String getBurialdate() {
		return burialdate;
	}

	public void setBurialdate(String burialdate) {
		this.burialdate = burialdate;
	}

	public String getDeededname() {
		return deededname;
	}

	public void setDeededname(String deededname) {
		this.deededname = deededname;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDod() {
		return dod;
	}

	public void setDod(String dod) {
		this.dod = dod;
	}
	
	public String getSalesneed() {
		return salesneed;
	}
	
	public void setSalesneed(String salesneed) {
		this.salesneed = salesneed;
	}
	
    public String getPrimaryNameSort() {
    	return primarynamesort;
    }
    
    public void setPrimaryNameSort(String primarynamesort) {
    	this.primarynamesort = primarynamesort;
    }
    
    public String getSectiondesc() {
    	return sectiondesc;
    }
    
    public void setSectiondesc(String sectiondesc) {
    	this.sectiondesc = sectiondesc;
    }
    
    public String getHmisid() {
    	return hmisid;
    }
    
    public void setHmisid(String hmisid) {
    	this.hmisid = hmisid;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
