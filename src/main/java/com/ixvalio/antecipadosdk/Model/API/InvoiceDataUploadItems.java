/*
 * Holds one line item of an invoice, moving between JSON and Android's Parcel format. Gson maps
 * the snake_case keys, such as "unit_price", onto the camelCase fields through @SerializedName.
 * The Parcel constructor and writeToParcel move the seven strings in one fixed order.
 * InvoiceDataUpload keeps these objects in its items list and rebuilds them through CREATOR when
 * the parent is unparceled.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line item of an electronic invoice. All values are kept as the text the invoice check
 * returned.
 */
public class InvoiceDataUploadItems implements Parcelable {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("ncm_code")
    private String ncmCode;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Quantity and both prices are strings, so any arithmetic on them has to parse them first.
     */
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

    /**
     * The no-argument constructor lets callers build an item and fill it through the setters.
     */
    public InvoiceDataUploadItems() {
    }

    /**
     * Order must match writeToParcel exactly.
     */
    private InvoiceDataUploadItems(Parcel in) {
        // Each readString takes the next string in the stream. Swapping two lines here or in
        // writeToParcel would silently put one field's value into another.
        code = in.readString();
        ncmCode = in.readString();
        description = in.readString();
        quantity = in.readString();
        unit = in.readString();
        unitPrice = in.readString();
        totalPrice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract that the Parcel constructor reads back: code first and
        // totalPrice last.
        dest.writeString(code);
        dest.writeString(ncmCode);
        dest.writeString(description);
        dest.writeString(quantity);
        dest.writeString(unit);
        dest.writeString(unitPrice);
        dest.writeString(totalPrice);
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * InvoiceDataUpload passes this CREATOR to createTypedArrayList to rebuild each entry of its
     * list.
     */
    public static final Creator<InvoiceDataUploadItems> CREATOR = new Creator<InvoiceDataUploadItems>() {
        @Override
        public InvoiceDataUploadItems createFromParcel(Parcel in) {
            return new InvoiceDataUploadItems(in);
        }

        @Override
        public InvoiceDataUploadItems[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new InvoiceDataUploadItems[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNcmCode() {
        return ncmCode;
    }

    public void setNcmCode(String ncmCode) {
        this.ncmCode = ncmCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
