/*
 * Measures screen regions in pixels. The navigation bar height is the full display height, read
 * through reflection, minus the app-usable height from getMetrics. The status bar height is read
 * from a system dimension found through reflection.
 */
package cn.com.evsano.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenHelper {
    /**
     * Example: a real height of 2340 and a usable height of 2214 give 126. If reflection fails,
     * the real height is 0, so the result is negative.
     */
    public static int getNavigationBarHeight(Context context) {
        int screenHeight = getRealScreenHeight(context);
        return screenHeight - getScreenHeight(context);
    }

    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Stays 0 when getRealMetrics cannot be found or invoked.
        int result = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method getRealMetrics = c.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMetrics.invoke(display, displayMetrics);
            result = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static int getContentTopOffset(Activity activity) {
       // The top of the content view inside the window, which is the space above the app's layout.
       return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }

    public static int getStatusBarHeight(Context context) {
        // Returned as -1 when the system dimension cannot be looked up, so callers can tell
        // failure apart from a real height.
        int statusBarHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height =Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
