/*
 * A single shared instance requests a fixed set of three runtime permissions and keeps the
 * caller's callback until the activity forwards the system's answer. That callback is the only
 * state, so a new request replaces any earlier one.
 */
package cn.com.evsano.app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the runtime permissions the app needs (phone state, camera, storage) and reports the
 * answer to the callback of the last request.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 100;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public String[] getRequiredPermissions(Activity activity) {
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty array counts as all
            // granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(activity), REQUEST_CODE);
    }

    /**
     * No request code is checked and the callback is kept afterwards, so every forwarded result
     * goes to the last callback.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        // The first refusal wins: results [granted, denied, denied] call onDenied once, for the
        // second permission, and never onGranted. An empty result goes straight to onGranted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
