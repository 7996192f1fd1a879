/*
 * Stand-in for the camera vendor's SDK helper com.Player.web.websocket.NetTool (used by
 * PostClient1): whether a cloud host answers on a port.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class NetTool {

    /** How long a TCP connect may take, ms. */
    static final int CONNECT_TIMEOUT = 3000;

    /** The host's IP address if a TCP connect to host:port succeeds in time, else null. */
    static String HostConnectable(String host, int port) {
        try (Socket socket = new Socket()) {
            InetAddress address = InetAddress.getByName(host);
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            return address.getHostAddress();
        } catch (IOException e) {
            LogOut.e("NetTool", host + ":" + port + " not reachable: " + e.getMessage());
            return null;
        }
    }
}
