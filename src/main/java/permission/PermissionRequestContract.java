/*
 * Activity result contract that asks for several runtime permissions at once and yields a map from
 * each permission to whether it was granted. getSynchronousResult lets the launcher skip the
 * request when nothing needs asking. Otherwise createIntent builds the standard request intent,
 * and parseResult rebuilds the map from the returned extras.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.collection.ArrayMap;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PermissionRequestContract extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public Intent createIntent(Context context, String[] input) {
        return buildRequestIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // A null or empty request answers at once with an empty map and launches nothing.
        if (input == null || input.length == 0) {
            return new SynchronousResult<>(Collections.emptyMap());
        }

        final Map<String, Boolean> results = new ArrayMap<>();
        boolean allGranted = true;
        for (String permission : input) {
            final boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            results.put(permission, granted);
            if (!granted) {
                allGranted = false;
            }
        }

        // Returning null when any permission is missing makes the launcher fall through to
        // createIntent, and the partial map is discarded. For example, one granted and one denied
        // permission still triggers a request for both.
        return allGranted ? new SynchronousResult<>(results) : null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or failed result, a missing intent or missing extras each give an empty map
        // rather than null.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        final String[] permissions = intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS);
        final int[] grantResults = intent.getIntArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);

        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }

        final Map<String, Boolean> result = new HashMap<>();
        // Permissions and grant results are paired by index, and a repeated permission keeps its
        // last result.
        for (int i = 0, size = permissions.length; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    static Intent buildRequestIntent(String[] permissions) {
        return new Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions);
    }
}
