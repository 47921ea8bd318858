/*
 * Static wrapper over android.util.Log that takes either a tag string or a Class, whose simple
 * name becomes the tag. Class overloads delegate to String overloads, and the two-argument warn
 * and error forms pass a null Throwable on to their three-argument forms. The three-argument info
 * overloads have empty bodies, so calls routed to them write nothing.
 */
package cn.com.evsano.common.util;

import android.util.Log;

public class Logger {

    public static void info(Class<?> clz, String message) {
        // getSimpleName gives the bare class name, for example "Logger"; an anonymous class gives
        // an empty tag.
        info(clz.getSimpleName(), message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void verbose(Class<?> clz, String message) {
        verbose(clz.getSimpleName(), message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void error(Class<?> clz, String error) {
        error(clz, error, null);
    }

    // Does nothing.
    public static void info(Class<?> clz, String info, Throwable throwable) {
    }

    /**
     * Routes to the three-argument String info overload with a null Throwable, so nothing reaches
     * the log.
     */
    public static void info2(String clz, String error) {
        info(clz, error, null);
    }

    // Does nothing.
    public static void info(String clz, String info, Throwable throwable) {
    }

    public static void warn(Class<?> clz, String warn) {
        warn(clz, warn, null);
    }

    public static void warn(Class<?> clz, String warn, Throwable throwable) {
        warn(clz.getSimpleName(), warn, throwable);
    }

    public static void warn(String tag, String error) {
        warn(tag, error, null);
    }

    public static void warn(String tag, String error, Throwable throwable) {
        Log.w(tag, error, throwable);
    }

    /**
     * Same path as error(Class, String): logs at error level with the class's simple name and no
     * Throwable.
     */
    public static void error2(Class<?> clz, String error) {
        error(clz, error, null);
    }

    public static void error(Class<?> clz, String error, Throwable throwable) {
        error(clz.getSimpleName(), error, throwable);
    }

    public static void error(String tag, String error) {
        error(tag, error, null);
    }

    /**
     * Log.e accepts a null Throwable and then logs the message only.
     */
    public static void error(String tag, String error, Throwable throwable) {
        Log.e(tag, error, throwable);
    }

}
