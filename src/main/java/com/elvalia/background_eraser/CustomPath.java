/*
 * Extends the Android Path so a drawn path can be parcelled: each moveTo, lineTo and quadTo call
 * is logged as a PathAction before it is applied. reset clears both the path and the log.
 * writeToParcel writes only the log. The Parcel constructor reads the log back and replays it
 * through the superclass methods to rebuild the geometry.
 */
package com.elvalia.background_eraser;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomPath extends Path implements Parcelable {


    private  ArrayList<PathAction> pathActions= new ArrayList<PathAction>();

    public CustomPath(){

    }

    public CustomPath(CustomPath last) {
        // super(last) copies the geometry, and the loop adds the same PathAction objects to the
        // new list instead of copying them.
        super(last);
        if(last.pathActions!=null && last.pathActions.size()>0){
            for(PathAction lastPathAction : last.pathActions){
                pathActions.add(lastPathAction);
            }
        }
    }

    @Override
    public void moveTo(float x, float y) {
        pathActions.add(new PathAction(x,y,1));
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        pathActions.add(new PathAction(x,y,0));
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        pathActions.add(new PathAction(x1,y1,x2,y2,2));
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void reset() {
        super.reset();
        pathActions.clear();
    }

    // action modes: 1 = move, 0 = line, 2 = quad
    private void replayActions(){
        // Calls the superclass methods directly, so replaying does not log each action a second
        // time; modes other than 0, 1 and 2 are skipped.
        for(PathAction pathAction : pathActions){
            if(pathAction.getActionMode()==1){
                super.moveTo(pathAction.getPositionX(), pathAction.getPositionY());
            }else if(pathAction.getActionMode()==0){
                super.lineTo(pathAction.getPositionX(), pathAction.getPositionY());
            }else if(pathAction.getActionMode()==2){
                super.quadTo(pathAction.getPositionX(), pathAction.getPositionY(),pathAction.getSecondX(), pathAction.getSecondY());
            }
        }
    }

    public CustomPath(Parcel in) {
        // Replaces the empty list from the field initialiser; entries come back in the order
        // writeList wrote them, which keeps the replay faithful.
        pathActions = in.readArrayList(PathAction.class.getClassLoader());
        replayActions();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(pathActions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomPath> CREATOR = new Creator<CustomPath>() {
        @Override
        public CustomPath createFromParcel(Parcel in) {
            return new CustomPath(in);
        }

        @Override
        public CustomPath[] newArray(int size) {
            return new CustomPath[size];
        }
    };
}
