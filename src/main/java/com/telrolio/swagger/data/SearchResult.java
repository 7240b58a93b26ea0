/*
 * Represents one search hit (ids, names, raw API date strings, plot location, coordinates,
 * visibility and media links) and carries it between Android components as a Parcelable. Public
 * fields and plain getters expose the stored values, while a few accessors derive display values:
 * MM/dd/yyyy dates, a tour-description check and an external link with a fallback address. The
 * nested Builder assembles instances directly in code. writeToParcel and the Parcel constructor
 * walk the same fields in one fixed order, and PersonDetails extends both directions by appending
 * its own strings after the parent's.
 */
package com.telrolio.swagger.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Parcelable {

    /**
     * These fields are public, so any code can set them; the primitives read 0 or false when never
     * assigned.
     */
    public int id;
    public int cemeteryId;
    public int graveId;
    public int plotId;
    public String firstName;
    public String lastName;
    public String middleName;
    public String fullName;
    public double latitude;
    public double longitude;
    public String dateOfBirth;
    public String dateOfDeath;
    public String dateOfBurial;
    public String section;
    public String lot;
    public String space;
    public String locationDescription;
    public int graveNumber;
    public boolean isHidden;
    public String portraitImageUrl;
    public List<Link> links;

    /**
     * These are private, so they change only through the setters, the Builder or the Parcel
     * constructor.
     */
    private String tourStopDescription;
    private String youtubeLink;
    private String audioUrl;
    private String externalLink;
    private String cemetery360Url;

    public int getId() {
        return id;
    }

    public int getCemeteryId() {
        return cemeteryId;
    }

    public int getGraveId() {
        return graveId;
    }

    public int getPlotId() {
        return plotId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getFullName() {
        return fullName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Formats the raw dateOfBirth through apiDateToMDYDateOrNull, while getDateOfBirth returns the
     * unformatted value.
     */
    public String getDateOfBirthMMDDYYYY() {
        return apiDateToMDYDateOrNull(dateOfBirth);
    }

    public String getDateOfDeathMMDDYYYY() {
        return apiDateToMDYDateOrNull(dateOfDeath);
    }

    // Converts the date part of an API timestamp (yyyy-MM-dd'T'...) to MM/dd/yyyy; null if empty or unparseable.
    private String apiDateToMDYDateOrNull(String apiDate) {
        // TextUtils.isEmpty catches both null and "" before any parsing.
        if (!TextUtils.isEmpty(apiDate)) {
            try {
                // Only the text before the first "T" is parsed, so "1950-03-07T00:00:00" becomes
                // "03/07/1950". A new SimpleDateFormat is created on each call, so no instance of
                // that non-thread-safe class is shared.
                return new SimpleDateFormat("MM/dd/yyyy").format(new SimpleDateFormat("yyyy-MM-dd")
                        .parse(apiDate.split("T")[0]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Reached on empty input and after a ParseException, which is printed and then swallowed.
        return null;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfDeath() {
        return dateOfDeath;
    }

    public String getDateOfBurial() {
        return dateOfBurial;
    }

    public String getSection() {
        return section;
    }

    public String getLot() {
        return lot;
    }

    public String getSpace() {
        return space;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public int getGraveNumber() {
        return graveNumber;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public String getPortraitImageUrl() {
        return portraitImageUrl;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Always returns null; no field backs it.
     */
    public String getPlotLink() {
        return null;
    }

    public void setTourStopDescription(String tourStopDesc) {
        this.tourStopDescription = tourStopDesc;
    }

    public String getTourStopDescription() {
        return tourStopDescription;
    }

    /**
     * True only for a non-null, non-empty description; getTourStopAndObituary in PersonDetails
     * branches on it.
     */
    public boolean hasTourDesc() {
        return !TextUtils.isEmpty(tourStopDescription);
    }

    /**
     * Returns externalLink unchanged, which may be null or empty, unlike getExternalLink.
     */
    public String getTourStopLink() {
        return externalLink;
    }

    public boolean hasExternalLink() {
        return !TextUtils.isEmpty(externalLink);
    }

    /**
     * Without an external link, this builds a fixed memorial page address with the record id
     * appended, so id 42 yields an address ending in "?id=42". The result is never null.
     */
    public String getExternalLink() {
        return hasExternalLink() ? externalLink : "https://memorials.example/memorials/default.asp?id=" +
                id;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setCemetery360Url(String cem360Url) {
        this.cemetery360Url = cem360Url;
    }

    public String getCem360Url() {
        return cemetery360Url;
    }

    /**
     * Assembles a SearchResult field by field, and each setter returns the Builder for chaining.
     */
    public static class Builder {
        /**
         * One instance is created with the Builder, so build returns the same object every time,
         * and later setter calls also change results already built.
         */
        SearchResult searchResult = new SearchResult();

        public Builder() {
            // The Builder has no setters for these, so every built result has an empty middle
            // name, last name and section and plot 0, while firstName and the date fields stay
            // null.
            searchResult.middleName = "";
            searchResult.lastName = "";
            searchResult.section = "";
            searchResult.plotId = 0;
        }

        public Builder setLatitude(double latitude) {
            searchResult.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            searchResult.longitude = longitude;
            return this;
        }

        public Builder setFullName(String fullName) {
            searchResult.fullName = fullName;
            return this;
        }

        public Builder setImageUrl(String url) {
            searchResult.portraitImageUrl = url;
            return this;
        }

        public Builder setAudioUrl(String url) {
            searchResult.audioUrl = url;
            return this;
        }

        public Builder setYoutubeLink(String url) {
            searchResult.youtubeLink = url;
            return this;
        }

        public SearchResult build() {
            return searchResult;
        }

        public Builder setExternalLink(String link) {
            searchResult.externalLink = link;
            return this;
        }

        public Builder setCemetery360Url(String cem360Link) {
            searchResult.cemetery360Url = cem360Link;
            return this;
        }
    }

    /* Parcelable implementation */

    protected SearchResult() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any mismatch shifts every
     * later value. PersonDetails calls this first and then reads its own strings.
     */
    protected SearchResult(Parcel in) {
        id = in.readInt();
        cemeteryId = in.readInt();
        graveId = in.readInt();
        plotId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        fullName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dateOfBirth = in.readString();
        dateOfDeath = in.readString();
        dateOfBurial = in.readString();
        section = in.readString();
        lot = in.readString();
        space = in.readString();
        locationDescription = in.readString();
        graveNumber = in.readInt();
        // The boolean travels as one byte: 1 for true and 0 for false.
        isHidden = in.readByte() != 0;
        portraitImageUrl = in.readString();
        tourStopDescription = in.readString();
        youtubeLink = in.readString();
        audioUrl = in.readString();
        externalLink = in.readString();
        cemetery360Url = in.readString();

        // A marker byte written before the list tells a null list (0) from a present one (1), so
        // null survives the round trip instead of becoming an empty list.
        if (in.readByte() == 1) {
            links = new ArrayList<>();
            in.readList(links, Link.class.getClassLoader());
        } else {
            links = null;
        }
    }

    /**
     * Lets the Parcel framework rebuild plain SearchResult instances; a subclass needs its own
     * CREATOR to come back as itself.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including the private tour and link fields, in the order the Parcel
     * constructor expects; PersonDetails calls this before appending its own strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(cemeteryId);
        dest.writeInt(graveId);
        dest.writeInt(plotId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(fullName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(dateOfBirth);
        dest.writeString(dateOfDeath);
        dest.writeString(dateOfBurial);
        dest.writeString(section);
        dest.writeString(lot);
        dest.writeString(space);
        dest.writeString(locationDescription);
        dest.writeInt(graveNumber);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(portraitImageUrl);
        dest.writeString(tourStopDescription);
        dest.writeString(youtubeLink);
        dest.writeString(audioUrl);
        dest.writeString(externalLink);
        dest.writeString(cemetery360Url);

        if (links == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // readList in the Parcel constructor reads these elements back using Link's class
            // loader.
            dest.writeList(links);
        }
    }
}
