/*
 * Reads device facts from android.os.Build, system settings, the telephony service and the wlan0
 * sysfs file. Each getter works on its own. Failures are printed and replaced by a fallback, such
 * as an empty string, a random UUID or null, instead of being thrown.
 */
package cn.com.evsano.common.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.UUID;

public class DeviceUtils {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getWlanMac() {
        LineNumberReader lnr = null;
        InputStreamReader inputStreamReader = null;
        String result = null;
        try {
            // Runs a shell cat command and reads only the first line of its output.
            final Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lnr = new LineNumberReader(inputStreamReader);
            result = lnr.readLine();
            if (result != null) {
                // Example: a line "x:y:z" becomes "xyz"; a missing line or an IOException gives
                // "".
                result = result.replace(":", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (lnr != null) {
                    lnr.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result == null ? "" : result;
    }


    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The pattern \\s* matches every run of whitespace, so "A B  C" becomes "ABC".
            model = model.trim().replaceAll("\\s*", "");
        }else{
            model = "";
        }
        return model;
    }

    public static String getDeviceId(@NonNull Context context) {
        String deviceId;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony id is tried only when ANDROID_ID is empty, and any Throwable raised
            // here is printed and skipped.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = phoneMgr.getDeviceId();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // A fresh UUID is made on each such call, so this fallback differs from one call to
            // the next.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionCodeName() {
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        String codeName = null;
        for (Field field : fields) {
            codeName = field.getName();
            int sdkInt = -1;
            try {
                // The fields are static, so the instance argument is ignored; a failed read leaves
                // -1, which never equals an SDK level.
                sdkInt = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Returns the first field whose value matches SDK_INT, in getFields order, and null
            // when none matches.
            if (sdkInt == getSdkInt()) {
                return codeName;
            }
        }
        return null;
    }

}
