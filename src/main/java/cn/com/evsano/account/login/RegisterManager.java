/*
 * Registers a new account by mobile number and then loads the new user's profile, using the setup
 * shared with the other AccountManager subclasses. initialize must run first, because bindMobile
 * reads the context, app id, app secret and request helper that it stores. bindMobile posts the
 * registration asynchronously. On success it saves the returned token to preferences, records the
 * login data and hands the token and callback to fetchProfile. Every failure path ends in
 * getMessageFail("failed").
 */
package cn.com.evsano.account.login;

import android.app.Activity;
import android.content.Context;

import cn.com.evsano.account.model.UserLoginData;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.network.GsonParamsRequest;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.app.api.HostConfig;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RegisterManager extends AccountManager {
    public static final String ERROR_INVALID_MOBILE = "invalid_mobile";
    public static final String ERROR_INVALID_PASSWORD = "invalid_password";
    public static final String ERROR_INVALID_CODE = "nvalid_verification_code";
    public static final String ERROR_DUPLICATE_MOBILE = "duplicate_mobile";

    private static RegisterManager instance;

    /**
     * The context argument is not used. The lock is taken on PhoneLoginManager.class, so creating
     * this instance waits on any other code holding that same class lock.
     */
    public static RegisterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneLoginManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }
        return instance;
    }

    /**
     * The request helper is built from the application context in "http" mode, so it does not hold
     * on to the activity.
     */
    @Override
    public void initialize(Activity context, String appId, String appSecret) {
        setContext(context);
        setAppId(appId);
        setAppSecret(appSecret);
        setRequestHelper(RequestHelper.getInstance(context.getApplicationContext(), "http"));
    }

    @Override
    public void sendVerificationCode(String mobile, final String countryCode) {
        super.sendVerificationCode(mobile, countryCode);
    }

    /**
     * Returns at once after queueing the request, and the callback fires later from the response
     * listeners. On success the callback result comes through fetchProfile rather than from this
     * method.
     */
    @Override
    public void bindMobile(final String mobile, String password, String countryCode, String verificationCode, final UserMessageCallBack callback) {
        String baseUrl = HostConfig.getMsgHost(getContext().getApplicationContext()) + "/api/1/account/user/register";
        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        params.put("country_code", countryCode);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verification_code", verificationCode);

        GsonParamsRequest<UserLoginData> request = new GsonParamsRequest<UserLoginData>(Request.Method.POST, baseUrl,
                UserLoginData.class, null, params, new Response.Listener<UserLoginData>() {
            @Override
            public void onResponse(UserLoginData response) {
                if (response.result_code.equals("success")) {
                    // The credit toast appears only when the server grants a positive credit
                    // value; registration continues either way.
                    if (response.data.credit > 0) {
                        ToastHelper.showToast(getContext(), "注册成功" + "   +" + response.data.credit + "积分");
                    }
                    String token = response.data.access_token;
                    // The token is saved before fetchProfile runs, so code reading "token" from
                    // preferences during the profile load finds the new value.
                    PreferenceHelper.getInstance(getContext()
                            .getApplicationContext()).putString("token", token);
                    setLoginResponse(response.data);
                    fetchProfile(token, callback);
                } else {
                    // A missing context is raised as an exception here, so the error toast and
                    // callback below are skipped in that case.
                    if (getContext() == null) {
                        throw new NullPointerException("context is null");
                    }
                    ToastHelper.showServerError(getContext(), response.result_code);
                    callback.getMessageFail("failed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showVolleyError(getContext(), error);
                callback.getMessageFail("failed");
            }
        });
        // Adding to the shared Volley queue sends the request on a background thread; the
        // listeners run on the main thread.
        getRequestHelper().getQueue().add(request);
    }
}
