/*
 * Handles the result of one group-arming attempt started by AlarmInitObserver. Success goes
 * straight to the caller's callback. A failure schedules the next attempt through
 * AlarmPushManager.scheduleInitAlarm until attempt 12 fails, and then reports failure.
 */
package alarmpush;

import callback.SimpleCallback;

class AlarmInitCallback extends SimpleCallback {
    final AlarmInitObserver observer;
    /**
     * Set when the callback is built, so the elapsed time covers only this attempt.
     */
    long startTime = System.currentTimeMillis();

    AlarmInitCallback(AlarmInitObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);
        observer.callback.onSuccess(null);
    }

    @Override
    public void onFailure(Object data) {
        super.onFailure(data);
        // retry up to 12 attempts, delaying the next one when this one failed quickly
        if (observer.num < 12) {
            observer.manager.scheduleInitAlarm(observer.context, observer.group, observer.types, observer.opcode, observer.num + 1, System.currentTimeMillis() - startTime < 5000L, observer.callback);
            return;
        }
        observer.callback.onFailure(null);
    }
}
