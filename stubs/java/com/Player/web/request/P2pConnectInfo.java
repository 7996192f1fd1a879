/*
 * Stand-in for the camera vendor's SDK class com.Player.web.request.P2pConnectInfo: how the cloud
 * reaches one doorbell channel for an alarm-settings request (ClientCore.alarmSettings).
 */
package com.Player.web.request;

public class P2pConnectInfo {

    /** Doorbell serial. */
    public String umid;
    public String user;
    public String passwd;
    public String dev_name;
    /** The cloud's device id of the channel node. */
    public String dev_id;
    /** Channel, 0-based. */
    public int channel;
}
