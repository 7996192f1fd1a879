/*
 * Adapts AlarmPushManager.disarmAllPush into the reset Observable returned by ResetAlarmFunction.
 * Success emits one item and completes, which lets resetUserPush go on to re-arm the groups.
 * Failure, reported only after disarmAllPush's own retries, ends the stream with an error.
 */
package alarmpush;

import com.taltalia.qvlib.util.EmitterUtils;

import callback.SimpleCallback;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CancelAllAlarmOnSubscribe implements ObservableOnSubscribe<Object> {
    final ResetAlarmFunction resetFunction;

    CancelAllAlarmOnSubscribe(ResetAlarmFunction resetFunction) {
        this.resetFunction = resetFunction;
    }

    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        AlarmPushManager.getInstance().disarmAllPush(this.resetFunction.context, new SimpleCallback() {
            public void onFailure(Object data) {
                super.onFailure(data);
                EmitterUtils.onError(emitter, "cancel all alarm fail");
            }

            public void onSuccess(Object data) {
                super.onSuccess(data);
                emitter.onNext("1");
                emitter.onComplete();
            }
        });
    }
}
