/*
 * Keeps the app's cached device list, its grouping into head devices with channel children, and
 * the current selection in static fields shared by all callers, and issues the server, P2P and
 * device commands around them. Server requests answer on Handlers created by the caller, and these
 * mostly treat header code 200 as success. Direct device calls run on a TaskExecutors executor, on
 * an RxJava io thread, or through a DeviceCommand on which several commands are registered before
 * execute(). refreshDevices fills groups, which findDeviceBySerial, selectGroupBySerial and
 * selectChannel then read. Some results arrive on worker threads rather than the main thread.
 */
package app.devicemanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.Child;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.DeviceAbility;
import com.taltalia.bell.entity.DeviceChannelsInfo;
import com.taltalia.bell.entity.DeviceInfo;
import com.taltalia.bell.entity.DeviceModifyInfo;
import com.taltalia.bell.entity.Group;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.entity.RecordTimeInfo;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.TaskExecutors;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.EmitterUtils;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvToastUtil;
import com.tantos.easyvdp.R;

import app.config.CurrentDevice;
import app.player.PlayerManager;
import alarmpush.AlarmPushManager;
import handlers.CallbackHandler;
import callback.ActionCallback;
import callbacks.ResponseCallback;
import callback.SimpleCallback;
import protocol.CommandFactory;
import protocol.CommandResponse;
import protocol.DeviceCommand;
import push.ClientRequests;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DeviceManager {
    private DeviceManager() {
    }

    /**
     * Flat list of every node from the last refreshDevices: cleared first, then replaced by the
     * newly built list rather than refilled.
     */
    public static List<Device> devices = new ArrayList<>();
    /**
     * One Group per head node (parent node id 0), with its matching channel nodes as children;
     * rebuilt on each refreshDevices.
     */
    public static List<Group> groups = new ArrayList<>();
    /**
     * Selection state written by selectGroupBySerial and selectChannel; currentChannelDevice is
     * always the device of one child of currentGroup.
     */
    public static Group currentGroup;
    public static Device currentDevice;
    public static Device currentChannelDevice;
    /**
     * Relays results to the ActionCallback each message carries as obj: what 0 calls onSuccess,
     * 1 calls onFailed, 2 calls onStart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActionCallback callback = (ActionCallback) msg.obj;
            // Any what other than 0, 1 or 2 is ignored. The Handler is built with no Looper
            // argument, so it runs on the Looper of the thread that first calls getInstance().
            switch (msg.what) {
                case 0:
                    callback.onSuccess(null);
                    break;
                case 1:
                    callback.onFailure(null);
                    break;
                case 2:
                    callback.onStart();
                    break;
            }
        }
    };

    /**
     * Receives the online verdict from checkDeviceOnline.
     */
    public interface SearchResultListener {
        void onResult(boolean isOnline);
    }

    /**
     * Receives the stages of sendOrderAndQuery: onSent when the order is accepted, onProgress
     * while polling, onQueryError when the order fails, and onFailed for other statuses.
     */
    public interface DeviceCommandListener {
        void onQueryError(int error);

        void onFailed(int errCode, Object result);

        void onSent(int code);

        void onProgress(int progress);
    }

    /**
     * Receives fetchDeviceSettings results: a frame mode of 0 to 2, or -1 when the stored ability
     * lacks stream mode; error codes; and version strings, which are empty when that query fails.
     */
    public interface DeviceSettingListener {
        void onResult(int frameMode);

        void onFailed(int error);

        void onVersion(String version, String subVersion);
    }

    /**
     * The holder class is initialized by the JVM only on first access, so the single instance is
     * created lazily and exactly once.
     */
    public static DeviceManager getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        private static final DeviceManager instance = new DeviceManager();
    }

    /**
     * 根据设备序列号SN从缓存列表中查询设备
     *
     * @param serial 设备SN
     * @return 查找到的设备
     */
    public static Device findDeviceBySerial(String serial) {
        // Searches only each group's head device, never channel children; null means no head
        // matched, which includes an empty groups list before any refresh.
        for (Group group : groups) {
            if (group.getDevice().getSerial().equals(serial))
                return group.getDevice();
        }

        return null;
    }

    /**
     * 选择所操作设备
     *
     * @param serialNum 设备SN
     */
    public void selectGroupBySerial(String serialNum) {
        // Compares against the head device's serial field, and the first match wins.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getDevice().serial.equals(serialNum)) {
                currentGroup = groups.get(i);
                break;
            }
        }
        // Throws NullPointerException only while currentGroup is still null; if a serial matches
        // nothing, a previous selection stays in place.
        Objects.requireNonNull(currentGroup, "devGroup is empty");
        currentDevice = currentGroup.getDevice();
        // The first child's device becomes the current channel by default.
        currentChannelDevice = currentGroup.getChild(0).getDevice();
    }

    /**
     * 选择所操作设备通道
     *
     * @param channelNo 通道号
     * @return 目标通道号
     */
    public int selectChannel(int channelNo) {
        // channelNo is 1-based and is converted to a 0-based index, with 0 and negatives clamped
        // to 0. An index past the last child falls back to 0; for example, 3 with two children
        // gives index 2, which is out of range, so index 0 is used and 1 is returned.
        if (channelNo - 1 >= 0) {
            channelNo -= 1;
        } else {
            channelNo = 0;
        }
        if (currentGroup.getChildCount() <= channelNo)
            channelNo = 0;
        currentChannelDevice = currentGroup.getChild(channelNo).getDevice();
        // Returns the 1-based number of the channel actually selected, which can differ from the
        // request.
        return channelNo + 1;
    }

    /**
     * 修改设备结点
     *
     * @param ctx            application context
     * @param info           修改后的设备信息
     * @param devGroup       源设备信息
     * @param actionCallback 操作回调
     */
    public synchronized void modifyDeviceNode(Context ctx, DeviceModifyInfo info, Group devGroup, ActionCallback actionCallback) {
        // Modifies the head node and then each channel node in turn; once every reply is in,
        // onSuccess is reported if the server accepted them all, onFailure otherwise.
        actionCallback.onStart();
        Handler replies = new Handler() {
            // One reply is expected for the head node plus one per channel, for example 3 for a
            // group with two channels. The counter and flag live in this per-call Handler, so
            // concurrent calls do not share them.
            private int pending = devGroup.getChildCount() + 1;
            private boolean failed;

            @Override
            public void handleMessage(Message msg) {
                ResponseCommon response = (ResponseCommon) msg.obj;
                // A missing response, a missing header or any code other than 200 marks the batch
                // failed, but counting continues so the callback fires exactly once after the last
                // reply.
                failed |= response == null || response.h == null || response.h.e != 200;
                if (--pending == 0) {
                    if (failed) {
                        actionCallback.onFailure(null);
                    } else {
                        actionCallback.onSuccess(null);
                    }
                }
            }
        };
        // The pattern "#" prints the channel number with no decimals or grouping, for example 2
        // becomes "2".
        DecimalFormat format = new DecimalFormat("#"); // 定义数字格式
        Device device = devGroup.getDevice();
        TFileListNode node = device.getPlaynode().node;
        LogUtil.i("修改设备结点 开始");
        // The head node keeps the new name unchanged and sends the channel count from info. The
        // reply Handler was created above, so this method needs a calling thread with a Looper.
        ClientRequests.modifyNodeInfo(ctx, PlayerManager.clientCore, String.valueOf(node.dwNodeId),
                info.getDeviceName(), node.iNodeType, node.usVendorId, info.getDeviceSerial(),
                device.address, device.port, info.getUserName(), info.getDevicePassword(),
                info.getDeviceChannel(), 0, replies);
        LogUtil.i("修改设备结点 完成");
        // Each channel node is renamed "<name> <n>" with n 1-based, for example channel index 0
        // becomes "<name> 1", while the channel argument sent is the 0-based index.
        for (int channelNo = 0; channelNo < devGroup.getChildCount(); channelNo += 1) { // 遍历修改设备通道结点
            Device d = devGroup.getChild(channelNo).getDevice(); // 从应用缓存获取设备实体
            TFileListNode n = d.getPlaynode().node; // 从应用缓存获取设备结点
            LogUtil.i("修改设备通道结点" + channelNo + " 开始");
            ClientRequests.modifyNodeInfo(ctx, PlayerManager.clientCore, String.valueOf(n.dwNodeId),
                    info.getDeviceName() + ' ' + format.format(channelNo + 1), n.iNodeType,
                    n.usVendorId, info.getDeviceSerial(), d.address, d.port,
                    info.getUserName(), info.getDevicePassword(), channelNo, 0, replies);
            LogUtil.i("修改设备通道结点" + channelNo + " 完成");
        }
    }

    /**
     * The result reaches actionCallback indirectly, by posting what 0 or 1 with it to the shared
     * handler.
     */
    public void refreshDevices(Context ctx, ActionCallback actionCallback) {
        // loadDeviceList creates its reply Handler on the calling thread, so refreshDevices also
        // needs a Looper thread.
        loadDeviceList(ctx, PlayerManager.clientCore, new SimpleCallback() {
            @Override
            public void onSuccess(Object result) {
                // The caches are emptied before the reply is parsed, so readers see empty lists
                // until the rebuild below finishes.
                devices.clear();
                groups.clear();
                List<Device> deviceList = new ArrayList<>();
                // The server's node order is kept, and null entries are skipped.
                List<DevItemInfo> nodes = ((ResponseDevList) result).b.nodes;
                for (int i = 0; i < nodes.size(); i++) {
                    DevItemInfo devItemInfo = nodes.get(i);
                    if (devItemInfo != null) {
                        PlayNode playNode = PlayNode.ChangeData(devItemInfo);
                        LogUtil.i("playnode:" + playNode.node.dwParentNodeId);
                        Device device = new Device();
                        device.setPlaynode(playNode);
                        // Fills address, credentials, serial, port and stream choices from the
                        // node's connection parameters.
                        device = DeviceManager.getInstance().applyConnectionInfo(device);
                        deviceList.add(device);
                        // Each device is stored by device id in one map and by node id in the
                        // other. These maps are not cleared here, so entries from earlier
                        // refreshes stay in what is saved.
                        BellApplication.devices.put(device.getDeviceId(), device);
                        BellApplication.devicesById.put(device.getPlaynode().node.dwNodeId, device);
                        LogUtil.i("获取到的设备信息：DeviceId: " + device.getDeviceId() +
                                "devname: " + device.getDevicename() + " connecParams: " + device.getPlaynode().connecParams +
                                " dev_ch_no: " + devItemInfo.dev_ch_no
                        );
                    }
                }
                AppPreferences.getInstance().saveDevices(AppPreferences.getInstance().serialize(BellApplication.devices));
                AppPreferences.getInstance().saveDevicesById(AppPreferences.getInstance().serialize(BellApplication.devicesById));
                devices = deviceList;
                Device device = null;
                ArrayList<Child> children = null;
                // Grouping depends on list order. A node with parent id 0 starts a new group. Each
                // later node joins the most recent group only when its umid equals that head's
                // umid, and otherwise it is dropped. For example, head A, a channel of A, then a
                // channel of B gives group A one child and drops B's channel.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getPlaynode().node.dwParentNodeId == 0) {
                        LogUtil.i("设备");
                        device = deviceList.get(i);
                        children = new ArrayList<>();
                        Group group = new Group();
                        group.setChildren(children);
                        group.setDevice(device);
                        groups.add(group);
                    } else {
                        LogUtil.i("通道");
                        Device childDevice = deviceList.get(i);
                        Child child = new Child();
                        child.setDevice(childDevice);
                        if (childDevice.getPlaynode().umid.equals(device.getPlaynode().umid)) {//umid相同
                            children.add(child);
                        }
                    }
                }
                for (int i = 0; i < groups.size(); i++) {
                    LogUtil.i("设备信息：" + groups.size() + "通道: " + groups.get(i).getChildCount());
                }
                LogUtil.i("设备查询成功");
                // Success is posted as what 0 to the shared handler, so actionCallback runs on
                // that handler's thread and not on this reply's thread.
                DeviceManager.this.handler.obtainMessage(0, actionCallback).sendToTarget();
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Object data) {
                LogUtil.i("设备查询失败");
                DeviceManager.this.handler.obtainMessage(1, actionCallback).sendToTarget();
                super.onFailure(data);
            }
        });
    }

    /**
     * 查询设备列表
     */
    public synchronized void loadDeviceList(Context ctx, ClientCore clientCore, ActionCallback callback) {
        callback.onStart();
        // A null response or header calls onFailure(null), header code 200 calls onSuccess with
        // the ResponseDevList, and any other code calls onError with it. The reply Handler is
        // created here, so the caller needs a Looper thread.
        ClientRequests.getNodeList(ctx, clientCore
                , 0, 0, 0, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseDevList responseDevList = (ResponseDevList) msg.obj;
                        if (responseDevList == null || responseDevList.h == null) {
                            LogUtil.e("获取设备列表失败! error=" + msg.what);
                            callback.onFailure(null);
                        } else if (responseDevList.h.e == 200) {
                            LogUtil.e("获取设备列表成功!code=" + responseDevList.h.e);
                            callback.onSuccess(responseDevList);
                        } else {
                            LogUtil.e("获取设备列表失败!code=" + responseDevList.h.e);
                            callback.onError(responseDevList);
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * 设备状态查询
     *
     * @param ctx          context
     * @param clientCore   core
     * @param groups       设备组
     * @param deviceAction 操作回调
     */
    public void loadDeviceStates(Context ctx, ClientCore clientCore, List<Group> groups, ActionCallback deviceAction) {
        deviceAction.onStart();
        List<String> deviceIDs = new ArrayList<>();

        // Collects the umid of each head device in the groups parameter, which can differ from the
        // static field; channel children are not queried.
        for (int i = 0; i < groups.size(); i++) {
            LogUtil.i("DevID: " + groups.get(i).getDevice().getPlaynode().umid);
            deviceIDs.add(groups.get(i).getDevice().getPlaynode().umid);
        }

        clientCore.getDevState(deviceIDs, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDevState responseDevState = (ResponseDevState) msg.obj;

                // A missing layer at any level or a non-200 code yields onError(null). Otherwise
                // onSuccess receives the DevState list, which may be empty.
                if (responseDevState == null ||
                        responseDevState.h == null ||
                        responseDevState.h.e != 200 ||
                        responseDevState.b == null ||
                        responseDevState.b.devs == null) {
                    deviceAction.onError(null);
                } else {
                    List<DevState> devStates = responseDevState.b.devs;

                    for (DevState devState : devStates) {
                        LogUtil.i("DevID: " + devState.dev_id + "DevState: " + devState.state);
                    }

                    deviceAction.onSuccess(devStates);
                }

                super.handleMessage(msg);
            }
        });
    }

    /**
     * 获取设备通道数
     */
    private static void getChannelNumByP2P(String sn, ObservableEmitter<Integer> emitter) throws Exception {
        // A blocking P2P call, which is why checkDeviceOnline subscribes on the io scheduler. The
        // raw return value, a channel count or a negative code, is emitted unchanged.
        int iChMaxNum = PlayerManager.playerClient.CameraGetDevChNum(sn, "admin", "1234");
        LogUtil.i("getDevStateByP2P: " + iChMaxNum);
        emitter.onNext(iChMaxNum);
        emitter.onComplete();
    }

    /**
     * 检测设备是否在线
     *
     * @param sn       设备sn
     * @param callback 操作回调
     */
    public void checkDeviceOnline(String sn, SearchResultListener callback) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter ->
                getChannelNumByP2P(sn, emitter))
                .subscribeOn(Schedulers.io())//子在线程中操作
                .observeOn(AndroidSchedulers.mainThread())//主线程中更新UI
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Online means a positive channel count or the code -102; every other
                        // value, including 0, reports offline.
                        if (integer > 0 || integer == -102) { // 设备在线
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public Device applyConnectionInfo(Device device) {
        // Returns the same Device it receives, modified in place. A null device or a null play
        // node is returned untouched.
        if (device != null && device.getPlaynode() != null) {
            LogUtil.i("device.getPlaynode().node==null is" + (device.getPlaynode().node == null));
            // Parses connecParams according to the node's connect mode. If the result is null,
            // address, credentials, serial and port keep their old values, but the stream mapping
            // below still runs on the existing streamAll.
            TDevNodeInfor tdevInfo = TDevNodeInfor.changeToTDevNodeInfor(device.getPlaynode().connecParams, device.getPlaynode().node.iConnMode);

            if (tdevInfo != null) {
                device.address = tdevInfo.pAddress;
                device.username = tdevInfo.pDevUser;
                device.pwd = tdevInfo.pDevPwd;
                device.streamAll = tdevInfo.streamtype;
                device.serial = tdevInfo.pDevId;
                device.port = tdevInfo.devport;
                device.vendor = tdevInfo.dwVendorId;
                device.iChNo = tdevInfo.iChNo;

                // Connect mode 0 gives linktype 1 and mode 2 gives linktype 0; any other mode
                // keeps the current linktype.
                switch (device.getPlaynode().node.iConnMode) {
                    case 0:
                        device.linktype = 1;
                        break;
                    case 2:
                        device.linktype = 0;
                        break;
                }
            }

            // For streamAll 0 to 5, preview is streamAll / 2 and playback is streamAll % 2; for
            // example, 5 gives preview 2 and playback 1. Any other value leaves both unchanged.
            switch (device.streamAll) {
                case 0:
                    device.setPreviewStream(0);
                    device.setPlaybackStream(0);
                    break;
                case 1:
                    device.setPreviewStream(0);
                    device.setPlaybackStream(1);
                    break;
                case 2:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(0);
                    break;
                case 3:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(1);
                    break;
                case 4:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(0);
                    break;
                case 5:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(1);
                    break;
            }

        }

        return device;
    }

    /**
     * 添加搜索到的设备
     *
     * @param ctx     context
     * @param core    core
     * @param device  设备信息
     * @param callback 操作回调
     */
    public synchronized void addDevice(Context ctx, ClientCore core, Device device, ActionCallback callback) {
        LogUtil.i("device.channels: " + device.channels);
        // Registers the device on the server from its own fields; onStart is not called by this
        // method.
        ClientRequests.addNodeInfo(ctx, core, device.devicename, 0
                , 1, 2, 1009
                , device.serial, device.address, device.port
                , device.username, device.pwd, device.channels, 0
                , device.streamAll, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                        // When a header exists, onError receives the server code; otherwise it
                        // receives msg.what. Success passes null.
                        if (responseCommon != null && responseCommon.h != null) {
                            if (responseCommon.h.e == 200) {
                                LogUtil.i("添加设备成功!");
                                callback.onSuccess(null);
                            } else {
                                LogUtil.i("添加设备失败!code=" + responseCommon.h.e);
                                callback.onError(responseCommon.h.e);
                            }
                        } else {
                            callback.onError(msg.what);
                            LogUtil.i("添加设备失败! error=" + msg.what);
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * 搜索局域网设备
     *
     * @param ctx      context
     * @param core     core
     * @param username username
     * @param password password
     * @param callback callback
     */
    public synchronized void searchDevices(Context ctx, ClientCore core, String username, String password, ActionCallback callback) {
        callback.onStart();
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking LAN search on the executor thread. The return value is taken
                // as the number of results, which are read back by index from 0 to iNum-1.
                int iNum = PlayerManager.playerClient.StartSearchDev(10);
                List<DeviceInfo> deviceInfoList = new ArrayList<>();

                if (iNum > 0) {
                    for (int i = 0; i < iNum; i++) {
                        TSearchDev pInfo = PlayerManager.playerClient.SearchDevByIndex(i);
                        LogUtil.i("OnlineDevice: " +
                                "dwVendorId:　" + pInfo.dwVendorId
                                + "sDevName: " + pInfo.sDevName
                                + "sDevId: " + pInfo.sDevId
                                + "sDevUserName: " + pInfo.sDevUserName
                                + "bIfSetPwd：" + pInfo.bIfSetPwd
                                + "bIfEnableDhcp: " + pInfo.bIfEnableDhcp
                                + "sAdapterName_1: " + pInfo.sAdapterName_1
                                + "sAdapterMac_1: " + pInfo.sAdapterMac_1
                                + "sIpaddr_1: " + pInfo.sIpaddr_1
                                + "sNetmask_1: " + pInfo.sNetmask_1
                                + "sGateway_1: " + pInfo.sGateway_1
                                + "usChNum : " + pInfo.usChNum
                                + "iDevPort:" + pInfo.iDevPort
                                + "sDevModel: " + pInfo.sDevModel);

                        deviceInfoList.add(new DeviceInfo(
                                pInfo.dwVendorId,
                                pInfo.sDevName,
                                pInfo.sDevId,
                                pInfo.sDevUserName,
                                pInfo.bIfSetPwd,
                                pInfo.bIfEnableDhcp,
                                pInfo.sAdapterName_1,
                                pInfo.sAdapterMac_1,
                                pInfo.sIpaddr_1,
                                pInfo.sNetmask_1,
                                pInfo.sGateway_1,
                                pInfo.usChNum,
                                pInfo.iDevPort,
                                pInfo.sDevModel,
                                pInfo.sCustomFlag));
                    }

                    // Both outcomes are reported on the executor thread, not the main thread. A
                    // zero or negative count gives onError(null), not an empty list.
                    callback.onSuccess(deviceInfoList);
                } else {
                    callback.onError(null);
                }

            }
        });
    }

    /**
     * 删除设备
     *
     * @param ctx      context
     * @param core     core
     * @param device   设备信息
     * @param callback 结果回调
     */
    public void deleteDevice(Context ctx, ClientCore core, Device device, ActionCallback callback) {
        PlayNode playNode = device.getPlaynode();
        // The node is deleted by node id, kind and id type. A null response or header gives
        // onError(null), 200 gives onSuccess with the response, and other codes give onError with
        // it. onStart is not called.
        ClientRequests.deleteNodeInfo(ctx, core, String.valueOf(playNode.node.dwNodeId),
                playNode.node.ucNodeKind, playNode.node.id_type, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                        if (responseCommon == null || responseCommon.h == null) {
                            LogUtil.e("删除设备失败! error=" + msg.what);
                            callback.onError(null);
                        } else if (responseCommon.h.e == 200) {
                            LogUtil.e("删除成功!code=" + responseCommon.h.e);
                            callback.onSuccess(responseCommon);
                        } else {
                            LogUtil.e("删除设备失败!code=" + responseCommon.h.e);
                            callback.onError(responseCommon);
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * 设备密码修改
     *
     * @param ctx         context
     * @param core        core
     * @param device      设备信息
     * @param newPassword 新密码
     * @param callback    结果回调
     */
    public void modifyDevicePassword(Context ctx, ClientCore core, Device device,
                                     String oldPassword, String newPassword, ActionCallback callback) {
        callback.onStart();

        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The device is addressed by umid and authenticated with oldPassword, not the
                // stored pwd. ctx and core are not used by this path.
                byte[] inputData = CommandFactory.buildPasswordRequest(oldPassword,newPassword);
                byte[] resp = PlayerManager.callCustomFunc(device.getPlaynode().umid,
                        device.getUsername(),
                        oldPassword,
                        CommandFactory.CMD_PASSWORD,
                        inputData);
                LogUtil.i("修改设备密码返回值：" + java.util.Arrays.toString(resp));
                // Any non-null reply counts as success without its bytes being checked, and the
                // callback runs on the executor thread.
                if (resp != null) {
                    callback.onSuccess(resp);
                } else {
                    callback.onFailure(null);
                }
            }
        });

    }

    /**
     * 时间同步
     *
     * @param ctx         context
     * @param core        core
     * @param device      设备信息
     * @param time        需要同步的时间
     * @param callback    结果回调
     */
    public synchronized void syncDeviceTime(Context ctx, ClientCore core, Device device, long time, ActionCallback callback) {
        callback.onStart();
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // time goes to buildTimeRequest unchanged. Authentication uses the play node's
                // dev_user together with device.pwd.
                byte[] inputData = CommandFactory.buildTimeRequest(time);
                LogUtil.i("时间同步参数：inputData:" + inputData.length
                        + "umid:　" + device.getPlaynode().umid
                        + "username: " + device.getPlaynode().dev_user
                        + java.util.Arrays.toString(inputData));
                byte[] resp = PlayerManager.callCustomFunc(device.getPlaynode().umid,
                        device.getPlaynode().dev_user,
                        device.pwd,
                        CommandFactory.CMD_TIME_SYNC,
                        inputData);
                LogUtil.i("时间同步返回值：" + java.util.Arrays.toString(resp));
                // A null reply reports onError(null), unlike modifyDevicePassword, which uses
                // onFailure.
                if (resp != null) {
                    callback.onSuccess(resp);
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * 发送ap配置
     *
     * @param ctx        context
     * @param core       core
     * @param ssid       wifi名称
     * @param pwd        wifi密码
     * @param device     设备信息
     * @param callback 操作回调
     */
    public void sendWifiConfig(Context ctx, ClientCore core, String ssid, String pwd, Device device, ActionCallback callback) {
        // Unlike the other executor-based methods, all three results pass through the shared
        // handler: what 2 for onStart here, then 0 or 1 from the worker. The callback therefore
        // never runs on the executor thread.
        handler.obtainMessage(2, callback).sendToTarget();
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Mode byte 1 is used here, whereas AP configuration builds the same request with
                // 0. This method calls playerClient.CallCustomFunc directly.
                byte[] inputData = CommandFactory.buildWifiRequest((byte) 1, ssid, pwd);
                byte[] resp = PlayerManager.playerClient.CallCustomFunc(device.getPlaynode().umid,
                        device.getPlaynode().dev_user, device.pwd, CommandFactory.CMD_WIFI, inputData);

                LogUtil.i("配置wifi-resp: " + java.util.Arrays.toString(resp));
                if (resp != null) {
                    handler.obtainMessage(0, callback).sendToTarget();
                } else {
                    handler.obtainMessage(1, callback).sendToTarget();
                }
            }
        });

    }


    /**
     * 获取设备版本信息
     *
     * @param dev      设备信息
     * @param callback 操作回调
     */
    public void getDeviceVersion(Device dev, ActionCallback callback) {
        callback.onStart();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                byte[] cmdData = new byte[1];
                // The device is addressed by its serial, whereas most other custom-function calls
                // here use the play node's umid.
                byte[] resp = PlayerManager.callCustomFunc(dev.getSerial(),
                        dev.getUsername(), dev.getPwd(), CommandFactory.CMD_VERSION, cmdData);

                if (resp != null) {
                    CommandResponse response = new CommandResponse(resp);
                    // Emits version and subVersion joined by a comma; for example, version A and
                    // sub-version B give "A,B".
                    emitter.onNext(response.version + "," + response.subVersion);
                    emitter.onComplete();
                } else {
                    // A null reply becomes a stream error, which the observer below turns into
                    // onFailure(null) on the main thread.
                    EmitterUtils.onError(emitter, "resp was null");
                }
            }
        })
                .subscribeOn(Schedulers.io())//子在线程中操作
                .observeOn(AndroidSchedulers.mainThread())//主线程中更新UI
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        callback.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailure(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * 获取ap配置时的设备参数
     *
     * @param ctx      context
     * @param core     core
     * @param ssid     wifi名称
     * @param password wifi密码
     * @param callback 操作回调
     */
    public synchronized void startApConfig(Context ctx, ClientCore core, String ssid, String password, ActionCallback callback) {
        callback.onStart();
        Observable.create((ObservableOnSubscribe<DeviceCommand.ApConfigParams>) emitter -> {
            // Searches the LAN on the io thread and configures only the device at index 0. A zero
            // or negative count is sent as an error, which ends in onFailure(null) through
            // ApConfigObserver.
            int iNum = PlayerManager.playerClient.StartSearchDev(10);
            if (iNum > 0) {
                if (iNum > 0) {
                    TSearchDev pInfo = PlayerManager.playerClient.SearchDevByIndex(0);
                    LogUtil.i("OnlineDevice: " +
                            "dwVendorId:　" + pInfo.dwVendorId
                            + "sDevName: " + pInfo.sDevName
                            + "sDevId: " + pInfo.sDevId
                            + "sDevUserName: " + pInfo.sDevUserName
                            + "bIfSetPwd：" + pInfo.bIfSetPwd
                            + "bIfEnableDhcp: " + pInfo.bIfEnableDhcp
                            + "sAdapterName_1: " + pInfo.sAdapterName_1
                            + "sAdapterMac_1: " + pInfo.sAdapterMac_1
                            + "sIpaddr_1: " + pInfo.sIpaddr_1
                            + "sNetmask_1: " + pInfo.sNetmask_1
                            + "sGateway_1: " + pInfo.sGateway_1
                            + "usChNum : " + pInfo.usChNum
                            + "iDevPort:" + pInfo.iDevPort
                            + "sDevModel: " + pInfo.sDevModel);

                    DeviceInfo deviceInfo = new DeviceInfo(
                            pInfo.dwVendorId,
                            pInfo.sDevName,
                            pInfo.sDevId,
                            pInfo.sDevUserName,
                            pInfo.bIfSetPwd,
                            pInfo.bIfEnableDhcp,
                            pInfo.sAdapterName_1,
                            pInfo.sAdapterMac_1,
                            pInfo.sIpaddr_1,
                            pInfo.sNetmask_1,
                            pInfo.sGateway_1,
                            pInfo.usChNum,
                            pInfo.iDevPort,
                            pInfo.sDevModel,
                            pInfo.sCustomFlag);
                    LogUtil.i("ap配置设备参数：" + deviceInfo.serial + deviceInfo.ipAddress + deviceInfo.netmask + deviceInfo.gateway + deviceInfo.deviceName);
                    // Builds the AP parameters from the found device in the order this constructor
                    // takes them: IP address, netmask, serial, gateway, a fixed string, then
                    // model.
                    emitter.onNext(new DeviceCommand.ApConfigParams(deviceInfo.ipAddress
                            , deviceInfo.netmask
                            , deviceInfo.serial
                            , deviceInfo.gateway
                            , "1234", deviceInfo.model));
                    emitter.onComplete();
                }
            } else {
                EmitterUtils.onError(emitter, iNum);
            }

        })
                .subscribeOn(Schedulers.io())//子在线程中操作
                .observeOn(AndroidSchedulers.mainThread())//主线程中更新UI
                .subscribe(new ApConfigObserver(this, callback, ssid, password));
    }

    /**
     * 发送设备指令
     *
     * @param device 设备信息
     * @param cmd    发送的指令信息
     * @param callback   操作结果回调
     */
    public void sendCommandToDevice(Context ctx, ClientCore core, int cmd, Device device, ActionCallback callback) {
        callback.onStart();
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Wraps cmd, with mode byte 1, in a CMD_PLAYER request sent by umid with the
                // device's username and pwd. The raw reply goes to onSuccess, and null goes to
                // onError(null), both on the executor thread.
                byte[] cmdData = CommandFactory.buildCommandRequest((byte) 1, cmd);
                byte[] respData = PlayerManager.callCustomFunc(device.getPlaynode().umid,
                        device.username, device.pwd, CommandFactory.CMD_PLAYER, cmdData);

                if (respData != null) {
                    callback.onSuccess(respData);
                } else {
                    callback.onError(null);
                }
            }
        });
    }

    public void sendPlayerCommand(PlayerCore playerCore, int cmd, Device device, ActionCallback callback) {
        // Returns silently, with no onStart and no result, when playerCore or device is null.
        // After this check device is not used, because the command goes through playerCore.
        if (playerCore == null || device == null) return;

        callback.onStart();

        DeviceCommand commands = new DeviceCommand();
        commands.setPlayerCore(playerCore);

        byte[] cmdData = CommandFactory.buildCommandRequest((byte) 1, cmd);
        commands.send(CommandFactory.CMD_PLAYER, cmdData, false, new ResponseCallback() {
            @Override
            public void onFailed(int error) {
                callback.onFailure(null);
            }

            @Override
            public void onSuccess(int ret, byte[] data) {
                // A success with null data is still reported as a failure.
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(null);
                }
            }
        });
        commands.execute();
    }

    /**
     * 发送指令并查询设备操作结果
     *
     * @param device   设备信息
     * @param listener 查询结果回调
     */
    public void sendOrderAndQuery(Device device, DeviceCommandListener listener) {
        DeviceCommand command = new DeviceCommand();
        command.setDevice(device);
        // The order and the status query share these timeout and interval settings on one
        // DeviceCommand.
        command.setTimeout(120);
        command.setInterval(250);
        command.send(CommandFactory.CMD_ORDER, new byte[1], false, new ResponseCallback() {
            @Override
            public void onFailed(int error) {
                LogUtil.i("send order fail : " + error);
                listener.onQueryError(error);
                command.stop();
            }

            @Override
            public void onSuccess(int ret, byte[] data) {
                LogUtil.i("send order success : " + Arrays.toString(data));
                // Reply byte 0 is the order result. A value of 0 reports onSent and lets the
                // status query continue; any other value reports that byte as the error and stops
                // the command.
                if (data[0] == 0) {
                    listener.onSent(data[0]);
                } else {
                    listener.onQueryError(data[0]);
                    command.stop();
                }
            }
        });

        command.send(CommandFactory.CMD_VERSION, new byte[1], true, new ResponseCallback() {
            @Override
            public void onFailed(int error) {
                listener.onFailed(error, null);
            }

            @Override
            public void onSuccess(int ret, byte[] data) {
                LogUtil.i("query success : " + data[0] + " " + data[1]);
                CommandResponse response = new CommandResponse(data);
                int progress = response.progress;
                // Status 0 with progress below 100 reports progress, and status 4 reports 100 and
                // stops. Every other case stops and reports status and version; for example,
                // status 0 with progress 100 becomes onFailed(0, version).
                if (progress < 100 && response.status == 0) {
                    listener.onProgress(progress);
                } else if (response.status == 4) {
                    listener.onProgress(100);
                    command.stop();
                } else {
                    command.stop();
                    listener.onFailed(response.status, response.version);
                }
            }
        });
        command.execute();
    }

    /**
     * 设备解锁操作
     *
     * @param type        解锁类型
     * @param password    锁屏密码
     * @param actionCallback 操作回调
     */
    public synchronized void unlockDevice(Context ctx, ClientCore core, PlayerCore playerCore, int type, String password, ActionCallback actionCallback) {
        actionCallback.onStart();
        byte[] inputData = CommandFactory.buildUnlockRequest(type, password);
        DeviceCommand command = new DeviceCommand();
        command.setPlayerCore(playerCore);
        // This is the smallest timeout set anywhere in this class; the others are 5 and 120.
        command.setTimeout(1);
        command.send(CommandFactory.CMD_UNLOCK, inputData, false, new ResponseCallback() {

            @Override
            public void onFailed(int error) {
                // Failure goes to onError(null), and success passes the raw reply bytes.
                actionCallback.onError(null);
            }

            @Override
            public void onSuccess(int ret, byte[] data) {
                actionCallback.onSuccess(data);
                LogUtil.i("开锁设备返回值：" + java.util.Arrays.toString(data));
            }

        });
        command.execute();
    }

    /**
     * 检查新添加的设备，获取能力集和通道信息
     *
     * @param device   设备信息
     * @param callback 操作回调
     */
    public void checkNewDevice(Device device, ActionCallback callback) {
        LogUtil.i("checkNewDevice: " + device.getSerial() + " " + device.getUsername());
        callback.onStart();

        DeviceCommand command = new DeviceCommand();
        command.setTimeout(5);
        command.setDevice(device);
        byte[] inputData = CommandFactory.buildAbilityRequest();

        // The channel query's short-reply branch below reads back the ability record saved by this
        // success.
        command.send(CommandFactory.CMD_ABILITY, inputData, false, new ResponseCallback() {
            @Override
            public void onSuccess(int ret, byte[] data) {
                AppPreferences.getInstance().saveDeviceAbility(device.getSerial(), data);
            }

            @Override
            public void onFailed(int error) {
                // The check ends here: the channel query below would report success.
                command.stop();
                callback.onError(error);
                // Codes -112 and -102 show their own messages; any other code shows the
                // configuration-failure text with the code appended.
                if (error == -112) {
                    QvToastUtil.showS(R.string.DM_Preview_Devices_Off_Line);
                } else if (error == -102) {
                    QvToastUtil.showS(R.string.LV_LockPwd_Error);
                } else {
                    QvToastUtil.showS(QvBaseApp.getInstance().getString(R.string.DM_Configuration_Fail) + " " + error);
                }
            }
        });

        command.sendWithRetry(CommandFactory.CMD_CHANNEL_SETTINGS, new byte[]{0}, false, true, new ResponseCallback() {
            @Override
            public void onSuccess(int ret, byte[] data) {
                // Byte 1 is the camera count, byte 2 the CCTV count and byte 3 the channel state.
                // A shorter reply sets the camera count to 2 or 1 by the multi-channel ability.
                if (data.length >= 4) {
                    DeviceChannelsInfo ci = DeviceChannelsInfo.load(device.getSerial());
                    ci.setDeviceCameraNum(data[1]);
                    ci.setDeviceCctvNum(data[2]);
                    ci.setChannelState(data[3]);
                    ci.save();
                } else {
                    DeviceChannelsInfo ci = DeviceChannelsInfo.load(device.getSerial());
                    ci.setDeviceCameraNum(AppPreferences.getInstance().getDeviceAbility(device.getSerial()).hasMultiChannel() ? 2 : 1);
                    ci.save();
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int error) {
                // A failed channel query leaves the stored channel counts unchanged and still
                // completes the check.
                LogUtil.i("onFailed");
                callback.onSuccess(null);
            }
        });

        command.execute();
    }

    /**
     * Registers up to four commands on one DeviceCommand, choosing frame mode and channel settings
     * from the stored ability, then executes them. The ability reply saved here affects only later
     * calls.
     */
    private void fetchDeviceSettings(boolean needClose, Device device, PlayerCore playerCore,
                                     boolean usePlayerCore, DeviceSettingListener listener) {
        DeviceCommand command = new DeviceCommand();
        // The ability is read once, before the new ability reply arrives, so both choices below
        // use the previously stored record.
        DeviceAbility info = AppPreferences.getInstance().getDeviceAbility(device.getSerial());

        // needClose only sets a timeout of 5; when it is false, DeviceCommand keeps its default.
        if (needClose) {
            command.setTimeout(5);
        }
        // Commands go either through the given playerCore or directly to the device, never both.
        if (usePlayerCore) {
            command.setPlayerCore(playerCore);
        } else {
            command.setDevice(device);
        }

        // Without the stream-mode ability, reports -1 as the frame mode and skips the query.
        if (!info.hasStreamMode()) {
            listener.onResult(-1);
        } else {
            command.send(CommandFactory.CMD_FRAME_MODE, new byte[1], false, new ResponseCallback() {
                @Override
                public void onFailed(int error) {
                    LogUtil.i("查询设备帧率模式失败: " + error);
                    listener.onFailed(error);
                }

                @Override
                public void onSuccess(int ret, byte[] data) {
                    // Sets CurrentDevice.connected to false on every frame-mode reply, before the
                    // format check.
                    CurrentDevice.connected = false;
                    // Byte 2 holds the mode. Only 0, 1 and 2 are accepted, and anything else
                    // reports -1000.
                    byte mode = data[2];
                    if (mode < 0 || mode > 2) {
                        listener.onFailed(-1000);
                        LogUtil.i("查询设备帧率模式失败: 格式非法");
                        return;
                    }

                    LogUtil.i("查询设备帧率模式成功: " + mode);
                    listener.onResult(mode);
                }
            });
        }

        byte[] inputData = CommandFactory.buildAbilityRequest();
        command.send(CommandFactory.CMD_ABILITY, inputData, false, new ResponseCallback() {
            @Override
            public void onSuccess(int ret, byte[] data) {
                AppPreferences.getInstance().saveDeviceAbility(device.serial, data);
            }

            @Override
            public void onFailed(int error) {
                LogUtil.i("获取设备能力集失败：" + error);
                listener.onFailed(error);
            }
        });

        if (info.hasChannelSettings()) {
            command.sendWithRetry(CommandFactory.CMD_CHANNEL_SETTINGS, new byte[]{0}, false, true, new ResponseCallback() {
                @Override
                public void onFailed(int error) {
                    // A failure is only logged, and the listener hears nothing from this query.
                    LogUtil.i("onFailed");
                }

                @Override
                public void onSuccess(int ret, byte[] data) {
                    if (data.length >= 4) {
                        DeviceChannelsInfo ci = DeviceChannelsInfo.load(device.getSerial());
                        // The previous total is read before the new counts are stored, so a change
                        // can be detected; for example, a stored total of 1 against a new total of
                        // 2.
                        int orgTotalChannels = ci.getTotalDeviceChannels();
                        ci.setDeviceCameraNum(data[1]);
                        ci.setDeviceCctvNum(data[2]);
                        ci.setChannelState(data[3]);
                        ci.save();
                        // When the total channel count changes, the server record of the queried
                        // device and the push registration are updated.
                        if (orgTotalChannels != ci.getTotalDeviceChannels()) {
                            LogUtil.i("device channels change");
                            ClientCore.getInstance().modifyDevNum(String.valueOf(device.getPlaynode().node.dwNodeId), device.getDeviceId(), ci.getTotalDeviceChannels(), new Handler(android.os.Looper.getMainLooper()));
                            AlarmPushManager.getInstance().resetUserPush(QvBaseApp.getInstance());
                        }
                    }
                }
            });
        }

        command.sendWithRetry(CommandFactory.CMD_VERSION, new byte[1], false, true, new ResponseCallback() {
            @Override
            public void onFailed(int error) {
                LogUtil.i("查询设备版本失败: " + error);
                listener.onVersion("", "");
            }

            @Override
            public void onSuccess(int ret, byte[] data) {
                // Replies shorter than 32 bytes are treated as invalid and report empty version
                // strings, just as a failed query does.
                if (data.length < 32) {
                    LogUtil.i("未获取到正确的设备");
                    listener.onVersion("", "");
                } else {
                    CommandResponse response = new CommandResponse(data);
                    LogUtil.i("查询设备版本成功: " + response.version + " " + response.subVersion);
                    listener.onVersion(response.version, response.subVersion);
                }
            }
        });

        command.execute();
    }

    public void queryDeviceSettingsWithPlayer(boolean needClose, Device device, PlayerCore playerCore, DeviceSettingListener listener) {
        // Queries settings through the given player connection.
        fetchDeviceSettings(needClose, device, playerCore, true, listener);
    }

    public void queryDeviceSettings(boolean needClose, Device device, DeviceSettingListener listener) {
        // Queries settings directly from the device, with no PlayerCore.
        fetchDeviceSettings(needClose, device, null, false, listener);
    }

    /**
     * 获取录像文件
     *
     * @param device     设备信息
     * @param mediasInfo 录像类型
     * @param context    context
     * @param callback   操作回调
     * @return 返回获取到的录像文件信息
     */
    public List<TVideoFile> queryVideoFiles(Device device, RecordTimeInfo mediasInfo, Context context, ActionCallback callback, int channel) {
        // Results arrive only through CallbackHandler: an empty what 0 first, then what 1 carrying
        // the file list under the key "result". The return value is always null.
        Handler responseHandler = new CallbackHandler(callback);
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                responseHandler.sendEmptyMessage(0);
                List<TVideoFile> mdInfo = PlayerManager.searchRecordFiles(device.getPlaynode().connecParams, mediasInfo.getEndTime(), mediasInfo.getStartTime(), mediasInfo.getType(), context, channel);
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                // The cast throws ClassCastException unless searchRecordFiles returns a
                // Serializable list.
                bundle.putSerializable("result", (Serializable) mdInfo);
                message.setData(bundle);
                message.what = 1;
                responseHandler.sendMessage(message);
            }
        });
        return null;
    }
}
