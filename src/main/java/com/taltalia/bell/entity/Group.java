/*
 * A parcelable group holding a label, a list of Child entries, an optional Device, a sort order
 * and an expanded flag. Children are reached by index through getChild and getChildCount, and the
 * whole object, including its nested Child and Device values, can be written to a Parcel and
 * rebuilt.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description 设备分组
 */

public class Group implements Parcelable {

    private String label;
    private ArrayList<Child> children;
    private Device device;
    private int sortOrder;
    private boolean expanded;

    public Group() {
        children = new ArrayList<>();
        expanded = false;
    }

    public Child getChild(int c) {
        // c must be in 0..getChildCount()-1, otherwise ArrayList throws IndexOutOfBoundsException.
        return children.get(c);
    }

    public int getChildCount() {
        return children.size();
    }

    public Device getDevice() {
        return device;
    }

    public void setChildren(ArrayList<Child> children) {
        // Stores the caller's list itself, so later changes to that list show up in this group.
        this.children = children;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        // The children are written as a typed list, so the reader must use createTypedArrayList
        // with Child.CREATOR; the field order here must match the Parcel constructor.
        dest.writeTypedList(this.children);
        dest.writeParcelable(this.device, flags);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortOrder);
    }

    protected Group(Parcel in) {
        this.label = in.readString();
        this.children = in.createTypedArrayList(Child.CREATOR);
        this.device = in.readParcelable(Device.class.getClassLoader());
        this.expanded = in.readByte() != 0;
        this.sortOrder = in.readInt();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
