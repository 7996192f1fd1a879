/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.TDevNodeInfor: how to reach one
 * node's doorbell, read from (and written to) a node's connection string "connecParams".
 *
 * connecParams format (both directions are here): "&"-separated key=value pairs, each value
 * URL-encoded (UTF-8), keys in this order, a key with no value left out:
 *   devid  doorbell serial (umid)      -> pDevId
 *   addr   LAN address                 -> pAddress
 *   port   LAN port                    -> devport
 *   user   login user                  -> pDevUser
 *   pwd    login password              -> pDevPwd
 *   ch     channel, 0-based            -> iChNo
 *   stream stream type (streamAll)     -> streamtype
 *   vendor vendor id                   -> dwVendorId
 * e.g. "devid=0A1B2C3D4E5F60&addr=192.168.1.21&port=34567&user=admin&pwd=1234&ch=0&stream=0&vendor=1009".
 */
package com.Player.Source;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TDevNodeInfor {

    public String pDevId;
    public String pAddress;
    public int devport;
    public String pDevUser;
    public String pDevPwd;
    public int iChNo;
    public int streamtype;
    public int dwVendorId;

    /**
     * Reads a node's connection string; null for a null string. The string carries everything,
     * so the node's connection mode does not change how it reads.
     */
    public static TDevNodeInfor changeToTDevNodeInfor(String connecParams, int iConnMode) {
        if (connecParams == null) {
            return null;
        }
        TDevNodeInfor info = new TDevNodeInfor();
        for (String pair : connecParams.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = decode(pair.substring(eq + 1));
            switch (key) {
                case "devid":
                    info.pDevId = value;
                    break;
                case "addr":
                    info.pAddress = value;
                    break;
                case "port":
                    info.devport = Integer.parseInt(value);
                    break;
                case "user":
                    info.pDevUser = value;
                    break;
                case "pwd":
                    info.pDevPwd = value;
                    break;
                case "ch":
                    info.iChNo = Integer.parseInt(value);
                    break;
                case "stream":
                    info.streamtype = Integer.parseInt(value);
                    break;
                case "vendor":
                    info.dwVendorId = Integer.parseInt(value);
                    break;
            }
        }
        return info;
    }

    /** Writes this node's connection string (the format above). */
    public String toConnecParams() {
        StringBuilder sb = new StringBuilder();
        append(sb, "devid", pDevId);
        append(sb, "addr", pAddress);
        append(sb, "port", String.valueOf(devport));
        append(sb, "user", pDevUser);
        append(sb, "pwd", pDevPwd);
        append(sb, "ch", String.valueOf(iChNo));
        append(sb, "stream", String.valueOf(streamtype));
        append(sb, "vendor", String.valueOf(dwVendorId));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
