package protocol;

import android.os.Handler;
import android.os.Looper;

import com.Player.Core.PlayerCore;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.utils.TaskExecutors;
import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.player.PlayerManager;
import callbacks.ResponseCallback;

/**
 * An ordered queue of commands for one doorbell (codes and layouts in CommandFactory). execute()
 * runs the queue on a worker thread, one command after the other; each reply reaches its callback
 * on the main thread before the next command goes out. The doorbell is reached over the live
 * PlayerCore when one is set, else through the SDK's custom function with the device's (or the
 * AP-mode device's) serial and login.
 * <p>
 * A plain command is sent once. With retry, a command with no reply is sent again every interval
 * until the timeout passes. A polled command is sent every interval and each reply is delivered,
 * until stop() or the timeout. A failure carries the doorbell's login error (-112 offline, -102
 * wrong password) or ERROR_NO_REPLY. After stop() nothing more is sent or delivered.
 */
public class DeviceCommand {

    /** The doorbell is reachable but gave no reply (refused, or no reply in time). */
    public static final int ERROR_NO_REPLY = -1;
    /** Login of a doorbell in AP mode, as DeviceManager uses for a new device. */
    private static final String DEFAULT_USER = "admin";
    /**
     * Seconds. With the 1000 ms interval, a retried command is sent at most about 11 times.
     */
    private static final int DEFAULT_TIMEOUT = 10;
    private static final int DEFAULT_INTERVAL = 1000;

    /**
     * Callbacks are posted here so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request> requests = new ArrayList<>();
    private PlayerCore playerCore;
    private Device device;
    private ApConfigParams apConfigParams;
    /** Seconds. */
    private int timeout = DEFAULT_TIMEOUT;
    /** Milliseconds. */
    private int interval = DEFAULT_INTERVAL;
    /**
     * Volatile because stop() is called on another thread than the worker that reads it.
     */
    private volatile boolean stopped = false;

    public void setPlayerCore(PlayerCore playerCore) {
        this.playerCore = playerCore;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setApConfigParams(ApConfigParams apConfigParams) {
        this.apConfigParams = apConfigParams;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setInterval(int millis) {
        this.interval = millis;
    }

    public void send(int cmd, byte[] data, boolean poll, ResponseCallback callback) {
        sendWithRetry(cmd, data, poll, false, callback);
    }

    /**
     * Only queues the command; nothing is sent until execute(). Retry has an effect only when poll
     * is false.
     */
    public void sendWithRetry(int cmd, byte[] data, boolean poll, boolean retry, ResponseCallback callback) {
        requests.add(new Request(cmd, data, poll, retry, callback));
    }

    public void execute() {
        // Snapshot, then clear. Commands added after this wait for the next execute(), and the
        // worker never sees the list change.
        final List<Request> queue = new ArrayList<>(requests);
        requests.clear();
        TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Request request : queue) {
                    // After stop(), the remaining queued commands are dropped without any
                    // callback.
                    if (stopped) {
                        break;
                    }
                    runRequest(request);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    private void runRequest(Request request) {
        // The timeout restarts for each command in the queue.
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        int error = ERROR_NO_REPLY;
        while (!stopped) {
            byte[] reply = transmit(request.cmd, request.data);
            if (reply != null) {
                deliver(() -> request.callback.onSuccess(reply.length, reply));
                // A polled command keeps sending after a reply. Unless stopped, it always ends
                // with onFailed once the timeout passes.
                if (!request.poll) {
                    return;
                }
            } else {
                // Asked only when there is no reply. After several failures, the last login error
                // is the one reported.
                error = loginError();
                LogUtil.i("command " + request.cmd + " got no reply: " + error);
                // A plain command gets one try and fails at once.
                if (!request.poll && !request.retry) {
                    break;
                }
            }
            // Checked after the send, so every command is sent at least once, even with a timeout
            // of 0.
            if (System.currentTimeMillis() >= deadline) {
                break;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // An interrupt ends this command with no callback. The worker then goes on with
                // the next queued command.
                return;
            }
        }
        final int failure = error;
        deliver(() -> request.callback.onFailed(failure));
    }

    private byte[] transmit(int cmd, byte[] data) {
        // Priority: the live PlayerCore, then the device, then the AP-mode params. One of the
        // three must be set before execute().
        if (playerCore != null) {
            return playerCore.CallCustomFunc(cmd, data);
        }
        if (device != null) {
            return PlayerManager.callCustomFunc(device.getSerial(), device.getUsername(), device.getPwd(), cmd, data);
        }
        return PlayerManager.callCustomFunc(apConfigParams.serial, DEFAULT_USER, apConfigParams.devPwd, cmd, data);
    }

    /** Why the doorbell did not answer: its login state, or ERROR_NO_REPLY when that is fine. */
    private int loginError() {
        int state;
        if (playerCore != null) {
            state = playerCore.PlayCoreGetCameraPlayerState();
        } else if (device != null) {
            state = PlayerManager.playerClient.CameraGetDevChNum(device.getSerial(), device.getUsername(), device.getPwd());
        } else {
            state = PlayerManager.playerClient.CameraGetDevChNum(apConfigParams.serial, DEFAULT_USER, apConfigParams.devPwd);
        }
        // Only a negative state counts as a login error, for example -112 offline or -102 wrong
        // password.
        return state < 0 ? state : ERROR_NO_REPLY;
    }

    /** Runs the callback on the main thread and waits for it, unless stop() came first. */
    private void deliver(Runnable callback) {
        // Avoids posting at all once stopped.
        if (stopped) {
            return;
        }
        // The worker waits on this latch, so the next command goes out only after this callback
        // has run. Callbacks therefore stay in order.
        CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                // Checked again on the main thread, because stop() may come between posting and
                // running.
                if (!stopped) {
                    callback.run();
                }
            } finally {
                done.countDown();
            }
        });
        try {
            // Must not run on the main thread: it would wait for a post that could never run.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the next Thread.sleep throws and ends the command.
            Thread.currentThread().interrupt();
        }
    }

    private static class Request {
        final int cmd;
        final byte[] data;
        final boolean poll;
        final boolean retry;
        final ResponseCallback callback;

        Request(int cmd, byte[] data, boolean poll, boolean retry, ResponseCallback callback) {
            this.cmd = cmd;
            this.data = data;
            this.poll = poll;
            this.retry = retry;
            this.callback = callback;
        }
    }

    /**
     * A doorbell in AP mode, found by a LAN search while the phone is on its hotspot.
     */
    public static class ApConfigParams {
        /**
         * Only serial and devPwd are read in this class.
         */
        private final String ip;
        private final String netmask;
        private final String serial;
        private final String gateway;
        private final String devPwd;
        private final String model;

        public ApConfigParams(String ip, String netmask, String serial, String gateway, String devPwd, String model) {
            this.ip = ip;
            this.netmask = netmask;
            this.serial = serial;
            this.gateway = gateway;
            this.devPwd = devPwd;
            this.model = model;
        }

        public String getSerial() {
            return serial;
        }
    }
}
