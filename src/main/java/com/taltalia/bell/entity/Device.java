/*
 * Describes one device and its connection settings (address, port, login, stream and status
 * values) and can wrap a PlayNode. When a PlayNode is attached, the name, id, camera flag and
 * child list are read from the node instead of the stored fields, and the id and name setters
 * write to both. Equality and hashing follow the trimmed display name. The object can be passed as
 * a Parcelable, where writeToParcel and the Parcel constructor must keep the same field order, or
 * serialized as a whole.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.Player.Source.TFileListNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;
    /**
     * Value pairs for status, recording, stream and link type; values repeat across pairs, so a
     * number means something only next to the field it is compared with.
     */
    public static final int DEVICE_ONLINE = 1;
    public static final int DEVICE_UNLINE = 0;
    public static final int DEVICE_RECORDVIDEO = 1;
    public static final int DEVICE_UNRECORDVIDEO = 0;
    public static final int DEVICE_MAINSTREAM = 0;
    public static final int DEVICE_SUBSTREAM = 1;
    public static final int DEVICE_P2PLINK = 0;
    public static final int DEVICE_IPLINK = 1;

    public Device() {

    }

    /**
     * Reads the name through getDevicename, so with a PlayNode attached the node's name decides
     * equality, not the devicename field.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Device){
            // Equality is by trimmed display name only, so two devices with the same name compare
            // equal; two devices without a name are equal too.
            String name = ((Device) o).getDevicename();
            return name == null ? this.getDevicename() == null
                    : this.getDevicename() != null && name.trim().equals(this.getDevicename().trim());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The same trimmed name as equals, so equal devices share a bucket.
        return getDevicename() == null ? 0 : getDevicename().trim().hashCode();
    }

    /**
     * Lazily caches the child count: while channels is 0 it is set from getChild().size(), e.g. a
     * node with 4 children makes it 4, and later calls return 4 even if the children change. A
     * count of 0 is computed again on each call.
     */
    public int getChannels() {
        if(channels==0){
            if(getChild()!=null){
                channels = getChild().size();
            }
        }
        return channels;
    }

    /**
     * Each call builds new Device wrappers holding only a PlayNode each, so adding or removing
     * items in the returned list does not change this device; an empty node list also falls back
     * to the stored child list.
     */
    public ArrayList<Device> getChild() {

        // Without a PlayNode the stored child list is returned.
        List<PlayNode> childnodelist = playnode == null ? null : playnode.getChildnodelist();
        if(childnodelist!=null && childnodelist.size()>0){
            ArrayList<Device> devices = new ArrayList<>();
            for (PlayNode node : childnodelist){
                Device temp = new Device();
                temp.setPlaynode(node);
                devices.add(temp);
            }
            return devices;
        }else {
            return child;
        }
    }

    public String getCloudId() {
        return cloudId;
    }

    /**
     * When a node is attached its id is also copied into the deviceId field, so the field that
     * writeToParcel stores is current after this getter runs.
     */
    public String getDeviceId() {
        if(this.playnode!=null){
            deviceId = playnode.getDeviceId();
        }
        return deviceId;
    }

    /**
     * devicename is only the fallback; writeToParcel stores the field, while the node travels
     * separately as a serialized object.
     */
    public String getDevicename() {
        return playnode==null?devicename:playnode.getName();
    }

    public String getFolderName() {
        return foldername;
    }

    public long getId() {
        return id;
    }

    public String getIpAddress() {
        return address;
    }

    public int getLinkType() {
        return linktype;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public int getPlaybackStream() {
        return playbackStream;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    public int getPort() {
        return port;
    }

    public int getPreviewStream() {
        return previewStream;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSerial() {
        return serial;
    }

    public int getStatus() {
        return status;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public String getUsername() {
        return username;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public boolean isCamera() {
        return playnode==null ? isCamera : playnode.isCamera();
    }

    /**
     * Unlike isCamera, this and isDvr read the node without a null check, so a PlayNode must be
     * set before calling them.
     */
    public boolean isDirectory() {
        return this.playnode.IsDirectory();
    }

    public boolean isDvr() {
        return this.playnode.IsDvr();
    }

    public boolean isStop() {
        return isStop;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setChild(ArrayList<Device> child) {
        this.child = child;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Writes both the field and the node so that getDeviceId returns the new value either way.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if(this.playnode!=null){
            playnode.setDeviceId(deviceId);
        }
    }

    /**
     * Same double write as setDeviceId, so getDevicename, equals and hashCode see the new name; a
     * device held in a HashSet or as a HashMap key must not be renamed while stored.
     */
    public void setDevicename(String devicename) {
        this.devicename = devicename;
        if(this.playnode!=null){
            playnode.setName(devicename);
        }
    }

    public void setFolderName(String foldername) {
        this.foldername = foldername;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpAddress(String address) {
        this.address = address;
    }

    public void setLinkType(int linktype) {
        this.linktype = linktype;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public void setPlaybackStream(int playbackStream) {
        this.playbackStream = playbackStream;
    }

    /**
     * Attaching or replacing the node changes what the name, id, camera and child getters return,
     * and with them equality.
     */
    public void setPlaynode(PlayNode playnode) {
        this.playnode = playnode;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public void setStreamAll(int streamAll) {
        this.streamAll = streamAll;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parentDevId);
        dest.writeLong(this.id);
        dest.writeInt(this.linktype);
        dest.writeInt(this.previewStream);
        dest.writeInt(this.playbackStream);
        dest.writeInt(this.streamAll);
        dest.writeString(this.cloudId);
        dest.writeString(this.devicename);
        dest.writeInt(this.status);
        dest.writeInt(this.videoStatus);
        dest.writeString(this.username);
        dest.writeString(this.pwd);
        dest.writeString(this.foldername);
        dest.writeInt(this.channels);
        dest.writeSerializable(this.playnode);
        dest.writeByte(this.isCamera ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.addNodeParent);
        dest.writeString(this.deviceId);
        dest.writeList(this.child);
        dest.writeString(this.address);
        dest.writeInt(this.port);
        dest.writeInt(this.vendor);
        dest.writeString(this.serial);
        dest.writeInt(this.iChNo);
        dest.writeByte(this.isStop ? (byte) 1 : (byte) 0);
    }

    /**
     * encryptState is stored in streamAll; id, status and the stream fields keep their defaults.
     */
    public Device(boolean isCamera, TFileListNode addNodeParent, String name,
                  String ip, int port, int vendor, int channels , String username, String password, int encryptState) {

        this.devicename = name;
        this.addNodeParent = addNodeParent;
        this.isCamera = isCamera;
        this.channels = channels;
        this.username = username;
        this.pwd = password;
        this.streamAll = encryptState;
        this.address = ip;
        this.port = port;
        this.vendor = vendor;
    }

    /**
     * Sets only serial, address, username, channels and port; the name and node stay null.
     */
    public Device(String serial, String ip, String username, int channels, int port) {
        this.serial = serial;
        this.address = ip;
        this.username = username;
        this.channels = channels;
        this.port = port;
    }

    /**
     * Like the address-based constructor but keyed by serial, leaving address and port unset and
     * vendor at 0.
     */
    public Device(boolean isCamera, TFileListNode addNodeParent, String name,
                  String serial, int channels , String username, String password, int encryptState) {

        this.devicename = name;
        this.addNodeParent = addNodeParent;
        this.isCamera = isCamera;
        this.channels = channels;
        this.username = username;
        this.pwd = password;
        this.streamAll = encryptState;
        this.serial = serial;
    }

    private String parentDevId;
    private long id;
    public int linktype;// 设备连接方式
    public int previewStream;
    public int playbackStream;
    public int streamAll;// 是否开启全码流
    private String cloudId;// 设备云ID
    public String devicename;// 设备名称
    private int status;// 在线状态
    private int videoStatus;// 录像状态
    public String username;// 设备登录帐号
    public String pwd;// 设备登录密码
    private String foldername;// 设备所在目录
    public int channels;// 通道数
    /**
     * When non-null, overrides devicename, deviceId, isCamera and child through the getters.
     */
    private PlayNode playnode;
    public boolean isCamera;
    public TFileListNode addNodeParent;
    public String deviceId; // 设备device_id
    public  String serial;
    public int port;// 连接port
    public String address;// 设备ip地址
    public int vendor;
    /**
     * Used by getChild only when there are no node children; null unless set or unparcelled.
     */
    private ArrayList<Device> child;
    private boolean isStop = false;
    public int iChNo;

    protected Device(Parcel in) {
        this.parentDevId = in.readString();
        this.id = in.readLong();
        this.linktype = in.readInt();
        this.previewStream = in.readInt();
        this.playbackStream = in.readInt();
        this.streamAll = in.readInt();
        this.cloudId = in.readString();
        this.devicename = in.readString();
        this.status = in.readInt();
        this.videoStatus = in.readInt();
        this.username = in.readString();
        this.pwd = in.readString();
        this.foldername = in.readString();
        this.channels = in.readInt();
        // The casts assume the written objects were a PlayNode and a TFileListNode, as
        // writeToParcel produces.
        this.playnode = (PlayNode) in.readSerializable();
        this.isCamera = in.readByte() != 0;
        this.addNodeParent = (TFileListNode) in.readSerializable();
        this.deviceId = in.readString();
        // The list is created before readList fills it, so after unparcelling child is never null
        // and getChild returns an empty list rather than null when there are no node children.
        this.child = new ArrayList<Device>();
        in.readList(this.child, Device.class.getClassLoader());
        this.address = in.readString();
        this.port = in.readInt();
        this.vendor = in.readInt();
        this.serial = in.readString();
        this.iChNo = in.readInt();
        this.isStop = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; Child and Group rebuild their nested Device through
     * readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
