/*
 * Describes one uploaded document: a file value, a key string, an input type, a nested
 * InvoiceDataUpload and a seller. Gson maps these fields to the JSON keys arquivo, nfeChave, tipo,
 * dados and seller. The Parcel constructor and writeToParcel carry them between Android components
 * in the same five-step order.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Document implements Parcelable {
    @Expose
    @SerializedName("arquivo")
    private String file;
    @Expose
    @SerializedName("nfeChave")
    private String documentNFE;
    @Expose
    @SerializedName("tipo")
    private EnumInputTypes type;
    @Expose
    @SerializedName("dados")
    private InvoiceDataUpload campaign;
    @Expose
    @SerializedName("seller")
    private String seller;

    /**
     * Starts campaign as an empty InvoiceDataUpload, so getCampaign on a new Document is non-null
     * until setCampaign replaces it.
     */
    public Document() {
        this.campaign = new InvoiceDataUpload();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDocumentNFE() {
        return documentNFE;
    }

    public void setDocumentNFE(String documentNFE) {
        this.documentNFE = documentNFE;
    }

    public EnumInputTypes getType() {
        return type;
    }

    public void setType(EnumInputTypes type) {
        this.type = type;
    }

    public InvoiceDataUpload getCampaign() {
        return campaign;
    }

    public void setCampaign(InvoiceDataUpload campaign) {
        this.campaign = campaign;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    protected Document(Parcel in) {
        file = in.readString();
        documentNFE = in.readString();
        type = in.readParcelable(EnumInputTypes.class.getClassLoader());
        // Reading replaces the default object with whatever was written. If campaign was null when
        // it was written, it comes back null here, unlike after the public constructor.
        campaign = in.readParcelable(InvoiceDataUpload.class.getClassLoader());
        seller = in.readString();
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: string, string, type, campaign, string. The
        // flags are passed on to both nested writeParcelable calls.
        dest.writeString(file);
        dest.writeString(documentNFE);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(campaign, flags);
        dest.writeString(seller);
    }

}
