/*
 * Runs a one-time startup sequence against the ClientCore server and reports its outcome through
 * an ActionCallback. init stores the context, may enable Firebase messaging and record its token,
 * then chains four asynchronous steps: find the best server, log in as a placeholder user, read a
 * push token, and register that token for alarm push. Each step wraps a callback-based ClientCore
 * call in an RxJava Observable that emits one value and completes. The Observable factories read
 * the shared context field, so init or startLoadingActivity must set it before they are
 * subscribed.
 */
package push;

import android.annotation.SuppressLint;
import android.content.Context;

import com.Player.web.websocket.ClientCore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.entity.AlarmMessageHandler;
import com.taltalia.qvlib.util.LogUtil;

import app.config.GlobalConfig;

import callback.ActionCallback;

import alarmpush.AlarmPushManager;

import app.player.PlayerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AppInitializer {



    private Context context;

    private AppInitializer() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }

    public static AppInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Volatile so a later init call on another thread sees the flag written by the first one.
     */
    private volatile boolean initialized = false;

    public Observable<Boolean> checkBestServer() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Failure is reported as a false value rather than as an error, and both outcomes
                // complete the stream after that one value.
                ClientCore.getInstance().getCurrentBestServer(context, new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }));
            }
        });
    }

    public Observable<Boolean> loginAsNoUser() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Follows the same false-on-failure convention as checkBestServer.
                ClientRequests.loginServerAtUserId(context,
                        ClientCore.getInstance(), "nologinuser", "nologinuser", new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
                            @Override
                            public void onFailure(int errorCode) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        }));
            }
        });
    }

    public Observable<Boolean> initAlarmPush(int channel, final String client_token) {
        String mode;
        // Only regionType 0 picks "getui"; any other value, including 1 and 10, which init treats
        // as Firebase regions, picks "fcm".
        if (GlobalConfig.regionType == 0) {
            mode = "getui";
        } else {
            mode = "fcm";
        }
        LogUtil.i("init alarm push - mode = " + mode + " client_token:" + client_token);
        final String modeName = mode;
        // The mode is fixed when initAlarmPush is called, but registration with the server runs
        // only when the returned Observable is subscribed.
        return Observable.create(emitter -> registerUserPush(channel, client_token, modeName, emitter));
    }

    private void registerUserPush(int channel, String client_token, String modeName, ObservableEmitter<Boolean> emitter) throws Exception {
        ClientCore.getInstance().setUserPush(channel, 1, client_token, 1, 0, modeName,
                new AlarmMessageHandler(new AlarmMessageHandler.ResultCallback() {
                    @Override
                    public void onFailure(int errorCode) {
                        // Either outcome emits exactly one boolean and completes, and that boolean
                        // becomes the final value the chain in init hands to its callback.
                        LogUtil.i("init alarm push fail");
                        emitter.onNext(false);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        LogUtil.i("init alarm push success");
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }));
    }


    public void init(Context context, ActionCallback callback) {
        // Later calls return without touching the callback, so only the first caller is ever
        // notified.
        if (initialized) {
            return;
        }
        initialized = true;
        LogUtil.i("init SDK start");
        this.context = context;
        // For regionType 1 or 10, Firebase auto-init is switched on and the current token is
        // stored under push mode 1; any exception here is printed and startup carries on.
        if (GlobalConfig.regionType == 1 || GlobalConfig.regionType == 10) {
            LogUtil.i("init fcm");
            try {
                if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                }
                AlarmPushManager.getInstance().setToken(1, FirebaseInstanceId.getInstance().getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each flatMap ignores the previous step's boolean, so a failed server check or login
        // still moves on; only the registration result reaches the callback. That result is
        // delayed two seconds on the io scheduler, then delivered on the main thread.
        checkBestServer()
                .flatMap(this::loginNoUserStep)
                .flatMap(AppInitializer::fetchTokenStep)
                .flatMap(this::registerTokenStep)
                .observeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error anywhere in the chain, such as an exception thrown inside a
                        // step, reports failure with a null argument, the same as a false result.
                        callback.onFailure(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private ObservableSource<Boolean> loginNoUserStep(Boolean aBoolean) throws Exception {
        return loginAsNoUser();
    }

    private static ObservableSource<String> fetchTokenStep(Boolean aBoolean) throws Exception {
        return Observable.create(AppInitializer::fetchFcmToken);
    }

    private ObservableSource<Boolean> registerTokenStep(String s) throws Exception {
        return initAlarmPush(1, s);
    }

    /**
     * Emits an empty string when push mode is not 1 or Firebase has no token, because RxJava 2
     * rejects null values in onNext; registerTokenStep then registers that empty token.
     */
    private static void fetchFcmToken(ObservableEmitter<String> emitter) throws Exception {
        String token;
        if (AlarmPushManager.getInstance().getPushMode() != 1) {
            token = null;
        } else {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        emitter.onNext(token == null ? "" : token);
        emitter.onComplete();
    }

    public String buildAlarmIntentUri(Context context, Class startClass) {
        // The braced fields such as {DevChNo} are placeholders left unfilled here; the component
        // part is built from the caller's package name and the given class name.
        String url = "intent:#Intent;launchFlags=0x10000000;package=com.pp.yl;component="
                + context.getPackageName() + "/" + startClass.getName()+";i.DevChNo={DevChNo};S.DevUmid={DevUmid};i.AlarmEvent={AlarmEvent};S.AlarmTime={AlarmTime};end";
        LogUtil.d(url);
        return url;
    }

    public synchronized void startLoadingActivity(Context context){
        // Replaces the stored context, so Observables subscribed later use this one; the URI built
        // on the next line is only logged, not kept.
        this.context = context;
        buildAlarmIntentUri(context,LoadingActivity.class);
        PlayerManager.init(context);
    }


}
