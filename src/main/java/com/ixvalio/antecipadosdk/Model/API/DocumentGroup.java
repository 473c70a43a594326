/*
 * Models a document group read from API JSON by Gson and passed between Android components as a
 * Parcelable or Serializable. Gson fills the fields by reflection, bypassing the constructor,
 * while parcelling copies the same nine values through writeToParcel and the Parcel constructor in
 * one fixed order.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class DocumentGroup implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON key "id" maps to this field.
     */
    @Expose
    @SerializedName("id")
    private final String idGroup;
    @Expose
    private final String uuid;
    @Expose
    private final String mobilePhone;
    @Expose
    private final String protocol;
    @Expose
    private final String ownerKey;
    @Expose
    private final int status;
    @Expose
    private final String statusDescription;
    @Expose
    private Date created;
    @Expose
    private Date updated;

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side alone shifts values
     * into the wrong fields.
     */
    protected DocumentGroup(Parcel in) {
        idGroup = in.readString();
        uuid = in.readString();
        mobilePhone = in.readString();
        protocol = in.readString();
        ownerKey = in.readString();
        status = in.readInt();
        statusDescription = in.readString();
        // Dates go through writeSerializable, so they come back as plain objects and need the cast
        // to Date.
        created = (Date) in.readSerializable();
        updated = (Date) in.readSerializable();
    }

    public String getIdGroup() {
        return idGroup;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Lets Android rebuild single instances and arrays from a parcel.
     */
    public static final Creator<DocumentGroup> CREATOR = new Creator<DocumentGroup>() {
        @Override
        public DocumentGroup createFromParcel(Parcel in) {
            return new DocumentGroup(in);
        }

        @Override
        public DocumentGroup[] newArray(int size) {
            return new DocumentGroup[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(idGroup);
        dest.writeString(uuid);
        dest.writeString(mobilePhone);
        dest.writeString(protocol);
        dest.writeString(ownerKey);
        // Status is written as an int between the strings, matching the readInt in the
        // constructor.
        dest.writeInt(status);
        dest.writeString(statusDescription);
        dest.writeSerializable(created);
        dest.writeSerializable(updated);
    }
}
