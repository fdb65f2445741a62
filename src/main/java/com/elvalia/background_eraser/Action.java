/*
 * Records one editing step for the background eraser and can be parcelled so it can be saved and
 * restored. The type field decides which other fields matter: a point at x and y, a list holding
 * child actions, or a copied CustomPath with its stroke width. The touch constructor uses type
 * code 100 and the eraser-path constructor uses 3. getKey caches a string built from position,
 * mask index and radius, and isSameAs matches only point actions by their position.
 */
package com.elvalia.background_eraser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Action implements Parcelable {
    static int TYPE_POINT=0;
    static int TYPE_LIST=1;
    static int TYPE_PATH=2;
    int order,type;
    int x,y;
    CustomPath path;
    float pathWidth;
    int touchType;
    float radius;
    int selectedMaskIndex;
    String key;


    /**
     * Point action: only x, y and order are set; touchType, radius and selectedMaskIndex stay 0.
     */
    public Action( int x, int y,int order){
        this.x=x;
        this.y=y;
        this.order=order;
        type=TYPE_POINT;
    }

    public Action( int x, int y,int order,int touchType,float radius,int selectedMaskIndex){
        this.x=x;
        this.y=y;
        this.order=order;
        // Type 100 is not one of the TYPE_ constants, so isSameAs never treats this action as a
        // point.
        type=100;
        this.touchType=touchType;
        this.radius=radius;
        this.selectedMaskIndex=selectedMaskIndex;
    }

    /**
     * Example: x=5, y=7, selectedMaskIndex=2, radius=10.0f gives the key "5,7,2,10.0"; it is
     * rebuilt only when this is called, not when fields change.
     */
    void updateKey(){
        // Separated, so x=1,y=23 and x=12,y=3 give different keys.
        key=x+","+y+","+selectedMaskIndex+","+radius;
    }


    public Action(CustomPath path, float pathWidth){
        // Copies the path, so later edits to the live drawing path leave this recorded action
        // unchanged.
        this.path=new CustomPath(path);
        this.pathWidth=pathWidth;
        type=TYPE_PATH;
    }

    public Action(CustomPath path, float pathWidth, boolean isEraser){
        this.path= new CustomPath(path);
        this.pathWidth=pathWidth;
        type=3;
    }



    public Action( ){

        // Only the list action starts with an empty children list; every other constructor leaves
        // children null.
        children= new ArrayList<>();
        type=TYPE_LIST;
    }


    boolean isSameAs(Action other){
        // Only two point actions with equal x and y match; any other type returns false, even when
        // compared with itself.
        if(other.type != type) return false;
        else if(type == TYPE_POINT && (other.x==x && other.y==y)) return  true;
        else return false;
    }


    ArrayList<Action> children;

    @Override
    public String toString() {
        return "type: "+type+" x: "+x+" y: "+y+" selectedMaskIndex: "+selectedMaskIndex+" radius: "+radius+" touchType: "+touchType;
    }

    /**
     * Refreshes key if empty and returns it whole: position, mask index and radius.
     */
    public String getKey(){
        if(key==null || key.length()==0){
            updateKey();
        }
        return key;
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them; key is not parcelled
     * and comes back null, so getKey rebuilds it.
     */
    protected Action(Parcel in) {
        order = in.readInt();
        type = in.readInt();
        x = in.readInt();
        y = in.readInt();
        path = (CustomPath) in.readValue(CustomPath.class.getClassLoader());
        pathWidth = in.readFloat();
        touchType = in.readInt();
        radius = in.readFloat();
        selectedMaskIndex = in.readInt();
        // Flag byte 1 means a children list follows; otherwise children stays null, mirroring
        // writeToParcel.
        if (in.readByte() == 0x01) {
            children = new ArrayList<Action>();
            in.readList(children, Action.class.getClassLoader());
        } else {
            children = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeInt(type);
        dest.writeInt(x);
        dest.writeInt(y);
        // writeValue also records the class, so a null path comes back as null and a CustomPath is
        // rebuilt through its CREATOR.
        dest.writeValue(path);
        dest.writeFloat(pathWidth);
        dest.writeInt(touchType);
        dest.writeFloat(radius);
        dest.writeInt(selectedMaskIndex);
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(children);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
