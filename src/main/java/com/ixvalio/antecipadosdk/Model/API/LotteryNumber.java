/*
 * Holds two longs, a campaign benefit id and a number, read by Gson and passed between components
 * as a Parcelable or Serializable; unlike the other models its fields can be changed through
 * setters.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LotteryNumber implements Parcelable, Serializable  {

    /**
     * The JSON key ends in uppercase "ID", unlike the field name.
     */
    @Expose
    @SerializedName("campBenefitCreatedID")
    private long campBenefitCreatedId;

    @Expose
    private long number;

    /**
     * Reads the two longs in the same order writeToParcel writes them.
     */
    private LotteryNumber(Parcel source) {
        campBenefitCreatedId = source.readLong();
        number = source.readLong();
    }

    public static final Creator<LotteryNumber> CREATOR = new Creator<LotteryNumber>() {
        public LotteryNumber createFromParcel(Parcel source) {
            return new LotteryNumber(source);
        }

        public LotteryNumber[] newArray(int size) {
            return new LotteryNumber[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(campBenefitCreatedId);
        dest.writeLong(number);
    }

    /**
     * Retorna o ID do benefício de campanha gerado.
     */
    public long getCampBenefitCreatedId() {
        return campBenefitCreatedId;
    }

    /**
     * Changes made through these setters are carried into any later parcel or serialization.
     */
    public void setCampBenefitCreatedId(long campBenefitCreatedId) {
        this.campBenefitCreatedId = campBenefitCreatedId;
    }

    /**
     * Retorna o número da sorte gerado.
     */
    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

}
