/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseDevState: the reply to
 * an online-state query (ClientCore.getDevState, PostClient1.getDevState).
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

import java.util.List;

public class ResponseDevState {

    public Header h;
    public Body b;

    public static class Body {
        public List<DevState> devs;
    }
}
