package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Entry of the "documents" list in DocumentCreateResponse. Nothing in it is read, so it holds no
 * fields; it only travels with its parent as a Parcelable or Serializable.
 */
public class DocumentResponseV2 implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private DocumentResponseV2(Parcel in) {
    }

    public static final Creator<DocumentResponseV2> CREATOR
            = new Creator<DocumentResponseV2>() {
        @Override
        public DocumentResponseV2 createFromParcel(Parcel parcel) {
            return new DocumentResponseV2(parcel);
        }

        @Override
        public DocumentResponseV2[] newArray(int i) {
            return new DocumentResponseV2[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
