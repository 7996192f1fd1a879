/*
 * Turns messages posted to an Android Handler into success or failure callbacks on a
 * ResultCallback. For five response types the header code decides: 200 calls onSuccess with the
 * response object, and any other code calls onFailure with that code. A missing header calls
 * onFailure with Integer.MIN_VALUE, and so does a null message or payload. Any other payload type
 * goes to onSuccess without being checked. With the implicit no-argument Handler constructor, the
 * handler binds to the looper of the thread that creates it, so the callbacks run on that thread.
 */
package com.taltalia.bell.entity;

import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.Header;

public class AlarmMessageHandler extends Handler {
    /**
     * May be null; every branch checks it first, so results are then dropped silently.
     */
    private ResultCallback callback;

    public AlarmMessageHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.obj != null) {
            Object obj = msg.obj;
            // The instanceof checks run top to bottom, so a payload matching more than one type is
            // handled by the first branch that matches.
            if (obj instanceof ResponseCommon) {
                ResponseCommon responseCommon = (ResponseCommon) obj;
                Header header = responseCommon.h;
                if (header != null) {
                    int code = header.e;
                    // 200 is the only success code; for example a header.e of 404 reaches
                    // onFailure(404).
                    if (code == 200) {
                        if (callback != null)
                            callback.onSuccess(responseCommon);
                    } else {
                        if (callback != null)
                            callback.onFailure(code);
                    }
                } else {
                    // Integer.MIN_VALUE is the failure code used when a response has no header.
                    if (callback != null)
                        callback.onFailure(Integer.MIN_VALUE);
                }
            } else if (obj instanceof ResponseServer) {
                ResponseServer responseServer = (ResponseServer) obj;
                Header header = responseServer.h;
                if (header != null) {
                    int code = header.e;
                    if (code == 200) {
                        if (callback != null)
                            callback.onSuccess(responseServer);
                    } else {
                        if (callback != null)
                            callback.onFailure(code);
                    }
                } else {
                    if (callback != null)
                        callback.onFailure(Integer.MIN_VALUE);
                }
            } else if (obj instanceof ResponseQueryUserInfo) {
                ResponseQueryUserInfo responseQueryUserInfo = (ResponseQueryUserInfo) obj;
                Header header = responseQueryUserInfo.h;
                if (header != null) {
                    int code = header.e;
                    if (code == 200) {
                        if (callback != null)
                            callback.onSuccess(responseQueryUserInfo);
                    } else {
                        if (callback != null)
                            callback.onFailure(code);
                    }
                } else {
                    if (callback != null)
                        callback.onFailure(Integer.MIN_VALUE);
                }
            } else if (obj instanceof ResponseQueryAlarmSettings) {
                ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) obj;
                Header header = responseQueryAlarmSettings.h;
                if (header != null) {
                    int code = header.e;
                    if (code == 200) {
                        if (callback != null)
                            callback.onSuccess(responseQueryAlarmSettings);
                    } else {
                        if (callback != null)
                            callback.onFailure(code);
                    }
                } else {
                    if (callback != null)
                        callback.onFailure(Integer.MIN_VALUE);
                }
            }else if (obj instanceof ResponseDevState) {
                ResponseDevState responseDevState = (ResponseDevState) obj;
                Header header = responseDevState.h;
                if (header != null) {
                    int code = header.e;
                    if (code == 200) {
                        if (callback != null)
                            callback.onSuccess(responseDevState);
                    } else {
                        if (callback != null)
                            callback.onFailure(code);
                    }
                } else {
                    if (callback != null)
                        callback.onFailure(Integer.MIN_VALUE);
                }
            } else {
                if (callback != null)
                    callback.onSuccess(obj);
            }
        } else {
            // Reached when the message itself or its obj is null.
            if (callback != null)
                callback.onFailure(Integer.MIN_VALUE);
        }
    }

    /**
     * onSuccess receives the payload object itself; onFailure receives the header code, or
     * Integer.MIN_VALUE when there was no header or no payload.
     */
    public interface ResultCallback {
        void onSuccess(Object object);

        void onFailure(int code);
    }
}
