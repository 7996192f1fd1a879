/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseServer1: the reply to
 * the HTTP best-server request (PostClient1); b.auth_ip is the server to talk to.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseServer1 {

    public Header h;
    public Body b;

    public static class Body {
        public String auth_ip;
    }
}
