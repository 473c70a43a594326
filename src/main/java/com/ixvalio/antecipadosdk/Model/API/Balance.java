/*
 * Holds one named balance amount with a flag marking it as the default, read from JSON through its
 * Gson-exposed fields and passed between Android components as a Parcelable. The private Parcel
 * constructor, reached through CREATOR, reads name, flag and amount in the same order
 * writeToParcel writes them.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Balance implements Parcelable, Serializable {

    @Expose
    private String name;
    @Expose
    private boolean isDefault;
    @Expose
    private Float balance;

    /**
     * Constructor
     */
    private Balance(Parcel in){
        name = in.readString();
        // The flag travels as a single byte: writeToParcel stores 1 or 0, and any nonzero byte
        // reads back as true.
        isDefault = in.readByte() != 0;
        balance = in.readFloat();
    }

    /**
     * Parcelable Methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        // writeFloat takes a primitive, so the boxed balance is unboxed here and must be set
        // before the object is parceled.
        dest.writeFloat(this.balance);
    }

    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return new Balance(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };

    /**
     * Getter and Setters
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }
}
