/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.TFileListNode: one node of the
 * account's device tree as the cloud (ClientCore) lists it, carried inside the app's PlayNode.
 */
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** iNodeType: a folder of devices. */
    public static final int NODE_TYPE_DIRECTORY = 0;
    /** iNodeType: a doorbell (a device with channels). */
    public static final int NODE_TYPE_DEVICE = 1;
    /** iNodeType: one camera channel of a doorbell. */
    public static final int NODE_TYPE_CAMERA = 2;

    /** ucNodeKind: the doorbell node itself (its channel nodes hang below it). */
    public static final int NODE_KIND_DEVICE = 0;
    /** ucNodeKind: a channel node. */
    public static final int NODE_KIND_CHANNEL = 1;

    public int dwNodeId;
    /** 0 for a top-level node. */
    public int dwParentNodeId;
    public int iNodeType;
    public int usVendorId;
    public int ucNodeKind;
    /** What the cloud's node id calls are keyed by: 0 = node id, 1 = device id (see ClientCore.deleteNodeInfo). */
    public int id_type;
    /** 0 = direct IP, 2 = P2P through the cloud. */
    public int iConnMode;
    /** The cloud's device id of the node. */
    public String sDevId;
    /** 1 online, 0 offline (filled from ClientCore.getDevState). */
    public int ucDevState;
}
