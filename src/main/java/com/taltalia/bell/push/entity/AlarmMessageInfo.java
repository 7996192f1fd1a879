/*
 * Push alarm data that can be put into an Intent, which is how CacheActivity receives it and
 * passes it on. It is written to and read from a Parcel field by field, and the Firebase service
 * builds one from a message's data map.
 */
package com.taltalia.bell.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 推送消息实体类 (Parcelable)
 */
public class AlarmMessageInfo implements Parcelable {

    public String alarmSmallImg;
    /**
     * Event code as an int. The Firebase service parses it from the AlarmEvent data key.
     */
    public int alarmEvent;
    public String alarmBigImg;
    public String devUmid;
    /**
     * Channel number on the device. The Firebase service parses it from the DevChNo data key.
     */
    public int devChNo;
    /**
     * Kept as the raw text from the push payload and not parsed into a date.
     */
    public String alarmTime;
    public String cameraName;
    public String cameraId;
    public String alarmId;

    @Override
    public String toString() {
        return "AlarmMessageInfo{" +
                "AlarmSmallImg='" + alarmSmallImg + '\'' +
                ", AlarmEvent=" + alarmEvent +
                ", AlarmBigImg='" + alarmBigImg + '\'' +
                ", DevUmid='" + devUmid + '\'' +
                ", DevChNo=" + devChNo +
                ", AlarmTime='" + alarmTime + '\'' +
                ", CameraName='" + cameraName + '\'' +
                ", CameraId='" + cameraId + '\'' +
                ", AlarmId='" + alarmId + '\'' +
                '}';
    }

    public AlarmMessageInfo() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because a
        // Parcel holds only positional values. Moving or adding a field in one place alone shifts
        // every later value.
        dest.writeString(this.alarmSmallImg);
        dest.writeInt(this.alarmEvent);
        dest.writeString(this.alarmBigImg);
        dest.writeString(this.devUmid);
        dest.writeInt(this.devChNo);
        dest.writeString(this.alarmTime);
        dest.writeString(this.cameraName);
        dest.writeString(this.cameraId);
        dest.writeString(this.alarmId);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them. A string written as null
     * reads back as null.
     */
    protected AlarmMessageInfo(Parcel in) {
        this.alarmSmallImg = in.readString();
        this.alarmEvent = in.readInt();
        this.alarmBigImg = in.readString();
        this.devUmid = in.readString();
        this.devChNo = in.readInt();
        this.alarmTime = in.readString();
        this.cameraName = in.readString();
        this.cameraId = in.readString();
        this.alarmId = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so that getParcelableExtra can rebuild the object
     * and arrays of it.
     */
    public static final Creator<AlarmMessageInfo> CREATOR = new Creator<AlarmMessageInfo>() {
        @Override
        public AlarmMessageInfo createFromParcel(Parcel source) {return new AlarmMessageInfo(source);}

        @Override
        public AlarmMessageInfo[] newArray(int size) {return new AlarmMessageInfo[size];}
    };
}
