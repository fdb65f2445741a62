/*
 * Describes how a full-screen promo looks: colours, visibilities, text sizes in dp, and four-value
 * dp padding and margin arrays, plus one FullScreenText per language. Gson builds it from JSON
 * through the no-argument constructor. Each dp getter converts a stored value to pixels for the
 * current display. Parcelable support lets the model travel in a Bundle or Intent. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.elvalia.promodialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class FullScreenModel implements Parcelable {
    public String iconUrl;
    public String actionUrl;
    int version = 1;
    int layoutBgColor = Color.WHITE;
    /**
     * Each dp array holds four values. Null means unset: getPaddingPx returns null for it, and a
     * parcel keeps it null.
     */
    private int[] layoutBgPadding = null;//dp

    boolean cancellable = true;

    /**
     * A size of 0 dp converts to 0 px.
     */
    private int headerSize = 0;//DP
    int headerColor = Color.BLACK;
    int headerVisibility = View.VISIBLE;

    private int[] imagePadding = null;//dp
    private int[] containerMargin = null;//dp
    private int[] subContainerMargin = null;//dp

    int iconSize = 0;
    private int[] iconPadding = null;//dp
    private int[] iconMargin = null;//dp
    int iconVisibility = View.VISIBLE;


    private int subHeaderSize = 0;//dp
    int subHeaderColor  = Color.BLACK;
    int subHeaderVisibility  = View.VISIBLE;

    private int messageSize = 0;
    int  messageColor  = Color.GRAY;
    int messageVisibility  = View.VISIBLE;

    int buttonColor = 0xFF29D697;
    private int[] buttonMargin = null;//dp
    int buttonVisibility = View.VISIBLE;

    /**
     * Element 0 is the fallback that getFullScreenText returns when no language matches.
     */
    FullScreenText[] fullScreenTextArray;
    String adId;
    String packageName;


    /**
     * The CREATOR field is required by Parcelable. Android calls it to rebuild models and arrays,
     * and it delegates to the Parcel constructor.
     */
    public static final Creator<FullScreenModel> CREATOR = new Creator<FullScreenModel>() {
        @Override
        public FullScreenModel createFromParcel(Parcel in) {
            return readModel(in);
        }

        @Override
        public FullScreenModel[] newArray(int size) {
            return newModelArray(size);
        }

        public FullScreenModel readModel(Parcel parcel){
            return new FullScreenModel(parcel);
        }

        public FullScreenModel[] newModelArray(int size){
            return new FullScreenModel[size];
        }
    };

    /**
     * Lets Gson build a model with the field defaults above for keys that the promo JSON omits.
     */
    FullScreenModel() {
    }

    /**
     * The read order mirrors writeToParcel one for one. A field added to only one of the two, or
     * moved in one, shifts every later value.
     */
    protected FullScreenModel(Parcel in) {
        adId = in.readString();
        version = in.readInt();
        layoutBgColor = in.readInt();
        // The boolean travels as a byte: 1 for true, 0 for false.
        cancellable = in.readByte() != 0;
        headerSize = in.readInt();
        headerColor = in.readInt();
        headerVisibility = in.readInt();
        iconSize = in.readInt();
        iconVisibility = in.readInt();
        subHeaderSize = in.readInt();
        subHeaderColor = in.readInt();
        subHeaderVisibility = in.readInt();
        messageSize = in.readInt();
        messageColor = in.readInt();
        messageVisibility = in.readInt();
        buttonColor = in.readInt();
        buttonVisibility = in.readInt();
        iconUrl = in.readString();
        actionUrl = in.readString();
        packageName = in.readString();
        // createIntArray gives back null when writeIntArray was passed null, so unset arrays stay
        // unset.
        layoutBgPadding = in.createIntArray();
        imagePadding = in.createIntArray();
        containerMargin = in.createIntArray();
        subContainerMargin = in.createIntArray();
        iconPadding = in.createIntArray();
        iconMargin = in.createIntArray();
        buttonMargin = in.createIntArray();
        // Each element is rebuilt through FullScreenText.CREATOR, matching writeTypedArray in
        // writeToParcel.
        fullScreenTextArray = in.createTypedArray(FullScreenText.CREATOR);
    }

    int[] getLayoutPaddingPx(Context context){
        return getPaddingPx(context, layoutBgPadding);
    }

    float getHeaderSizePx(Context context){
        return getPxFromDp(context ,headerSize);
    }

    float getMessageSizePx(Context context){
        return getPxFromDp(context ,messageSize);
    }

    float getSubHeaderSizePx(Context context){
        return getPxFromDp(context ,subHeaderSize);
    }

    int[] getImagePaddingPx(Context context){
        return getPaddingPx(context,imagePadding);
    }

    int[] getIconPaddingPx(Context context){
        return getPaddingPx(context, iconPadding);
    }

    int[] getIconMarginPx(Context context){
        return getPaddingPx(context,iconMargin);
    }

    int[] getButtonMarginPx(Context context){
        return getPaddingPx(context,buttonMargin);
    }

    int[] getContainerMarginPx(Context context){
        return getPaddingPx(context, containerMargin);
    }

    int[] getSubContainerMarginPx(Context context){
        return getPaddingPx(context, subContainerMargin );
    }

    public FullScreenText getFullScreenText(String language){
        if(fullScreenTextArray == null)
            return null;

        for(FullScreenText text : fullScreenTextArray){
            if(text==null)
                continue;

            // Only the part of the stored code before "_" is compared, lowercased by Locale. For
            // example, "EN_us" becomes "en" and matches a language of "en". The language passed in
            // is compared as given, so it must be a lowercase code and not null.
            if(language.equals(new Locale(text.getLanguage().split("_")[0]).getLanguage())){
                return text;
            }
        }

        // With no match, the first entry is returned, which may be null. An empty array throws
        // here.
        return fullScreenTextArray[0];
    }

    int[] getPaddingPx(Context context, int[] array){

        if(array == null)
            return null;

        // Exactly the first four entries are converted, each rounded on its own. A shorter array
        // throws, and extra entries are ignored.
        return new int[]{getPxFromDpInt(context, array[0]),
                getPxFromDpInt(context, array[1]),
                getPxFromDpInt(context, array[2]),
                getPxFromDpInt(context, array[3])};
    }


    /**
     * Returns pixels for the current display density.
     */
    float getPxFromDp(Context context, int valueDp){
        // The dp value is multiplied by the display density. For example, 16 dp at density 2.0
        // gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDp, context.getResources().getDisplayMetrics());
    }


    int getPxFromDpInt(Context context, int valueDp){
        // Math.round rounds halves up. For example, 5 dp at density 1.5 is 7.5 px, which becomes
        // 8.
        return Math.round(getPxFromDp(context, valueDp));
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back.
        dest.writeString(adId);
        dest.writeInt(version);
        dest.writeInt(layoutBgColor);
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeInt(headerSize);
        dest.writeInt(headerColor);
        dest.writeInt(headerVisibility);
        dest.writeInt(iconSize);
        dest.writeInt(iconVisibility);
        dest.writeInt(subHeaderSize);
        dest.writeInt(subHeaderColor);
        dest.writeInt(subHeaderVisibility);
        dest.writeInt(messageSize);
        dest.writeInt(messageColor);
        dest.writeInt(messageVisibility);
        dest.writeInt(buttonColor);
        dest.writeInt(buttonVisibility);
        dest.writeString(iconUrl);
        dest.writeString(actionUrl);
        dest.writeString(packageName);
        dest.writeIntArray(layoutBgPadding);
        dest.writeIntArray(imagePadding);
        dest.writeIntArray(containerMargin);
        dest.writeIntArray(subContainerMargin);
        dest.writeIntArray(iconPadding);
        dest.writeIntArray(iconMargin);
        dest.writeIntArray(buttonMargin);
        dest.writeTypedArray(fullScreenTextArray, 0);
    }
}
