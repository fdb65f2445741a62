/*
 * Holds the promo texts and image URL for one language. FullScreenModel keeps an array of these
 * and chooses one by comparing the part of language before "_". It is Parcelable so it can travel
 * inside a parcelled FullScreenModel. The Parcel constructor reads the six strings in the order
 * writeToParcel writes them.
 */
package com.elvalia.promodialog;

import android.os.Parcel;
import android.os.Parcelable;

public class FullScreenText implements Parcelable {

    private String language;
    private String header;
    private String message;
    private String subHeader;
    private String buttonText;
    String imageUrl;


    /**
     * The parameters run header, subHeader, message, unlike the parcel order, so positional
     * callers must follow this signature.
     */
    public FullScreenText(String language, String header, String subHeader, String message, String buttonText, String imageUrl) {
        this.language = language;
        this.header = header;
        this.message = message;
        this.subHeader = subHeader;
        this.buttonText = buttonText;
        this.imageUrl = imageUrl;
    }

    /**
     * FullScreenModel.getFullScreenText splits this value at "_" and compares only its first part.
     */
    public String getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Strings are read as language, header, message, subHeader, buttonText, imageUrl. This must
     * stay identical to writeToParcel, or the values land in the wrong fields.
     */
    protected FullScreenText(Parcel in) {
        language = in.readString();
        header = in.readString();
        message = in.readString();
        subHeader = in.readString();
        buttonText = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(header);
        dest.writeString(message);
        dest.writeString(subHeader);
        dest.writeString(buttonText);
        dest.writeString(imageUrl);
    }

    /**
     * FullScreenModel passes this CREATOR to createTypedArray to rebuild its text array.
     */
    public static final Creator<FullScreenText> CREATOR = new Creator<FullScreenText>() {
        @Override
        public FullScreenText createFromParcel(Parcel in) {
            return readText(in);
        }

        @Override
        public FullScreenText[] newArray(int size) {
            return newTextArray(size);
        }

        public FullScreenText readText(Parcel parcel){
            return new FullScreenText(parcel);
        }

        public FullScreenText[] newTextArray(int size){
            return new FullScreenText[size];
        }
    };
}
