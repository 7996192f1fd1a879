/*
 * Abstract type that declares nothing beyond AlarmMessageHandler.ResultCallback.
 */
package alarmpush;

import com.taltalia.bell.entity.AlarmMessageHandler;

abstract class NoopAlarmCallback implements AlarmMessageHandler.ResultCallback {
}
