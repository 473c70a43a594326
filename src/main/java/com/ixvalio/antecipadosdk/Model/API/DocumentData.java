/*
 * Holds a document record made of an invoice, an id, an owner key and its images, which Gson maps
 * from the JSON keys notafiscal, id, pessoa and imagens. The fields are final and have getters
 * only. The constructor fills them from a parcel in the same order writeToParcel writes them.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentData implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
     * so changes that keep the field layout compatible can still read older streams.
     */
    private static final long serialVersionUID = 1L;

    protected DocumentData(Parcel in) {
        invoice = in.readParcelable(Invoice.class.getClassLoader());
        idDocument = in.readString();
        ownerKey = in.readString();
        // images is read as a single Parcelable, matching the writeParcelable call, so it holds
        // one InvoiceImage object rather than a list.
        images = in.readParcelable(InvoiceImage.class.getClassLoader());
    }

    public static final Creator<DocumentData> CREATOR = new Creator<DocumentData>() {
        @Override
        public DocumentData createFromParcel(Parcel in) {
            return new DocumentData(in);
        }

        @Override
        public DocumentData[] newArray(int size) {
            return new DocumentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(invoice, flags);
        dest.writeString(idDocument);
        dest.writeString(ownerKey);
        dest.writeParcelable(images, flags);
    }

    @SerializedName("notafiscal")
    @Expose
    private final Invoice invoice;
    @SerializedName("id")
    @Expose
    private final String idDocument;
    @SerializedName("pessoa")
    @Expose
    private final String ownerKey;
    @SerializedName("imagens")
    @Expose
    private final InvoiceImage images;

    public Invoice getInvoice() {
        return invoice;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public InvoiceImage getImages() {
        return images;
    }
}
