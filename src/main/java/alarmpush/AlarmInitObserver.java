/*
 * Carries the arguments of one timed arming attempt from AlarmPushManager.scheduleInitAlarm. When
 * the timer emits, onNext runs setGroupAlarm with these values and passes itself to an
 * AlarmInitCallback, which reads the same fields back to schedule a retry with num + 1. A timer
 * error reports failure to the caller's callback directly.
 */
package alarmpush;

import android.content.Context;

import com.taltalia.bell.entity.Group;

import callback.ActionCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class AlarmInitObserver implements Observer<Long> {
    final ActionCallback callback;
    final Context context;
    final Group group;
    final AlarmPushManager manager;
    final int num;
    final int opcode;
    final int[] types;

    AlarmInitObserver(AlarmPushManager manager, Context context, Group group, int[] types, int opcode, ActionCallback callback, int num) {
        this.manager = manager;
        this.context = context;
        this.group = group;
        this.types = types;
        this.opcode = opcode;
        this.callback = callback;
        this.num = num;
    }

    public void onNext(Long l) {
        manager.setGroupAlarm(context, group, types, opcode, new AlarmInitCallback(this));
    }

    public void onError(Throwable e) {
        e.printStackTrace();
        callback.onFailure(null);
    }

    public void onComplete() {
    }

    public void onSubscribe(Disposable d) {
    }
}
