/*
 * Wraps the id of an invoice image, read by Gson from the JSON key "id", and passes it between
 * components as a Parcelable or Serializable.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceImage implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("id")
    private final String idImage;

    /**
     * Reads the single string writeToParcel wrote; a null id comes back as null.
     */
    InvoiceImage(Parcel parcel){
        idImage = parcel.readString();
    }

    public static final Creator<InvoiceImage> CREATOR = new Creator<InvoiceImage>() {
        @Override
        public InvoiceImage createFromParcel(Parcel in) {
            return new InvoiceImage(in);
        }

        @Override
        public InvoiceImage[] newArray(int size) {
            return new InvoiceImage[size];
        }
    };

    public String getIdImage() {
        return idImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Writes only the id, the one value the parcel constructor reads back.
        dest.writeString(idImage);
    }
}
