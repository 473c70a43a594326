/*
 * Holds a campaign partner's name, image file name, city and state, and rebuilds it from a Parcel
 * through CREATOR and the private constructor, which read the four strings in the order
 * writeToParcel writes them. equals and hashCode both take all four fields and handle null in
 * each, so two partners with the same values, nulls included, are equal and hash alike.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Partner that runs a campaign. Travels inside Campaign, so it is both Parcelable and
 * Serializable.
 */
public class Partner implements Parcelable, Serializable {

    /**
     * Fixed id for the Java serialized form, which holds the four string fields.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    /**
     * File name under the "partner" folder of the campaign files host.
     */
    @Expose
    private String image;
    @Expose
    private String city;
    @Expose
    private String state;

    /**
     * Order must match writeToParcel exactly.
     */
    private Partner(Parcel in) {
        // writeString accepts null and readString gives it back, so absent fields survive the
        // round trip.
        name = in.readString();
        image = in.readString();
        city = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(city);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name, CREATOR, to rebuild a Partner from a Parcel.
     */
    public static final Creator<Partner> CREATOR = new Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel in) {
            return new Partner(in);
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * Compared by value, because Campaign.equals compares partners.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Partner partner = (Partner) o;

        // Stops at the first field that differs; a null field equals only a null field.
        if (name != null ? !name.equals(partner.name) : partner.name != null) return false;
        if (image != null ? !image.equals(partner.image) : partner.image != null) return false;
        if (city != null ? !city.equals(partner.city) : partner.city != null) return false;
        return state != null ? state.equals(partner.state) : partner.state == null;
    }

    @Override
    public int hashCode() {
        // Each field adds its hash, or 0 when null, after the running result is multiplied by 31;
        // a partner with all four fields null hashes to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }
}
