package com.taltalia.bell.entity;

/**
 * One doorbell found by a LAN search, copied from the SDK's TSearchDev (constructor arguments in
 * its field order). umid is the vendor's custom flag, which LanSearchActivity filters on.
 */
public class DeviceInfo {

    public String deviceName;
    public String serial;
    public String ipAddress;
    public String netmask;
    public String gateway;
    public String model;
    public String umid;

    /**
     * Takes every TSearchDev field so callers pass them in order; vendorId, userName, passwordSet,
     * dhcpEnabled, the adapter name and MAC, channelNum and port are not kept.
     */
    public DeviceInfo(int vendorId, String deviceName, String serial, String userName, boolean passwordSet,
                      boolean dhcpEnabled, String adapterName, String adapterMac, String ipAddress,
                      String netmask, String gateway, int channelNum, int port, String model,
                      String customFlag) {
        this.deviceName = deviceName;
        this.serial = serial;
        this.ipAddress = ipAddress;
        this.netmask = netmask;
        this.gateway = gateway;
        this.model = model;
        this.umid = customFlag;
    }
}
