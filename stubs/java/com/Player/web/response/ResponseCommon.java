/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseCommon: a cloud reply
 * that carries only its header.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseCommon {

    public Header h;
}
