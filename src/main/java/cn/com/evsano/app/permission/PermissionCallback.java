/*
 * Defines the two outcomes of a permission request: everything granted, or the first refusal.
 */
package cn.com.evsano.app.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
