/*
 * Shows short toasts and debug logs, and maps server error codes and Volley error types to Chinese
 * messages for the user. One static flag controls both logging and whether toasts appear.
 */
package cn.com.evsano.account.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ToastHelper {
    private static boolean logEnabled = true;

    public static void logDebug(String tag, String msg) {
        if (logEnabled) Log.d(tag, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The toast is always built but shown only while logEnabled is true, so turning the flag
        // off silences user messages as well as logs.
        if (logEnabled)
            t.show();
    }

    public static void showServerError(Context context, String errorCode) {
        // Any code not listed leaves error empty, so an empty toast is shown, and a null code
        // throws on equals. auth_failed, invalid_user and invalid_verification_code all map to the
        // same wrong-number-or-code message.
        String error = "";
        if (errorCode.equals("resource_not_found")) {
            error = "请求资源不存在";
        } else if (errorCode.equals("auth_failed")) {
            error = "手机号或验证码错误，请重新输入";
        } else if (errorCode.equals("request_forbidden")) {
            error = "请求被禁止";
        } else if (errorCode.equals("invalid_param")) {
            error = "请求参数非法";
        } else if (errorCode.equals("internal_error")) {
            error = "服务内部错误";
        } else if (errorCode.equals("invalid_mobile")) {
            error = "手机号不正确";
        } else if (errorCode.equals("invalid_user")) {
            error = "手机号或验证码错误，请重新输入";
        } else if (errorCode.equals("blacklisted_input")) {
            error = "用户名不合法";
        } else if (errorCode.equals("invalid_verification_code")) {
            error = "手机号或验证码错误，请重新输入";
        } else if (errorCode.equals("duplicate_mobile")) {
            error = "手机号已经被注册";
        } else if (errorCode.equals("invalid_password")) {
            error = "密码不正确";
        }
        showToast(context, error);
    }

    public static void showVolleyError(Context context, VolleyError error) {
        // Other types, such as a plain VolleyError or AuthFailureError, fall through and show an
        // empty toast.
        String str = "";
        // NoConnectionError is a subclass of NetworkError, so it is checked first
        if (error instanceof NoConnectionError) {
            str = "未检测到可用网络";
        } else if (error instanceof NetworkError) {
            str = "连接服务器出错";
        } else if (error instanceof ServerError) {
            str = "服务器响应错误";
        } else if (error instanceof TimeoutError) {
            str = "网络请求超时";
        }
        showToast(context, str);
    }
}
