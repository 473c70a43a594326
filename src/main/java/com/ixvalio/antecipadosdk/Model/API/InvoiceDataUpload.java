/*
 * Carries one invoice's data between JSON and Android's Parcel format. Gson maps the Portuguese
 * JSON keys onto the English field names through @SerializedName. The private Parcel constructor
 * and writeToParcel copy the same seven fields in one fixed order, so the object can travel in an
 * Intent or Bundle. Line items nest as InvoiceDataUploadItems and are parceled through that
 * class's own CREATOR. The setters fill the object before it is sent, and hasItems lets callers
 * skip the list when there is nothing in it.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Invoice data of a Document (its "dados"). Values are text as shown to the user: date as
 * dd/MM/yyyy and value in the form it was read, or the "--" placeholder when the invoice check
 * lacked the field.
 */
public class InvoiceDataUpload implements Parcelable {

    @Expose
    @SerializedName("dataNota")
    private String date;
    @Expose
    @SerializedName("numero")
    private String number;
    @Expose
    @SerializedName("valor")
    private String value;
    @Expose
    @SerializedName("emitenteCnpj")
    private String storeDocument;
    @Expose
    @SerializedName("emitenteRazaoSocial")
    private String storeName;
    @Expose
    @SerializedName("seller")
    private String seller;
    /**
     * Null when the JSON has no "items" key; hasItems treats that the same as an empty list.
     */
    @Expose
    @SerializedName("items")
    private List<InvoiceDataUploadItems> items;

    /**
     * The no-argument constructor lets callers build an empty object and fill it through the
     * setters.
     */
    public InvoiceDataUpload() {
    }

    /**
     * Order must match writeToParcel exactly. A null items list comes back as null.
     */
    private InvoiceDataUpload(Parcel in) {
        date = in.readString();
        number = in.readString();
        value = in.readString();
        storeDocument = in.readString();
        storeName = in.readString();
        seller = in.readString();
        // Read last because writeToParcel writes it last; each entry is rebuilt through
        // InvoiceDataUploadItems.CREATOR.
        items = in.createTypedArrayList(InvoiceDataUploadItems.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(number);
        dest.writeString(value);
        dest.writeString(storeDocument);
        dest.writeString(storeName);
        dest.writeString(seller);
        // Writes the list size first and then each item through
        // InvoiceDataUploadItems.writeToParcel, which lets createTypedArrayList know how many
        // items to read.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and the item list, with no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object on the
     * receiving side.
     */
    public static final Creator<InvoiceDataUpload> CREATOR = new Creator<InvoiceDataUpload>() {
        @Override
        public InvoiceDataUpload createFromParcel(Parcel in) {
            return new InvoiceDataUpload(in);
        }

        @Override
        public InvoiceDataUpload[] newArray(int size) {
            return new InvoiceDataUpload[size];
        }
    };

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStoreDocument() {
        return storeDocument;
    }

    public void setStoreDocument(String storeDocument) {
        this.storeDocument = storeDocument;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public List<InvoiceDataUploadItems> getItems() {
        return items;
    }

    public void setItems(List<InvoiceDataUploadItems> items) {
        this.items = items;
    }

    /**
     * True when there is at least one line item.
     */
    public boolean hasItems() {
        // Gives false both for a missing "items" key (null) and for "items": [], so callers need
        // not check for null.
        return items != null && !items.isEmpty();
    }
}
