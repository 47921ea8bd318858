/*
 * Lazily created singleton that runs phone logins, by verification code or by password, through
 * one shared request path. initialize must run first: it stores the context, the app credentials
 * and an http RequestHelper, and presets mobileRegistered to true. A successful login keeps the
 * token in a field and in preferences, stores the login response in phoneLoginResponse, and chains
 * into the inherited fetchProfile, which answers the callback.
 */
package cn.com.evsano.account.login;

import android.app.Activity;

import cn.com.evsano.account.model.UserLoginData;
import cn.com.evsano.account.model.UserLoginResponse;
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

/**
 * Login flow singleton. It overrides get/setLoginResponse, so every setLoginResponse call made in
 * the base class stores into phoneLoginResponse.
 */
public class PhoneLoginManager extends AccountManager {

    private static PhoneLoginManager instance = null;
    private String accessToken;
    private UserLoginResponse phoneLoginResponse;


    public PhoneLoginManager(){

    }

    /**
     * Creates the instance on the first call; later calls return the same object along with
     * whatever state an earlier initialize left on it.
     */
    public static PhoneLoginManager getInstance() {
        if (instance == null) {
            synchronized (PhoneLoginManager.class) {
                if (instance == null) {
                    instance = new PhoneLoginManager();
                }

            }
        }
        return instance;
    }

    @Override
    public void initialize(Activity context, String appId, String appSecret) {

        setContext(context);
        setAppId(appId);
        setAppSecret(appSecret);
        setRequestHelper(RequestHelper.getInstance(context.getApplicationContext(), "http"));
        setMobileRegistered(true);

    }

    @Override
    public void sendVerificationCode(String mobile, String countryCode) {

        super.sendVerificationCode(mobile, countryCode);
    }

    @Override
    public void loginWithCode(String mobile, final String countryCode, final String verificationCode,
                              final UserMessageCallBack callback) {

        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        params.put("country_code", countryCode);
        params.put("mobile", mobile);
        params.put("verification_code", verificationCode);
        // Only the code login sends authentication_type; the password login leaves it out.
        params.put("authentication_type", "mobile_verification_code");

        submitLogin(params, callback);
    }

    @Override
    public void loginWithPassword(String mobile, final String countryCode, final String password,
                                  final UserMessageCallBack callback) {


        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        params.put("country_code", countryCode);
        params.put("mobile", mobile);
        params.put("password", password);

        submitLogin(params, callback);
    }

    /**
     * Shared by both login methods. On success the token is kept in the field and in preferences,
     * and the callback is answered by fetchProfile. On a server or network error a toast is shown,
     * and the callback receives "failed".
     */
    private void submitLogin (Map<String, String> params, final UserMessageCallBack callback){

        String path = "/api/1/account/user/login";
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;


        GsonParamsRequest<UserLoginData> request = new GsonParamsRequest<UserLoginData>
                (Request.Method.POST, url, UserLoginData.class, null, params, new Response.Listener<UserLoginData>(){

                    @Override
                    public void onResponse(UserLoginData response) {
                        handleLoginResponse(response);
                    }

                    public void handleLoginResponse(UserLoginData response) {
                        // fetchProfile takes the token as an argument, so the preference write
                        // after it is not needed by that request. The write only keeps the stored
                        // token current for later calls.
                        if (response.result_code.equals("success")) {
                            setLoginResponse(response.data);
                            accessToken = response.data.access_token;
                            setAccessToken(accessToken);
                            setLoginResponse(response.data);
                            fetchProfile(accessToken, callback);
                            PreferenceHelper.getInstance(getContext().getApplicationContext()).putString("token", accessToken);
                        } else {
                            dismissProgress();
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
                dismissProgress();
                ToastHelper.showVolleyError(getContext(), error);
                callback.getMessageFail("failed");
            }
        });

        getRequestHelper().getQueue().add(request);
    }

    /**
     * Set only by submitLogin. Logins through registerThirdParty or oauthLogin store the token in
     * preferences but leave this field unchanged.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the field that setLoginResponse below fills, including values recorded by the base
     * class's OAuth and third-party handlers.
     */
    @Override
    public UserLoginResponse getLoginResponse() {
        return phoneLoginResponse;
    }

    @Override
    public void setLoginResponse(UserLoginResponse loginResponse) {
        this.phoneLoginResponse = loginResponse;
    }
}
