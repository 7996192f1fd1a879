/*
 * Parcelable holder for a label, a selection flag, one Device and a list of Group objects, so the
 * whole set can be put into an Intent or Bundle and rebuilt on the other side.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Child implements Parcelable {

    private String label;
    private boolean selected;
    private Device device;
    private List<Group> groups;

    public Child(){
        groups = new ArrayList<>();
        selected = false;
    }

    public Device getDevice() {
        return device;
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
        // The write order must match the Parcel constructor field for field; the Device is nested
        // through its own CREATOR and the groups go through writeList.
        dest.writeString(this.label);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.device, flags);
        dest.writeList(this.groups);
    }

    protected Child(Parcel in) {
        this.label = in.readString();
        this.selected = in.readByte() != 0;
        this.device = in.readParcelable(Device.class.getClassLoader());
        // A fresh list is made before readList fills it, so groups is never null after
        // unparcelling.
        this.groups = new ArrayList<Group>();
        in.readList(this.groups, Group.class.getClassLoader());
    }

    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel source) {
            return new Child(source);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
