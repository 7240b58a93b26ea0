/*
 * Extends a search result with biography text (alias, banner image, notables, obituary and
 * memorial text) and keeps Parcel support by letting the parent write and read its fields first,
 * then appending five strings in a fixed order. Its own CREATOR makes unparceling build a
 * PersonDetails rather than a plain SearchResult.
 */
package com.telrolio.swagger.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PersonDetails extends SearchResult implements Parcelable {

    private String alsoKnownAs;
    private String bannerImageUrl;
    private String notables;
    private String obituary;
    private String memorialText;

    private PersonDetails() {
    }

    protected PersonDetails(Parcel in) {
        // The parent's fields come first because writeToParcel writes them first; reordering
        // either side shifts every later value.
        super(in);
        alsoKnownAs = in.readString();
        bannerImageUrl = in.readString();
        notables = in.readString();
        obituary = in.readString();
        memorialText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(alsoKnownAs);
        dest.writeString(bannerImageUrl);
        dest.writeString(notables);
        dest.writeString(obituary);
        dest.writeString(memorialText);
    }

    public static final Creator<PersonDetails> CREATOR = new Creator<PersonDetails>() {
        @Override
        public PersonDetails createFromParcel(Parcel in) {
            return new PersonDetails(in);
        }

        @Override
        public PersonDetails[] newArray(int size) {
            return new PersonDetails[size];
        }
    };

    public String getObituary() {
        return obituary;
    }

    public String getNotables() {
        return notables;
    }

    // Joins the tour stop description and obituary when both exist, otherwise returns whichever is present.
    public String getTourStopAndObituary() {
        // Empty strings count as absent. A description "A" and an obituary "B" give "A\n\nB", and
        // with neither present the result is null.
        return hasTourDesc() && !TextUtils.isEmpty(getObituary()) ?
                getTourStopDescription() + "\n\n" + getObituary() :
                hasTourDesc() ? getTourStopDescription() :
                        !TextUtils.isEmpty(getObituary()) ? getObituary() : null;
    }
}
