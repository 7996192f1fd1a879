/*
 * Background task that polls a ClientCore until its P2P server connection is reported as state 2,
 * reports -1 as an immediate failure, or gives up after a bounded number of polls. It tells the
 * caller about each outcome through P2pConnectCallback.
 */
package com.taltalia.bell.utils;

import android.os.AsyncTask;

import com.Player.web.websocket.ClientCore;
import com.taltalia.qvlib.util.LogUtil;

public class P2pConnectTask extends AsyncTask<Void, Void, Void> {
    private ClientCore client;
    private P2pConnectCallback callback;

    public P2pConnectTask(ClientCore client, P2pConnectCallback call) {
        this.client = client;
        this.callback = call;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        int count = 0;
        // One query runs before the loop. The loop allows up to 20 more, each followed by a 500 ms
        // sleep, so the wait is capped at about 10 seconds.
        int p2pStatus = client.QueryP2pServerConnState();

        while (p2pStatus != 2 && count < 20) {

            LogUtil.d("QueryP2pServerConnState:" + p2pStatus);

            p2pStatus = client.QueryP2pServerConnState();
            count++;

            // A -1 ends polling at once and reports failure only here, which is why the code after
            // the loop skips -1.
            if (p2pStatus == -1) {
                callback.onFailure();
                break;
            }

            try {
                // An interrupted sleep is only logged and polling goes on, so cancelling the task
                // does not cut the wait short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Connected (also at the first query) reports onConnected; a -1 already reported failure
        // in the loop; anything else after the last try is a failure.
        if (p2pStatus == 2) {
            // onConnected and onFailure run on the background thread, while onStart runs on the UI
            // thread from onPreExecute. Callers must move UI work back to the main thread
            // themselves.
            callback.onConnected();
        } else if (p2pStatus != -1) {
            callback.onFailure();
        }
        LogUtil.d("QueryP2pServerConnState_Last:" + p2pStatus);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    public interface P2pConnectCallback {
        void onStart();
        void onFailure();
        void onConnected();
    }
}
