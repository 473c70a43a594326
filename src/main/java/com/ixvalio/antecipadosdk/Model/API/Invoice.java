/*
 * Models one invoice from API JSON, whose Portuguese keys Gson maps onto English field names, and
 * carries it between Android components as a Parcelable or Serializable. Gson fills the final
 * fields by reflection, while the Parcel constructor and writeToParcel copy the eleven values in
 * one matching order.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Invoice implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("emitenterazaosocial")
    private final String storeName;
    @Expose
    @SerializedName("emitentecnpj")
    private final String storeDocument;
    @Expose
    @SerializedName("emitenteverificado")
    private final boolean storeSituation;
    /**
     * Both date and includeDate stay raw strings; no parsing or format check happens here.
     */
    @Expose
    @SerializedName("data")
    private final String date;
    @Expose
    @SerializedName("numero")
    private final String number;
    @Expose
    @SerializedName("ecf")
    private final String emitterCode;
    /**
     * The value and totalValue fields come from the separate "valor" and "valorbruto" keys and are
     * kept as doubles.
     */
    @Expose
    @SerializedName("valor")
    private final double value;
    @Expose
    @SerializedName("valorbruto")
    private final double totalValue;
    @Expose
    @SerializedName("datainclusao")
    private final String includeDate;
    @Expose
    @SerializedName("formapagamento")
    private final String paymentType;
    @Expose
    @SerializedName("vendedor")
    private final String seller;

    /**
     * Package-private, so outside the package instances come from Gson or CREATOR; reads must
     * follow the write order in writeToParcel.
     */
    Invoice(Parcel parcel){
        storeName = parcel.readString();
        storeDocument = parcel.readString();
        // The boolean travels as an int, and any value other than 1 reads as false.
        storeSituation = parcel.readInt()==1;
        date = parcel.readString();
        number = parcel.readString();
        emitterCode = parcel.readString();
        value = parcel.readDouble();
        totalValue = parcel.readDouble();
        includeDate = parcel.readString();
        paymentType = parcel.readString();
        seller = parcel.readString();
    }

    /**
     * Used by Android to rebuild Invoice objects and arrays from a parcel.
     */
    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };

    public String getStoreName() {
        return storeName;
    }

    public String getStoreDocument() {
        return storeDocument;
    }

    public boolean isStoreSituation() {
        return storeSituation;
    }

    public String getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public String getEmitterCode() {
        return emitterCode;
    }

    public double getValue() {
        return value;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public String getIncludeDate() {
        return includeDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getSeller() {
        return seller;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(storeName);
        dest.writeString(storeDocument);
        // Writes 1 for true and 0 for false, the pair the constructor decodes.
        dest.writeInt(storeSituation?1:0);
        dest.writeString(date);
        dest.writeString(number);
        dest.writeString(emitterCode);
        dest.writeDouble(value);
        dest.writeDouble(totalValue);
        dest.writeString(includeDate);
        dest.writeString(paymentType);
        dest.writeString(seller);
    }
}
