/*
 * Static Android helpers for device identity, display metrics, storage and network state, running
 * tasks, services and processes, permissions, activity lifecycle, the soft keyboard and the
 * clipboard. Each method fetches the system service or framework value it needs on every call and
 * keeps no state. Several methods catch failures and return a default instead (false, -1, null, an
 * empty string or a random id); checkContext does throw, and hideKeyboard catches what it throws.
 */
package cn.com.evsano.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

public class DeviceUtils {


    /**
     * 获取设备的唯一ID
     */
    public static String getDeviceId(Context context) {
        // The telephony service is fetched through the application context.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // Any Throwable, such as a SecurityException from getDeviceId, jumps past the ANDROID_ID
        // lookup too, so a failure there goes straight to the random fallback below.
        try {
            deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                //如果deviceId为空（用户禁止读取IMEI或者没有IMEI），则使用ANDROID_ID用于唯一标识
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When neither source gives a value, a random UUID is used, so in that case each call
        // returns a different id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        // md5Hex turns the id into 32 lowercase hex characters, so the raw IMEI or ANDROID_ID is
        // not returned; the empty check falls back to the unhashed id.
        String md5 = DigestUtils.md5Hex(deviceId);
        return TextUtils.isEmpty(md5) ? deviceId : md5;
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = getDisplay(context);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills the passed object in place, which is why a fresh DisplayMetrics is
        // created first.
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only reports
            // false; a SecurityException also leaves false.
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (SecurityException e) {
        }
        return mounted;

    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // All three checks must pass; getActiveNetworkInfo returns null when there is no
            // active network, and a SecurityException leaves the result false.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                result = true;
            }
        } catch (SecurityException e) {
        }
        return result;

    }

    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 1000 running tasks and returns true as soon as one task has both its top and
        // its base activity in the given package; a task that only ends in that package does not
        // count.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (TextUtils.equals(taskInfo.topActivity.getPackageName(), packageName) &&
                    TextUtils.equals(taskInfo.baseActivity.getPackageName(), packageName)) {
                return true;
            }

        }
        return false;

    }

    public static boolean isServiceRunning(Context context, String serviceClass) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(1000);
        // serviceClass must be the fully qualified class name, because it is compared with
        // ComponentName.getClassName.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningServiceInfo serviceInfo : list) {
            // Matches the given class name against each service's class, and only for services
            // running in this process's pid.
            if (serviceInfo.pid == pid && TextUtils.equals(serviceClass, serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String[] getDeviceInfo() {
        String version = Build.VERSION.RELEASE;
        String sdk = String.valueOf(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        // Order is model, API level as a string, then release name; for example API level 28 gives
        // "28" in the middle slot.
        return new String[]{model, sdk, version};
    }


    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {

            // Flag 0 asks for no extra package details; -1 is returned if this package cannot be
            // found.
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants when either the process calling in over IPC or this
        // app holds the permission.
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Activity.isDestroyed exists only from API 17, so older devices can only check whether
        // the activity is finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        } else {
            return !activity.isFinishing();
        }
    }

    /**
     * A null Context throws, an Activity that is no longer alive throws, and any other non-null
     * Context passes unchanged.
     */
    public static void checkContext(Context context) throws Exception {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!isActivityAlive(activity)) {
                    throw new Exception("传入的activity实力对象无效");
                }
            }
        } else {
            throw new Exception("传入的context对象为空");
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hideKeyboard(Activity activity, ResultReceiver response) {
        try {
            // Checking first keeps a null or dead activity from reaching the window calls; any
            // exception is printed, not propagated.
            checkContext(activity);
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View decorView = activity.getWindow().getDecorView();
            // The decor view's window token tells the input method which window's keyboard to
            // hide; flags 0 and the optional receiver gets the result when it is non-null.
            IBinder token = decorView.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void copyToClipboard(Context context, String str) {
        // ClipData and the content ClipboardManager exist from API 11; older devices use the
        // text-only ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is the package name followed by ":clipboard".
            ClipData data = ClipData.newPlainText(context.getPackageName() + ":clipboard", str);
            manager.setPrimaryClip(data);
        } else {
            android.text.ClipboardManager manager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(str);
        }
    }

    /**
     * Linear scan of this call's running-process list; returns null if the list is null or no
     * entry has that pid.
     */
    public static ActivityManager.RunningAppProcessInfo getRunningProcessInfo(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == pid) {
                    return processInfo;
                }
            }
        }
        return null;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager.RunningAppProcessInfo processInfo = getRunningProcessInfo(context, pid);
        return processInfo != null ? processInfo.processName : null;
    }

    public static  String getNetworkType(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Gives "WIFI" for Wi-Fi, a generation label for mobile data, and an empty string when not
        // connected or for any other connection type.
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is kept for the default branch below.
                String type = netInfo.getSubtypeName();

                // Unknown subtypes return the subtype name, with TD-SCDMA, WCDMA and CDMA2000 names
                // reported as "3G".
                switch(netInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return !type.equalsIgnoreCase("TD-SCDMA") && !type.equalsIgnoreCase("WCDMA") && !type.equalsIgnoreCase("CDMA2000") ? type : "3G";
                }
            }
        }
        return "";
    }
}
