/*
 * Holds a signed-in user's profile and carries it between components as a Parcelable. The
 * constructor takes id, name and a picture URI from the SDK's current Profile, and gender,
 * birthday and email from the user JSON. All setters are private, so fields are set only while
 * constructing. writeToParcel and the Parcel constructor must keep the same field order: id, name,
 * gender ordinal, birthday, email, picture.
 */
package com.ixvalio.antecipadosdk.AntecipadoFacebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Date;

public class FacebookProfile implements Parcelable {

    private String id;
    private String name;
    private EnumGender gender;
    private String birthday;
    private String email;
    private String picture;

    /**
     * Gender stays null if the key is absent or matches neither value, and birthday stays null if
     * the key is absent.
     */
    public FacebookProfile(JSONObject fbUser){

        Profile profile = Profile.getCurrentProfile();

        setId(profile.getId());
        setName(profile.getName());

        if (fbUser.has("gender")){
            String gender = fbUser.optString("gender").toUpperCase();

            // "FEMALE" contains "MALE", so it has to be checked first
            if (gender.contains("FEMALE")){
                setGender(EnumGender.FEMALE);
            }
            else if( gender.contains("MALE")){
                setGender(EnumGender.MALE);
            }
        }

        if (fbUser.has("birthday")) {
            try {
                // The date is parsed with one pattern and rewritten with the other; any exception
                // is logged and leaves birthday null.
                Date birthDate = DateHelper.convertDateFromString(fbUser.optString("birthday"), "mm/dd/yyyy");
                setBirthday(DateHelper.convertStringFromDate(birthDate, "dd/mm/yyyy"));
            }
            catch (Exception ex){
                ANLog.createLog(ANLog.LogType.ERROR, "fbProfile", "bday", ex);
                setBirthday(null);
            }
        }

        // optString gives an empty string rather than null when the key is missing.
        setEmail(fbUser.optString("email"));

        // Stores the URI for a 300 by 300 picture as a string.
        setPicture(profile.getProfilePictureUri(300,300).toString());
    }

    private FacebookProfile(Parcel in){
        setId(in.readString());
        setName(in.readString());
        int posGender = in.readInt();
        // -1 stands for no gender; any other value indexes EnumGender.values(), so the enum order
        // must match between writing and reading.
        setGender(posGender == -1 ? null : EnumGender.values()[posGender]);
        setBirthday(in.readString());
        setEmail(in.readString());
        setPicture(in.readString());
    }

    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public EnumGender getGender() {
        return gender;
    }

    private void setGender(EnumGender gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    private void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    private void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    private void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getId());
        parcel.writeString(getName());
        // Null gender is written as -1 because an ordinal is never negative.
        parcel.writeInt(getGender() == null ? -1 : getGender().ordinal());
        parcel.writeString(getBirthday());
        parcel.writeString(getEmail());
        parcel.writeString(getPicture());
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FacebookProfile> CREATOR
            = new Parcelable.Creator<FacebookProfile>() {
        public FacebookProfile createFromParcel(Parcel in) {
            return new FacebookProfile(in);
        }

        public FacebookProfile[] newArray(int size) {
            return new FacebookProfile[size];
        }
    };
}
