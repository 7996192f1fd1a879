/*
 * Singleton that holds the push token of the active push mode and arms or disarms alarms on
 * devices through PlayerManager.clientCore, keeping each device's armed state in AppPreferences. A
 * token or mode change leads to resetUserPush, which runs initAlarmPush, then disarmAllPush, then
 * re-arms every group from the stored state. Group and device steps run one after another, each
 * started from the previous step's success callback. It also deletes and queries alarm records and
 * fills device names into query results.
 */
package alarmpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.AlarmMessageHandler;
import com.taltalia.bell.entity.AlarmRecord;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.Group;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.DelayUtil;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.DeviceModels;
import app.config.GlobalConfig;
import app.database.BellDatabase;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;
import callback.ActionCallback;
import callback.SimpleCallback;
import push.AppInitializer;

public class AlarmPushManager {
    /**
     * Last token received for mode 0 and mode 1; each stays empty until setToken or checkPushState
     * stores one.
     */
    private String getuiToken = "";
    private String fcmToken = "";
    /**
     * Token of the active mode, sent with every alarmSettings call; switchPushMode copies the
     * target mode's token here even when it is still empty.
     */
    private String currentToken = "";
    /**
     * Active push mode, mirrored in AppPreferences.
     */
    private int pushMode;
    /**
     * True while a resetUserPush run is in flight, so a second call returns at once; the run
     * clears it on success, failure or error.
     */
    private boolean resetting = false;
    /**
     * Attempt counter for disarmAllPush; only resetUserPush sets it back to 1.
     */
    private int retryCount = 1;

    /**
     * Holder idiom: INSTANCE is created by class initialization on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AlarmPushManager INSTANCE = new AlarmPushManager();
    }

    public static synchronized AlarmPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A stored -1 means no mode was ever saved, so mode 0 is chosen and persisted so that later
     * reads agree.
     */
    private AlarmPushManager() {
        pushMode = AppPreferences.getInstance().getPushMode();
        if (pushMode == -1) {
            pushMode = 0;
            AppPreferences.getInstance().setPushMode(pushMode);
        }
    }

    /**
     * Empty tokens are dropped before anything changes. The token is filed under its mode and
     * becomes currentToken only if that mode is already active; switchPushMode then activates the
     * mode if the stored one differs, e.g. a mode 1 token while mode 0 is stored switches to mode
     * 1 and posts a reset.
     */
    public void setToken(int mode, String token) {
        LogUtil.i("setToken type: " + mode + " token set = " + !TextUtils.isEmpty(token));
        if (TextUtils.isEmpty(token)) {
            return;
        }
        switch (mode) {
            case 0:
                getuiToken = token;
                break;
            case 1:
                fcmToken = token;
                break;
        }
        if (mode == pushMode) {
            currentToken = token;
        }
        switchPushMode(mode);
    }

    /**
     * Acts only for the active mode. For mode 0 the clientId is adopted only when no token is
     * held, so an existing token is kept and no reset runs; for mode 1 it always replaces the
     * token. Either adoption ends in resetUserPush, and other modes do nothing.
     */
    public void checkPushState(Context context, int mode, String clientId) {
        LogUtil.i("checkPushState type = " + mode + " use = " + pushMode);
        if (pushMode != mode) {
            return;
        }
        switch (mode) {
            case 0:
                if (TextUtils.isEmpty(getuiToken)) {
                    getuiToken = clientId;
                    currentToken = clientId;
                } else {
                    return;
                }
                break;
            case 1:
                fcmToken = clientId;
                currentToken = clientId;
                break;
            default:
                return;
        }
        resetUserPush(context);
    }

    /**
     * Compares against the stored mode rather than the field, and does nothing when they already
     * match.
     */
    private void switchPushMode(int targetPushMode) {
        int currentPushMode = AppPreferences.getInstance().getPushMode();
        LogUtil.i("switchPushMode : current = " + currentPushMode + " target = " + targetPushMode);
        if (currentPushMode == targetPushMode) {
            return;
        }
        // With regionType 10, a stored mode 1 is kept whatever target is requested.
        if (GlobalConfig.regionType == 10 && currentPushMode == 1) {
            return;
        }
        // oldToken feeds only the log line below.
        String oldToken = "";
        if (currentPushMode == 0) {
            oldToken = getuiToken;
        } else {
            oldToken = fcmToken;
        }
        LogUtil.e("test: getui set = " + !TextUtils.isEmpty(getuiToken) + "\nFcm set = " + !TextUtils.isEmpty(fcmToken)
                + "\nold set = " + !TextUtils.isEmpty(oldToken));
        // The mode is persisted before the field and token change; the reset is then posted to the
        // main thread with the application context instead of running inline.
        AppPreferences.getInstance().setPushMode(targetPushMode);
        pushMode = targetPushMode;
        currentToken = targetPushMode == 0 ? getuiToken : fcmToken;
        DelayUtil.runOnMainThread(new DelayUtil.MainThreadTask() {
            @Override
            public void execute() {
                resetUserPush(QvBaseApp.getInstance());
            }
        });
    }

    /**
     * Re-registers push and rebuilds arming on all devices: initAlarmPush(1, currentToken), then a
     * disarmAllPush through ResetAlarmFunction, then setAlarmsForGroups from index 0. The stored
     * resetting flag is cleared only on success, so after a failure or error it stays true.
     */
    public void resetUserPush(Context context) {
        if (resetting) {
            LogUtil.i("reset user push.....");
            return;
        }
        resetting = true;
        // Gives disarmAllPush its full set of retries for this run.
        retryCount = 1;
        LogUtil.i("reset user push");
        AppPreferences.getInstance().setResetting(true);
        // Both subscription and observation are on the main thread, so the callbacks below and
        // their flag updates run there.
        AppInitializer.getInstance().initAlarmPush(1, currentToken).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new ResetAlarmFunction(this, context)).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Reached only after disarmAllPush succeeded, because CancelAllAlarmOnSubscribe
                // emits an item only in that case.
                setAlarmsForGroups(context, 0, new SimpleCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        AppPreferences.getInstance().setResetting(false);
                        LogUtil.i("reset alarm success");
                        resetting = false;
                    }

                    @Override
                    public void onFailure(Object data) {
                        super.onFailure(data);
                        LogUtil.i("reset alarm fail");
                        resetting = false;
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.printStackTrace(e);
                resetting = false;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Walks DeviceManager.groups one at a time and advances the index only from the previous
     * group's success. The first failure ends the walk and is reported. Reaching the end reports
     * success, and an empty list reaches it at once. For three groups, indexes 0, 1 and 2 are
     * armed in turn; index 3 equals the size, so callback.onSuccess runs.
     */
    private void setAlarmsForGroups(Context context, int index, ActionCallback callback) {
        if (index < DeviceManager.groups.size()) {
            Group group = DeviceManager.groups.get(index);
            int[] type = getAlarmType(group.getDevice().getSerial());
            int opcode = 1;
            // A reference comparison works because getAlarmType returns the DeviceModels arrays
            // themselves; opcode 2 is sent when neither the record flag nor the live flag is
            // stored for the device.
            if (type != DeviceModels.emptyTypes) {
                opcode = 1;
            } else {
                opcode = 2;
            }
            LogUtil.i("alarm type = " + Arrays.toString(type) + " opcode = " + opcode);
            setGroupAlarm(context, group, type, opcode, new SimpleCallback() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    setAlarmsForGroups(context, index + 1, callback);
                }

                @Override
                public void onFailure(Object data) {
                    super.onFailure(data);
                    callback.onFailure(null);
                }
            });
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * 保存告警布防状态
     */
    private void saveAlarmPushState(Context context, String serial, int[] eventTypes) {
        LogUtil.i("save alarm push state");
        // Matches by array content against the four DeviceModels sets; an array equal to none of
        // them leaves both per-serial flags unchanged.
        if (Arrays.equals(eventTypes, DeviceModels.recordTypes)) {
            AppPreferences.getInstance().setRecordAlarm(serial, true);
            AppPreferences.getInstance().setLiveAlarm(serial, false);
        } else if (Arrays.equals(eventTypes, DeviceModels.liveTypes)) {
            AppPreferences.getInstance().setRecordAlarm(serial, false);
            AppPreferences.getInstance().setLiveAlarm(serial, true);
        } else if (Arrays.equals(eventTypes, DeviceModels.alarmTypes)) {
            AppPreferences.getInstance().setRecordAlarm(serial, true);
            AppPreferences.getInstance().setLiveAlarm(serial, true);
        } else if (Arrays.equals(eventTypes, DeviceModels.emptyTypes)) {
            AppPreferences.getInstance().setRecordAlarm(serial, false);
            AppPreferences.getInstance().setLiveAlarm(serial, false);
        }
    }


    /**
     * Inverse of saveAlarmPushState: the two stored flags select one of four DeviceModels arrays,
     * e.g. record on and live off gives recordTypes.
     */
    private int[] getAlarmType(String serialNumber) {
        boolean isRecordAlarm = AppPreferences.getInstance().isRecordAlarm(serialNumber);
        boolean isLiveAlarm = AppPreferences.getInstance().isLiveAlarm(serialNumber);
        if (isRecordAlarm) {
            if (isLiveAlarm) {
                return DeviceModels.alarmTypes;
            } else {
                return DeviceModels.recordTypes;
            }
        } else {
            if (isLiveAlarm) {
                return DeviceModels.liveTypes;
            } else {
                return DeviceModels.emptyTypes;
            }
        }
    }

    public int getPushMode() {
        return pushMode;
    }

    /**
     * Starts attempt 1 of arming one group with recordTypes and opcode 1; AlarmInitCallback
     * retries up to attempt 12.
     */
    public void initAlarms(Context context, Object data, boolean isDelay, ActionCallback callback) {
        scheduleInitAlarm(context, data, DeviceModels.recordTypes, 1, 1, isDelay, callback);
    }

    /**
     * data must be a Group, or the cast throws. The timer of 5 seconds or zero runs on the io
     * scheduler, and its tick is delivered on the main thread, where AlarmInitObserver calls
     * setGroupAlarm.
     */
    final void scheduleInitAlarm(Context context, Object data, int[] types, int opcode, int num, boolean isDelay, ActionCallback callback) {
        LogUtil.i("initAlarm: num = " + num + " isDelay = " + isDelay);
        Group group = (Group) data;
        Observable.timer(isDelay ? 5L : 0L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AlarmInitObserver(this, context, group, types, opcode, callback, num));
    }

    /**
     * Arms the group's children in order from child 0. The callback gets onSuccess and onFinish
     * after the last child, or onFailure and onFinish at the first child that fails.
     */
    public void setGroupAlarm(Context context, Group group, int[] type, int opcode, final ActionCallback callback) {
        LogUtil.i("channels = " + group.getChildCount());
        pushAlarmSettingsForDevices(context, group, 0, type, opcode, callback);
    }

    /**
     * onStart runs once per child because each recursion calls it. The first alarmSettings call
     * passes the child's connection info; the second sends opcode, currentToken and types for that
     * device id. Each success stores the armed state under the device serial before moving to
     * position + 1. For two children, position 0 succeeds and recurses to 1, and because 1 equals
     * childCount - 1 the walk ends.
     */
    private void pushAlarmSettingsForDevices(Context context, Group group, final int position, int[] types, final int opcode, final ActionCallback callback) {
        callback.onStart();
        Device device = group.getChild(position).getDevice();
        String username = device.getDeviceId();
        LogUtil.i(position + ": alarm push set : " + opcode + " " + Arrays.toString(types) + " " + device.getDeviceId());
        PlayerManager.clientCore.alarmSettings(new P2pConnectInfo[]{buildConnectInfo(device.getPlaynode())});
        PlayerManager.clientCore.alarmSettings(opcode, currentToken, types, new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.i("操作告警开关 成功 ");
                saveAlarmPushState(context, device.serial, types);
                if (position < group.getChildCount() - 1) {
                    pushAlarmSettingsForDevices(context, group, position + 1, types, opcode, callback);
                } else {
                    callback.onSuccess(null);
                    callback.onFinish(null);
                }
            }

            @Override
            public void onFailure(int code) {
                LogUtil.i("操作告警开关 失败 " + code);
                callback.onFailure(null);
                callback.onFinish(null);
            }
        }), username);
    }

    /**
     * A null node yields a P2pConnectInfo with only its default field values.
     */
    private P2pConnectInfo buildConnectInfo(PlayNode node) {
        P2pConnectInfo connectInfo = new P2pConnectInfo();
        if (node != null) {
            TDevNodeInfor infor = TDevNodeInfor.changeToTDevNodeInfor(node.connecParams, node.node.iConnMode);
            connectInfo.umid = infor.pDevId;
            connectInfo.user = infor.pDevUser;
            connectInfo.passwd = infor.pDevPwd;
            connectInfo.dev_name = node.getName();
            connectInfo.dev_id = node.node.sDevId;
            connectInfo.channel = infor.iChNo;
        }
        return connectInfo;
    }

    /**
     * data must be a SparseArray of AlarmRecord; ids are collected with valueAt in index order.
     * Unlike the arming methods, this method never calls onFinish.
     */
    public void deleteAlarms(Context context, Object data, final ActionCallback callback) {
        callback.onStart();
        final SparseArray<AlarmRecord> list = (SparseArray<AlarmRecord>) data;
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.valueAt(i).getAlarm_id();
        }
        PlayerManager.clientCore.deleteAlarm(ids, new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(null);
                LogUtil.i("删除报警信息成功");
            }

            @Override
            public void onFailure(int code) {
                callback.onFailure(null);
                LogUtil.i("删除报警信息失败!code=" + code);
            }
        }));
    }

    /**
     * Sends opcode 4 with currentToken and no types; success sets the stored all-disarmed flag. On
     * failure it retries through DelayUtil.runAfter(3, ...) while retryCount is at most 3.
     * Starting from 1, failures at counts 1, 2 and 3 each lead to a retry, and the fourth failure
     * reports onFailure and onFinish. Each retry calls onStart again.
     */
    public synchronized void disarmAllPush(Context context, final ActionCallback callback) {
        callback.onStart();
        PlayerManager.clientCore.alarmSettings(4, currentToken, null, new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                AppPreferences.getInstance().setAllDisarmed(true);
                LogUtil.i("撤销全部布防成功 ");
                callback.onSuccess(null);
                callback.onFinish(null);
            }

            @Override
            public void onFailure(int errorCode) {
                LogUtil.i("撤销全部布防失败 " + errorCode);
                if (retryCount <= 3) {
                    retryCount++;
                    LogUtil.i("retry: " + retryCount);
                    DelayUtil.runAfter(3,
                            () -> retryDisarm(context, callback));
                } else {
                    callback.onFailure(null);
                    callback.onFinish(null);
                }
            }

            private void retryDisarm(Context context, ActionCallback callback) {
                disarmAllPush(context, callback);
            }
        }));
    }

    /**
     * On success the stored alarms-cleared flag is set after the callback's onSuccess has run.
     */
    public synchronized void deleteAllAlarms(Context context, final ActionCallback callback) {
        callback.onStart();
        PlayerManager.clientCore.deleteAllAlarm(new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(null);
                AppPreferences.getInstance().setAlarmsCleared(true);
                LogUtil.i("删除所有报警信息成功");
            }

            @Override
            public void onFailure(int code) {
                callback.onFailure(null);
                LogUtil.i("删除所有报警信息失败!code=" + code);
            }
        }));
    }

    /**
     * Returns true when the stored flag says the alarms were already cleared. Otherwise it starts
     * deleteAllAlarms with a SimpleCallback and returns false at once, without waiting for the
     * result.
     */
    public Boolean checkAndClearAlarms(Context context) {
        boolean isClear = true;
        if (!AppPreferences.getInstance().isAlarmsCleared()) {
            isClear = false;
            deleteAllAlarms(context, new SimpleCallback());
        }
        return isClear;
    }

    /**
     * data must be a Device, and its device id is queried. A reply of another type, or one with no
     * dev entries, fails. On success the first entry's alarm_events are stored for the device
     * serial and passed to onSuccess.
     */
    public void queryAlarmSettings(Context context, Object data, final ActionCallback callback) {
        callback.onStart();
        PlayerManager.clientCore.queryAlarmSettings(((Device) data).getDeviceId(), new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object msg) {
                if (!(msg instanceof ResponseQueryAlarmSettings)) {
                    LogUtil.e("格式错误");
                    callback.onFailure(null);
                    return;
                }
                ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) msg;
                if (responseQueryAlarmSettings.b == null || responseQueryAlarmSettings.b.devs == null
                        || responseQueryAlarmSettings.b.devs.length == 0) {
                    LogUtil.e("数据为空");
                    callback.onFailure(null);
                    return;
                }
                // Only the first device entry is used.
                LogUtil.i("查询报警布防成功！" + Arrays.toString(responseQueryAlarmSettings.b.devs[0].alarm_events));
                saveAlarmPushState(context, ((Device) data).serial, responseQueryAlarmSettings.b.devs[0].alarm_events);
                callback.onSuccess(responseQueryAlarmSettings.b.devs[0].alarm_events);
            }

            @Override
            public void onFailure(int code) {
                LogUtil.i("查询报警布防失败code= " + code);
                callback.onFailure(null);
            }
        }));
    }

    /**
     * Sends offset, pageCount and types, with null for the other filters. Each returned alarm
     * becomes an AlarmRecord in reply order. An empty alarms array gives success with an empty
     * list, while a missing one gives failure.
     */
    public void queryAlarms(Context context, int offset, int pageCount, int[] types, final ActionCallback callback) {
        callback.onStart();
        PlayerManager.clientCore.queryAlarm(offset, pageCount, null, null, types, null, null, new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
            @Override
            public void onSuccess(Object msg) {
                if (!(msg instanceof ResponseQueryAlarm)) {
                    LogUtil.e("格式错误");
                    callback.onFailure(null);
                    return;
                }
                ResponseQueryAlarm responseQueryAlarm = (ResponseQueryAlarm) msg;
                if (responseQueryAlarm.b == null || responseQueryAlarm.b.alarms == null) {
                    LogUtil.e("数据为空");
                    callback.onFailure(null);
                    return;
                }
                List<AlarmRecord> newData = new ArrayList<>();
                for (int i = 0; i < responseQueryAlarm.b.alarms.length; i++) {
                    LogUtil.i(responseQueryAlarm.b.alarms[i].toString());
                    newData.add(new AlarmRecord(
                            responseQueryAlarm.b.alarms[i].alarm_event,
                            responseQueryAlarm.b.alarms[i].alarm_id,
                            responseQueryAlarm.b.alarms[i].alarm_info,
                            responseQueryAlarm.b.alarms[i].alarm_state,
                            responseQueryAlarm.b.alarms[i].alarm_time,
                            responseQueryAlarm.b.alarms[i].dev_id));
                }
                LogUtil.i("查询报警成功");
                callback.onSuccess(fillDeviceNames(newData));
            }

            @Override
            public void onFailure(int error) {
                callback.onFailure(null);
                LogUtil.i("查询报警失败! error=" + error);
            }
        }));
    }

    /**
     * Returns a new list. Records whose dev_id is missing from BellApplication.devices get
     * placeholder names and channel 1 but are not added, so they drop out. Channel numbers become
     * one-based, so iChNo 0 gives 1. A device with parent id 0 uses its own name as the parent
     * name.
     */
    private static List<AlarmRecord> fillDeviceNames(List<AlarmRecord> data) {
        if (data == null) {
            return null;
        } else {
            List<AlarmRecord> newData = new ArrayList<>();
            for (AlarmRecord alarmRecord : data) {
                String id = alarmRecord.getDev_id();
                Device device = BellApplication.devices.get(id);
                if (device != null) {
                    int parentId = device.getPlaynode().node.dwParentNodeId;
                    if (parentId == 0) {
                        alarmRecord.setDev_name(device.getDevicename());
                        alarmRecord.setDev_parent_name(device.getDevicename());
                        alarmRecord.setDev_chanNo(device.iChNo + 1);
                    } else {
                        Device parentInfo = BellApplication.devicesById.get(parentId);
                        if (parentInfo != null) {
                            alarmRecord.setDev_name(device.getDevicename());
                            alarmRecord.setDev_parent_name(parentInfo.getDevicename());
                            alarmRecord.setDev_chanNo(device.iChNo + 1);
                        } else {
                            alarmRecord.setDev_name(device.getDevicename());
                            // The literal string "null" is stored when the parent id is not found.
                            alarmRecord.setDev_parent_name("null");
                            alarmRecord.setDev_chanNo(device.iChNo + 1);
                        }
                    }
                    newData.add(alarmRecord);
                } else {
                    alarmRecord.setDev_name("null");
                    alarmRecord.setDev_parent_name("null");
                    alarmRecord.setDev_chanNo(1);
                }
            }
            return newData;
        }
    }

    /**
     * The alarm time is written into the _date column.
     */
    public void insertCallLog(Context context, String alarmTime, int isNoReply) {
        // Opens a BellDatabase for each call and closes it after the insert; isNoReply goes into
        // _is_refuse.
        BellDatabase dbHelper = new BellDatabase(context);
        dbHelper.execSqlWithArgs("insert into tb_call_log (_date,_is_refuse) values (?,?)",
                new Object[]{alarmTime, isNoReply});
        dbHelper.close();
    }

}
