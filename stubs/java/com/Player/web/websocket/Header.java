/*
 * Stand-in for the camera vendor's SDK class com.Player.web.websocket.Header: the header of every
 * cloud reply; e is the result code (200 = success).
 */
package com.Player.web.websocket;

public class Header {

    public int e;

    public Header() {
    }

    public Header(int e) {
        this.e = e;
    }
}
