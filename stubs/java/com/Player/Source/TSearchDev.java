/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.TSearchDev: one doorbell answering
 * a LAN search (PlayerClient.SearchDevByIndex).
 */
package com.Player.Source;

public class TSearchDev {
    public int dwVendorId;
    public String sDevName;
    public String sDevId;
    public String sDevUserName;
    public boolean bIfSetPwd;
    public boolean bIfEnableDhcp;
    public String sAdapterName_1;
    public String sAdapterMac_1;
    public String sIpaddr_1;
    public String sNetmask_1;
    public String sGateway_1;
    public int usChNum;
    public int iDevPort;
    public String sDevModel;
    public String sCustomFlag;
}
