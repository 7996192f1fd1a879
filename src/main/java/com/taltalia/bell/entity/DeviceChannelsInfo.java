/*
 * Keeps a device's camera and CCTV channel counts and a bitmask of enabled channels. They are
 * stored per device in AppPreferences under "dci_" plus the uid, as five numbers joined by "&".
 * load reads that string and the private constructor parses it. The setters change values only in
 * memory, so save must be called to persist them. Channel numbers count from 1, cameras first and
 * CCTV after them.
 */
package com.taltalia.bell.entity;

import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.util.LogUtil;

public class DeviceChannelsInfo {

    private String uid;
    private int deviceCameraNum = 0;
    private int deviceCctvNum = 0;
    private int userCctvNum = 0;
    private int userCameraNum = 0;
    /**
     * 0xFF sets the low eight bits, so with nothing saved the first eight bit positions read as
     * enabled.
     */
    private int channelState = 0xFF;

    private DeviceChannelsInfo(String uid, String value) {
        this.uid = uid;
        if (value == null || value.equals("0")) {
            // Locally not saved;
            // Using default values
            return;
        }
        String[] items = value.split("&");
        // Fewer than five parts keeps all defaults and extra parts are ignored; a non-numeric part
        // makes Integer.parseInt throw NumberFormatException out of load.
        if (items.length < 5) {
            return;
        }
        this.deviceCameraNum = Integer.parseInt(items[0]);
        this.deviceCctvNum = Integer.parseInt(items[1]);
        this.userCctvNum = Integer.parseInt(items[2]);
        this.userCameraNum = Integer.parseInt(items[3]);
        this.channelState = Integer.parseInt(items[4]);
    }

    public static DeviceChannelsInfo load(String uid) {
        LogUtil.i("GetInfo: " +  uid);
        return new DeviceChannelsInfo(
                uid,
                AppPreferences.getInstance().getValue("dci_" + uid));
    }

    /**
     * Cameras use bits 0 up, and CCTV uses bits 4 up. With 2 cameras and 3 CCTV, number 2 reads
     * bit 1 and number 3 reads 3-2+3 = bit 4. Numbers past the total get -1, which Math.max turns
     * into bit 0, so they report the first camera's state.
     */
    public boolean isChannelEnabled(int number) {
        int channel;
        if (number <= deviceCameraNum) {
            channel = number - 1;
        } else if (number <= getTotalDeviceChannels()) {
            channel = number - deviceCameraNum + 3;
        } else {
            channel = -1;
        }
        return (channelState & (1 << Math.max(channel, 0))) > 0;
    }

    public int getTotalDeviceChannels() {
        return deviceCameraNum + deviceCctvNum;
    }

    /**
     * With no CCTV, an out-of-range result falls back to 1; with 2 cameras, channel 2 gives 1.
     * With 2 cameras and 1 CCTV, channel 4 gives 4-2+1 = 3, which is past the CCTV count, so the
     * result is 1.
     */
    public int getChannelNumber(int channel) {
        if (deviceCctvNum == 0) {
            return channel + 1 <= deviceCameraNum ? channel + 1 : 1;
        }
        if (channel <= deviceCameraNum) {
            // Example: with 2 cameras and 3 CCTV, channel 1 gives 3, and channel 4 gives 4-2+1=3
            // through the else branch.
            return channel + deviceCameraNum > deviceCameraNum + deviceCctvNum ? 1 : (channel + deviceCameraNum);
        } else {
            return channel - deviceCameraNum + 1 > deviceCctvNum ? 1 : (channel - deviceCameraNum + 1);
        }
    }

    /**
     * With 2 cameras and 3 CCTV, only numbers 3 to 5 are CCTV channels.
     */
    public boolean isCctvChannel(int channel) {
        return channel > deviceCameraNum && channel <= getTotalDeviceChannels();
     }

    /**
     * Writes the five values in the same order the constructor reads them; changing one order
     * without the other mixes up the fields.
     */
    public void save() {
        LogUtil.i("save: " + this.toString());
        AppPreferences.getInstance().setValue("dci_" + uid, deviceCameraNum + "&"  + deviceCctvNum + "&" + userCctvNum + "&" + userCameraNum + "&" + channelState);
    }

    /**
     * The byte widens with sign, so a value with its high bit set, such as 0x80, becomes -128 and
     * also sets bits 8 to 31.
     */
    public void setChannelState(byte channelStatus) {
        channelState = channelStatus;
    }

    public void setDeviceCameraNum(int deviceCameraNum) {
        this.deviceCameraNum = deviceCameraNum;
    }

    public void setDeviceCctvNum(int deviceCctvNum) {
        this.deviceCctvNum = deviceCctvNum;
    }

    @Override
    public String toString() {
        return "DeviceChannelsInfo{" +
                "uid='" + uid + '\'' +
                ", deviceCameraNum=" + deviceCameraNum +
                ", deviceCctvNum=" + deviceCctvNum +
                ", userCctvNum=" + userCctvNum +
                ", userCameraNum=" + userCameraNum +
                ", channelState=" + channelState +
                '}';
    }
}
