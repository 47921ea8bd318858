/*
 * Looks up facts about the app's own package through PackageManager: its PackageInfo with
 * signatures, its first signature as a string, and named meta-data from the application manifest.
 * A lookup that fails prints the error and yields null.
 */
package cn.com.evsano.common.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * 包名工具类
 */
public class PackageUtils {

    @Nullable
    public static Signature[] getSignatures(@NonNull Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        // Null when the package name is empty or the lookup fails.
        return packageInfo != null ? packageInfo.signatures : null;
    }

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        PackageInfo packageInfo = null;
        final String packageName = getPackageName(context);
        if (!StringUtils.isEmpty(packageName)) {
            try {
                // NameNotFoundException is printed and null is returned. The signatures are
                // included for getSignatures.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    public static String getSignatureChars(@NonNull Context context) {
        String result = null;
        // Scans every installed package for the one whose name matches this app's and returns its
        // first signature through toCharsString; null when no entry matches.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            if (info.packageName.equals(context.getPackageName())) {
                result = info.signatures[0].toCharsString();
                break;
            }
        }
        return result;
    }

    @Nullable
    public static String getPackageName(@NonNull Context context) {
        final String packageName = context.getPackageName();
        // Both a null and an empty name become null here.
        return StringUtils.isEmpty(packageName) ? null : packageName;
    }

    public static Build getBuild() {
        // Build's values are static fields, so they read the same with or without this instance.
        return new Build();
    }

    @Nullable
    public static String getMetaData(@NonNull Context context, String name) {
        String data = null;
        // A null or empty name skips the lookup and returns null.
        if (!StringUtils.isEmpty(name)) {
            final String packageName = getPackageName(context);
            if (!StringUtils.isEmpty(packageName)) {
                try {
                    Bundle metaData = context.getPackageManager().getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                    ).metaData;
                    // Bundle.getString gives null when the key is absent or holds a non-String
                    // value, such as a number given in the manifest.
                    data = metaData != null ? metaData.getString(name) : null;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

}
