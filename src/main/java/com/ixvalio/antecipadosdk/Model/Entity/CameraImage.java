/*
 * Pairs a Document with the Uri of an image file so that both can be passed together as a
 * Parcelable. Either value may be unset. The Parcel constructor and writeToParcel nest the two
 * Parcelables in the same order, document and then file path.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Model.API.Document;

public class CameraImage implements Parcelable {

    public static final Creator<CameraImage> CREATOR
            = new Creator<CameraImage>() {
        public CameraImage createFromParcel(Parcel in) {
            return new CameraImage(in);
        }

        public CameraImage[] newArray(int size) {
            return new CameraImage[size];
        }
    };

    private Document document;
    private Uri filePath;

    /**
     * Both fields start as null until the setters are called.
     */
    public CameraImage() {

    }

    /**
     * Each nested value is read with its own class's loader so that it can be recreated. The
     * document must be read before the file path, because that is the order it was written.
     */
    private CameraImage(Parcel in){
        setDocument(in.readParcelable(Document.class.getClassLoader()));
        setFilePath(in.readParcelable(Uri.class.getClassLoader()));
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Uri getFilePath() {
        return filePath;
    }

    public void setFilePath(Uri filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both values are written as nested Parcelables with the caller's flags. A null document or
     * path is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(document, flags);
        dest.writeParcelable(filePath, flags);
    }
}
