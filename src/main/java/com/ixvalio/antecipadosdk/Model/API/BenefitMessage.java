/*
 * Pairs a DocumentTypeEnum with a message text; both fields are final and have no setters, so an
 * instance does not change after it is built. Gson fills it from the "type" and "message" keys,
 * and the Parcel path rebuilds it through CREATOR, reading the enum and then the string in the
 * order writeToParcel writes them.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.DocumentTypeEnum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BenefitMessage implements Parcelable, Serializable {

    @SerializedName("type") @Expose
    private final DocumentTypeEnum type;
    @SerializedName("message") @Expose
    private final String message;

    /**
     * Constructor
     */
    private BenefitMessage(Parcel in) {
        // readParcelable needs the enum's class loader to rebuild it, and because the type is
        // written with writeParcelable, DocumentTypeEnum has to stay Parcelable.
        type = in.readParcelable(DocumentTypeEnum.class.getClassLoader());
        message = in.readString();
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
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.message);
    }

    public static final Creator<BenefitMessage> CREATOR = new Creator<BenefitMessage>()
    {
        @Override
        public BenefitMessage createFromParcel(Parcel in)
        {
            return new BenefitMessage(in);
        }

        @Override
        public BenefitMessage[] newArray(int size)
        {
            return new BenefitMessage[size];
        }
    };

    /**
     * Getter and Setters
     */
    public DocumentTypeEnum getType()
    {
        return type;
    }

    public String getMessage()
    {
        return message;
    }
}
