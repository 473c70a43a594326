/*
 * Holds one invoice line item as seven strings that Gson maps to snake_case JSON keys through the
 * annotations, and that Android can pass between components as a Parcelable. Every field goes into
 * and comes out of a Parcel as a string, nulls included, so no value is converted on the way.
 */
package com.ixvalio.antecipadosdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentItems implements Parcelable {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("ncm_code")
    private String ncmCode;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("quantity")
    private String quantity;

    @Expose
    @SerializedName("unit")
    private String unit;

    @Expose
    @SerializedName("unit_price")
    private String unitPrice;

    @Expose
    @SerializedName("total_price")
    private String totalPrice;


    DocumentItems(){};

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them. Reordering either
     * side without the other silently shifts values into the wrong fields, for example a unit
     * price read back as the unit.
     */
    private DocumentItems(Parcel in){

        this.code = in.readString();
        this.ncmCode = in.readString();
        this.description = in.readString();
        this.quantity = in.readString();
        this.unit = in.readString();
        this.unitPrice = in.readString();
        this.totalPrice = in.readString();
    }


    public static final Creator<DocumentItems> CREATOR = new Creator<DocumentItems>() {
        public DocumentItems createFromParcel(Parcel in) {
            return new DocumentItems(in);
        }

        public DocumentItems[] newArray(int size) {
            return new DocumentItems[size];
        }
    };


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.code);
        dest.writeString(this.ncmCode);
        dest.writeString(this.description);
        dest.writeString(this.quantity);
        dest.writeString(this.unit);
        dest.writeString(this.unitPrice);
        dest.writeString(this.totalPrice);
    }
}
