/*
 * Parses an address from a JSONObject into eight string fields and sends it between components as
 * a Parcelable. During parsing, each blank or "null" value becomes a real null, so callers only
 * need a null check. The setters are private, so after construction an instance only changes when
 * it is rebuilt from a Parcel.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BaseunicaAddressInfo implements Parcelable {

    public static final Creator<BaseunicaAddressInfo> CREATOR
            = new Creator<BaseunicaAddressInfo>() {
        public BaseunicaAddressInfo createFromParcel(Parcel in) {
            return new BaseunicaAddressInfo(in);
        }

        public BaseunicaAddressInfo[] newArray(int size) {
            return new BaseunicaAddressInfo[size];
        }
    };

    /**
     * Each of these fields is null when the JSON key is missing or holds no usable text.
     */
    private String fullStreetName;
    private String streetName;
    private String addressNumber;
    private String specialName;
    private String neighborhood;
    private String city;
    private String state;
    private String zipcode;

    /**
     * optString gives "" for a missing key, and getStringOrNull then turns that into null. For
     * example, a missing "city" key makes getCity() return null, while "Centro" is kept as it is.
     */
    public BaseunicaAddressInfo(JSONObject jsonObject) {
        setFullStreetName(getStringOrNull(jsonObject.optString("fullstreetname")));
        setStreetName(getStringOrNull(jsonObject.optString("streetname")));
        setAddressNumber(getStringOrNull(jsonObject.optString("addressnumber")));
        setSpecialName(getStringOrNull(jsonObject.optString("specialname")));
        setNeighborhood(getStringOrNull(jsonObject.optString("neighborhood")));
        setCity(getStringOrNull(jsonObject.optString("city")));
        setState(getStringOrNull(jsonObject.optString("state")));
        setZipcode(getStringOrNull(jsonObject.optString("zipcode")));
    }

    /**
     * The eight fields are read back in the same order writeToParcel writes them. This path skips
     * getStringOrNull, but the values were already normalized when the original was parsed.
     */
    private BaseunicaAddressInfo(Parcel in) {
        setFullStreetName(in.readString());
        setStreetName(in.readString());
        setAddressNumber(in.readString());
        setSpecialName(in.readString());
        setNeighborhood(in.readString());
        setCity(in.readString());
        setState(in.readString());
        setZipcode(in.readString());
    }

    /**
     * Returns null for null input, for "", for the literal text "null", and for whitespace-only
     * input such as "  ". Any other value is returned untrimmed, so " 12 " stays " 12 ".
     */
    private String getStringOrNull(String value) {
        return (value == null || value.isEmpty() || "null".equals(value) || value.trim().length() <= 0) ? null : value;
    }

    public String getFullStreetName() {
        return fullStreetName;
    }

    private void setFullStreetName(String fullStreetName) {
        this.fullStreetName = fullStreetName;
    }

    public String getStreetName() {
        return streetName;
    }

    private void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    private void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getSpecialName() {
        return specialName;
    }

    private void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    private void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    private void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    private void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    private void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (full street, street, number, special name, neighborhood, city, state,
     * zipcode) must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullStreetName);
        dest.writeString(streetName);
        dest.writeString(addressNumber);
        dest.writeString(specialName);
        dest.writeString(neighborhood);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipcode);
    }
}
