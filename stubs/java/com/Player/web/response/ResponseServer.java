/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseServer: the reply to
 * the best-server lookup (ClientCore.getCurrentBestServer).
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseServer {

    public Header h;
}
