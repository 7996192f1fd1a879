/*
 * Mutable holder for a device's user name, name, password, serial and channel, all null or zero
 * until their setters run. toString lists every field, devicePassword included.
 */
package com.taltalia.bell.entity;

public class DeviceModifyInfo {
    private String userName;
    private String deviceName;
    private String devicePassword;
    private String deviceSerial;
    /**
     * Stays 0 until setDeviceChannel is called.
     */
    private int deviceChannel;

    public int getDeviceChannel() {
        return deviceChannel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getUserName() {
        return userName;
    }

    public void setDeviceChannel(int deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "DeviceModifyInfo{" +
                "userName='" + userName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", devicePassword='" + devicePassword + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceChannel=" + deviceChannel +
                '}';
    }
}
