/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.DevState: one doorbell's
 * online state in ResponseDevState.
 */
package com.Player.web.response;

public class DevState {

    /** Doorbell serial (umid). */
    public String dev_id;
    /** 1 online, 0 offline. */
    public int state;
}
