/*
 * Switches an activity's status bar to dark icons by trying the MIUI window extension first, then
 * Meizu's layout-param flags, then the platform light-status-bar flag. The vendor hooks are
 * reached by reflection, and any reflection failure just makes the method return false.
 * applyStatusBarDarkMode returns a code for the route that worked, and applyStatusBarMode takes
 * that code to reapply the same route without probing again.
 */
package cn.com.evsano.account.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    public StatusBarUtils() {
    }

    public static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if(window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Both members are private, so setAccessible is needed; where they don't exist,
                // getDeclaredField throws and the catch leaves the result false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(attributes);
                if(dark) {
                    value |= bit;
                } else {
                    // Dark sets the bit, and light clears only that bit, so the other Meizu flags
                    // stay as they were.
                    value &= ~bit;
                }

                meizuFlags.setInt(attributes, value);
                window.setAttributes(attributes);
                result = true;
            } catch (Exception ignored) {
                // not a Meizu system
            }
        }

        return result;
    }

    public static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if(window != null) {
            Class clazz = window.getClass();

            try {
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // setExtraFlags takes a value, then a mask: passing the flag as both sets it,
                    // while 0 with the flag as mask clears only that bit.
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }

                result = true;
            } catch (Exception ignored) {
                // not a MIUI system
            }
        }

        return result;
    }

    // returns 1 for MIUI, 2 for Meizu, 3 for the system light status bar, 0 if none applied
    public static int applyStatusBarDarkMode(Activity activity) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        } else if(setMiuiStatusBarDark(activity.getWindow(), true)) {
            return 1;
        } else if(setMeizuStatusBarDark(activity.getWindow(), true)) {
            return 2;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reached only on Marshmallow or later. This call replaces the window's earlier system
            // UI visibility flags, and LAYOUT_FULLSCREEN lets content draw under the status bar.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Mode 0 or any unknown value does nothing. Mode 3 assumes Marshmallow or later, since
     * applyStatusBarDarkMode returns it only there.
     */
    public static void applyStatusBarMode(Activity activity, int mode) {
        if(mode == 1) {
            setMiuiStatusBarDark(activity.getWindow(), true);
        } else if(mode == 2) {
            setMeizuStatusBarDark(activity.getWindow(), true);
        } else if(mode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }
}
