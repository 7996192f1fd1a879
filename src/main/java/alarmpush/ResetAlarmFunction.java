/*
 * The flatMap step of resetUserPush: it ignores the upstream item and returns an Observable that
 * runs disarmAllPush with the stored context when subscribed.
 */
package alarmpush;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ResetAlarmFunction implements Function<Object, ObservableSource<Object>> {
    final Context context;

    ResetAlarmFunction(AlarmPushManager manager, Context context) {
        this.context = context;
    }

    public ObservableSource<Object> apply(Object obj) throws Exception {
        return Observable.create(new CancelAllAlarmOnSubscribe(this));
    }
}
