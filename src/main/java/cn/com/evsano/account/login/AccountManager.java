/*
 * Shared base for the account clients: it builds POST form requests or bearer-header requests
 * against the message host from HostConfig, queues them on the RequestHelper's Volley queue, and
 * turns each reply into preference writes, toasts and a UserMessageCallBack answer. The request
 * methods read the context, app id, app secret and request helper, so a subclass's initialize has
 * to set them before any call. Login-type replies from registration, third-party registration and
 * OAuth store the token under "token", record the login response, then chain into fetchProfile.
 * fetchProfile caches the first profile, records the linked networks and answers the caller.
 * Several methods have empty bodies here and get their behaviour from subclasses.
 */
package cn.com.evsano.account.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.evsano.account.model.BaseResponse;
import cn.com.evsano.account.model.Constants;
import cn.com.evsano.account.model.ThirdUserBinderData;
import cn.com.evsano.account.model.ThirdUserProfileResponse;
import cn.com.evsano.account.model.UserLoginData;
import cn.com.evsano.account.model.UserLoginResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.model.UserMessageData;
import cn.com.evsano.account.model.UserMessageResponse;
import cn.com.evsano.account.model.VerifyCodeData;

import cn.com.evsano.account.network.GsonParamsRequest;
import cn.com.evsano.account.network.GsonRequest;
import cn.com.evsano.account.network.JsonObjectRequest;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.app.api.HostConfig;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance session state (context, app credentials, last mobile and country code, login
 * flags) that the request methods read and write; no access to it is synchronized.
 */
public abstract class AccountManager {

    private String verifyToken;
    private String mobile;
    private Context context;
    private RequestHelper requestHelper;
    private String appId;
    private String appSecret;
    /**
     * Set by sendVerificationCode and read back by registerAccount. A registration sent without an
     * earlier verification-code request on this instance carries whatever value was last stored
     * here, possibly null.
     */
    private String countryCode;
    protected String transportMode;
    private UserMessageCallBack<UserMessageResponse> callback;
    /**
     * May be null; showProgress and dismissProgress both check for that, so error paths call
     * dismissProgress whether or not a dialog was set.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the server's existed flag from the last successful verification-code reply.
     */
    private boolean mobileRegistered;
    /**
     * In oauthLogin this flag decides whether the stored token is sent as a bearer header. It also
     * decides whether a reply without login_info is handled as a bind to the current account.
     */
    private boolean loggedIn;
    private UserLoginResponse loginResponse;
    private String userName;
    /**
     * While true, every fetchProfile success broadcasts the fetched head image URL. fetchProfile
     * itself never clears the flag.
     */
    private boolean uploadingHead;


    /**
     * The request methods below dereference the context, app id, app secret and request helper, so
     * an implementation that leaves them unset makes those methods fail.
     */
    public abstract void initialize(Activity context, String appId, String appSecret);
    /**
     * Records the mobile and country code on this instance before sending, so registerAccount can
     * reuse the country code. On success it stores the server time in preferences; on failure it
     * only shows a toast, with no callback and no progress dismissal.
     */
    public void sendVerificationCode(String mobile, final String countryCode) {


        String path = "/api/1/account/user/send_verification_code";
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;
        setCountryCode(countryCode);
        setMobile(mobile);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        params.put("country_code", countryCode);
        params.put("mobile", mobile);


        GsonParamsRequest<VerifyCodeData> request = new GsonParamsRequest<VerifyCodeData>
                (Request.Method.POST, url, VerifyCodeData.class, null, params, new Response.Listener<VerifyCodeData>(){

            @Override
            public void onResponse(VerifyCodeData response) {
                handleVerifyCodeResponse(response);
            }

            public void handleVerifyCodeResponse(VerifyCodeData response) {
                if (response.result_code.equals("success")) {
                    // The server's existed flag is kept in mobileRegistered, which overwrites the true
                    // set by PhoneLoginManager.initialize.
                    setMobileRegistered(response.data.existed);
                    PreferenceHelper.getInstance(getContext().getApplicationContext()).putLong("server_time", response.server_time);

                } else {
                    if (getContext() == null) {
                        throw new NullPointerException("context is null");
                    }
                    ToastHelper.showServerError(getContext(), response.result_code);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showVolleyError(getContext(), error);
            }
        });

        // The request is only queued here; the listeners run later, when Volley delivers the
        // reply.
        requestHelper.getQueue().add(request);

    }

    /**
     * The body is empty here; PhoneLoginManager supplies the login request.
     */
    public void loginWithCode(String mobile, final String countryCode, final String verificationCode,
                              final UserMessageCallBack callback) {

    }




    public void loginWithPassword(String mobile, final String countryCode, final String password,
                                  final UserMessageCallBack callback) {

    }

    /**
     * On success the callback receives the result code string. On a server or network error,
     * progress is dismissed and the callback receives "failed".
     */
    public void registerAccount(final String mobile, final String verificationCode, final UserMessageCallBack callback) {

        // country_code comes from the field set by the last sendVerificationCode call, while
        // mobile comes from the argument, so the two can refer to different numbers if the caller
        // passes another mobile.
        String path = "/api/1/account/user/register";
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;

        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        params.put("country_code", getCountryCode());
        params.put("mobile", mobile);
        params.put("verification_code", verificationCode);

        GsonParamsRequest<BaseResponse> request = new GsonParamsRequest<BaseResponse>
                (Request.Method.POST, url, BaseResponse.class, null, params, new Response.Listener<BaseResponse>(){

            @Override
            public void onResponse(BaseResponse response) {
                handleRegisterResponse(response);
            }

            public void handleRegisterResponse(BaseResponse response) {
                if (response.result_code.equals("success")) {
                    // dismissProgress is not called on this path, so the dialog stays up until the
                    // caller closes it.
                    callback.getMessageSuccess(response.result_code);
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

        requestHelper.getQueue().add(request);
    }

    /**
     * Requests the profile list for this app with the token as a bearer header. On success it
     * caches the first entry's id, head image URL, name and gender, and may broadcast the head
     * change. It then rewrites the login-position flags and passes the whole reply to the
     * callback.
     */
    public void fetchProfile(String accessToken, final UserMessageCallBack callback){

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);

        String path = "/api/1/user/profiles?app_id=" + getAppId();

        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;

        GsonRequest<UserMessageData> request = new GsonRequest<UserMessageData>
                (url, UserMessageData.class, headers, new Response.Listener<UserMessageData>() {

            @Override
            public void onResponse(UserMessageData response) {
                handleProfileResponse(response);
            }

            public void handleProfileResponse(UserMessageData response) {
                // Requires at least one entry in data: get(0) is read before the size checks
                // below, so an empty list throws here.
                if (response.result_code.equals("success")) {
                    PreferenceHelper.getInstance(getContext().getApplicationContext())
                            .putString("profile_id", response.data.get(0).profile_id);
                    PreferenceHelper.getInstance(getContext().getApplicationContext())
                            .putString("head_image_url", response.data.get(0).head_image_url);
                    PreferenceHelper.getInstance(getContext().getApplicationContext())
                            .putString("name", response.data.get(0).name);
                    PreferenceHelper.getInstance(getContext().getApplicationContext())
                            .putString("gender", response.data.get(0).gender);

                    if(isUploadingHead()) {
                        broadcastProfileChange("head", response.data.get(0).head_image_url);

                    }
                    // One entry sets nextev_position and leaves the wechat and weibo keys as they
                    // were. More entries reset all three to "error", then mark wechat or weibo
                    // only for entries after index 0. Example: entries [phone, wechat] leave
                    // wechat_position "wechat", weibo_position "error", nextev_position "error".
                    if(response.data.size() == 1){
                        PreferenceHelper.getInstance(getContext().getApplicationContext())
                                .putString("nextev_position", "nextev");
                    }else if(response.data.size() > 1){
                        resetLoginPositions();
                        for(int i = 1; i < response.data.size(); i++){
                            if(response.data.get(i).network.equals("wechat")){
                                PreferenceHelper.getInstance(getContext().getApplicationContext()).
                                        putString("wechat_position", "wechat");
                            }
                            if(response.data.get(i).network.equals("weibo")){
                                PreferenceHelper.getInstance(getContext().getApplicationContext()).
                                        putString("weibo_position", "weibo");
                            }
                        }
                    }

                    callback.getMessageSuccess(response);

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
                Log.d("users",""+error.toString());
                dismissProgress();
                ToastHelper.showVolleyError(getContext(), error);
                callback.getMessageFail("failed");
            }
        });

        requestHelper.getQueue().add(request);


    }

    /**
     * Posts a third-party OAuth result and adds app_id and app_secret into the caller's own params
     * map. When logged in, the stored token goes along as a bearer header.
     */
    public void oauthLogin(Map<String, String> params, final UserMessageCallBack callback){

        String path = "/api/1/account/oauth";
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;

        params.put("app_id", "YOUR_APP_ID");
        params.put("app_secret", "YOUR_APP_SECRET");

        Map<String, String> headers = null;
        // The token is read even when not logged in, but it is only sent when isLoggedIn() is
        // true.
        String token = PreferenceHelper.getInstance(context.getApplicationContext()).getString("token");

        if(isLoggedIn()){

            headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, headers, params, new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject data_string) {
                handleOauthResponse(data_string);

            }

            public void handleOauthResponse(final JSONObject response){

                // A reply without result_code is dropped: no toast, no callback and no progress
                // dismissal.
                if(response.has("result_code")){
                    try {
                        String result_code = response.getString("result_code");

                        if(result_code.equals("success")){
                            if(response.has("data")){
                                JSONObject data = response.getJSONObject("data");
                                // credit is optional; a positive value shows a toast with the
                                // amount earned.
                                if(data.has("credit")){
                                    int credit = data.getInt("credit");
                                    if(credit > 0){
                                        ToastHelper.showToast(getContext(), "绑定成功   +"+ credit + "积分");
                                    }
                                }

                                // Saved so that registerThirdParty can send it back as
                                // third_access_token.
                                if(data.has("third_access_token")){
                                    String third_access_token = data.getString("third_access_token");
                                    PreferenceHelper.getInstance(context.getApplicationContext())
                                            .putString("third_access_token", third_access_token );

                                }

                                // Branch order matters: login_info wins over the logged-in state,
                                // which wins over user_profile. For example, a logged-in user
                                // whose reply carries login_info switches to the new token. If
                                // none of the three cases matches, the callback is not answered.
                                if(data.has("login_info")){
                                    ThirdUserBinderData binderData = new com.google.gson.Gson().fromJson(data.toString(), ThirdUserBinderData.class);
                                    PreferenceHelper.getInstance(context.getApplicationContext())
                                            .putString("token", binderData.login_info.access_token);
                                    fetchProfile(binderData.login_info.access_token, callback);
                                    // fetchProfile only queues a request, so the login response is
                                    // recorded here before the profile reply is handled.
                                    setLoginResponse(binderData.login_info);
                                }else if(isLoggedIn()){
                                    // binding a third party account
                                    String oldToken = PreferenceHelper.getInstance(context.getApplicationContext()).getString("token");
                                    // A login response is rebuilt from the stored token so
                                    // getLoginResponse still reflects the current session; other
                                    // UserLoginResponse fields stay at their defaults.
                                    UserLoginResponse userLoginResponse = new UserLoginResponse();
                                    userLoginResponse.access_token = oldToken;
                                    userLoginResponse.token_type = "Bearer";
                                    setLoginResponse(userLoginResponse);

                                    fetchProfile(oldToken, callback);

                                }else if(data.has("user_profile")) {
                                    // new user of the third party account, need to bind a phone number

                                    JSONObject userProfile = data.getJSONObject("user_profile");
                                    ThirdUserProfileResponse profileResponse = new com.google.gson.Gson().fromJson(userProfile.toString(), ThirdUserProfileResponse.class);
                                    // The ThirdUserProfileResponse passed on holds the profile
                                    // fields that registerThirdParty sends.
                                    callback.getMessageSuccess(profileResponse);
                                }

                            }
                        }else if(result_code.equals("bound_differently")){
                            // bound_differently goes through getMessageSuccess with a message
                            // string, not through getMessageFail, and the progress dialog is not
                            // dismissed.
                            callback.getMessageSuccess("bound to another user already");
                        }else {
                            dismissProgress();
                            if (getContext() == null) {
                                throw new NullPointerException("context is null");
                            }
                            ToastHelper.showServerError(getContext(), result_code);
                            callback.getMessageFail("failed");
                        }

                    } catch (JSONException e) {
                        // A missing or mistyped JSON field ends handling here with only a stack
                        // trace; the callback is not answered.
                        e.printStackTrace();
                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                ToastHelper.showVolleyError(getContext(), error);
                callback.getMessageFail("failed");
            }
        }
        );

        requestHelper.getQueue().add(request);
    }

    public void bindMobile(String newMobile, String verificationCode, String oldAccessToken,
                           String activityName,
                           UserMessageCallBack callback){

    }

    /**
     * Registers a mobile number for a third-party profile, sending the profile fields and the
     * third_access_token saved by oauthLogin. On success it stores the returned token and login
     * response, then answers through fetchProfile, as the other login paths do.
     */
    public void registerThirdParty(final ThirdUserProfileResponse profile, String mobile, String verificationCode,
                                   final UserMessageCallBack callback){

        String path = "/api/1/account/user/register";
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;

        Map<String, String> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_secret", getAppSecret());
        // The country code is fixed to Constants.COUNTRYCODE here; getCountryCode() is not consulted.
        params.put("country_code", Constants.COUNTRYCODE);
        params.put("mobile", mobile);
        params.put("verification_code", verificationCode);
        params.put("profile_id", profile.profile_id);
        params.put("network", profile.network);
        params.put("name", profile.name);
        params.put("gender", profile.gender);
        params.put("head_image_url", profile.head_image_url);

        // Read from preferences, so oauthLogin has to have saved it earlier in the flow for a
        // value to be sent.
        params.put("third_access_token",
                PreferenceHelper.getInstance(context.getApplicationContext()).getString("third_access_token"));

        GsonParamsRequest<UserLoginData> request = new GsonParamsRequest<UserLoginData>
                (Request.Method.POST, url, UserLoginData.class, null, params, new Response.Listener<UserLoginData>(){

            @Override
            public void onResponse(UserLoginData response) {
                handleUserLoginResponse(response);
            }

            public void handleUserLoginResponse(UserLoginData response) {
                if (response.result_code.equals("success")) {
                    // The token is saved before fetchProfile is queued; the profile request uses
                    // the token passed to it directly.
                    PreferenceHelper.getInstance(getContext().getApplicationContext())
                            .putString("token", response.data.access_token );
                    setLoginResponse(response.data);
                    fetchProfile(response.data.access_token, callback);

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

        requestHelper.getQueue().add(request);
    }

    public void prepareVerification(String newMobile, String countryCode){}

    /**
     * The body is empty here; ProfileManager overrides it with the real request.
     */
    public void updateProfile(final String token, String network, String profileId, String name,
                              String gender, String misc,
                              UserMessageCallBack callback){};

    public void updateTransportMode(String transportMode) {
        setTransportMode(transportMode);
    }

    /**
     * Does nothing when no dialog is set or when it is already showing.
     */
    public void showProgress() {
        if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
            getProgressDialog().show();

        }
    }

    public void dismissProgress() {
        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    /**
     * Only "head" and "nickname" produce a broadcast; any other field value is ignored. Receivers
     * read the new value from the head_modify or name_modify extra.
     */
    public void broadcastProfileChange(String field, String msgForChanged){
        if(field.equals("head")){
            Intent intent = new Intent();
            intent.setAction("nextev.broadcast.action.HEAD_MODIFY");
            intent.putExtra("head_modify", msgForChanged);
            getContext().sendBroadcast(intent);
        }

        if(field.equals("nickname")){
            Intent intent = new Intent();
            intent.setAction("nextev.broadcast.action.NAME_MODIFY");
            intent.putExtra("name_modify", msgForChanged);
            getContext().sendBroadcast(intent);
        }

    }

    /**
     * Marks all three login-position keys as "error" so fetchProfile can then set only the
     * networks present in the latest profile list.
     */
    public void resetLoginPositions(){

        PreferenceHelper.getInstance(getContext().getApplicationContext()).putString("wechat_position", "error");
        PreferenceHelper.getInstance(getContext().getApplicationContext()).putString("weibo_position", "error");
        PreferenceHelper.getInstance(getContext().getApplicationContext()).putString("nextev_position", "error");
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RequestHelper getRequestHelper() {
        return requestHelper;
    }

    public void setRequestHelper(RequestHelper requestHelper) {
        this.requestHelper = requestHelper;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public UserMessageCallBack<UserMessageResponse> getCallback() {
        return callback;
    }

    public void setCallback(UserMessageCallBack<UserMessageResponse> callback) {
        this.callback = callback;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public boolean isMobileRegistered() {
        return mobileRegistered;
    }

    public void setMobileRegistered(boolean mobileRegistered) {
        this.mobileRegistered = mobileRegistered;
    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * PhoneLoginManager overrides this getter and its setter with its own field.
     */
    public UserLoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(UserLoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isUploadingHead() {
        return uploadingHead;
    }

    public void setUploadingHead(boolean uploadingHead) {
        this.uploadingHead = uploadingHead;
    }


}
