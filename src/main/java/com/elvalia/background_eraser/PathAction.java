/*
 * Holds one drawing action as an int mode plus one or two points, and makes it Parcelable so it
 * can be written to and rebuilt from a Parcel field by field. The Parcel constructor and
 * writeToParcel must use the same order: positionX, positionY, secondX, secondY as floats, then
 * the int mode.
 */
package com.elvalia.background_eraser;

import android.os.Parcel;
import android.os.Parcelable;

public class PathAction implements Parcelable {

    // x,y point of action
    float positionX, positionY;

    // second point.
    float secondX, secondY;

    // actionMode for erasing
    int actionMode;

    // Create a path action. Points are used to draw.
    public PathAction(float x, float y, float secondX, float secondY, int mode) {
        positionX = x;
        positionY = y;
        this.secondX = secondX;
        this.secondY = secondY;
        actionMode = mode;
    }

    // Create a path action. Points are used to draw.
    public PathAction(float x, float y, int mode) {
        // secondX and secondY keep their default 0 here, and are still written to a parcel as
        // zeros.
        positionX = x;
        positionY = y;
        actionMode = mode;
    }


    protected PathAction(Parcel in) {
        // Reads in the exact order writeToParcel writes; changing one side without the other
        // shifts every later field.
        positionX = in.readFloat();
        positionY = in.readFloat();
        secondX = in.readFloat();
        secondY = in.readFloat();
        actionMode = in.readInt();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(positionX);
        dest.writeFloat(positionY);
        dest.writeFloat(secondX);
        dest.writeFloat(secondY);
        dest.writeInt(actionMode);
    }

    @SuppressWarnings("unused")
    public static final Creator<PathAction> CREATOR = new Creator<PathAction>() {
        @Override
        public PathAction createFromParcel(Parcel in) {
            return new PathAction(in);
        }

        @Override
        public PathAction[] newArray(int size) {
            return new PathAction[size];
        }
    };

    public int getActionMode() {
        return actionMode;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getSecondX() {
        return secondX;
    }

    public float getSecondY() {
        return secondY;
    }
}
