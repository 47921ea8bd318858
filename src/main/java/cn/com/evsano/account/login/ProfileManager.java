/*
 * Lazily created singleton that updates the user's profile and head image, then refreshes the
 * cached profile. initialize must have set the context, credentials and request queue, and the
 * caller sets the scope, plus headImagePath when the scope is ALL. On success updateProfile
 * broadcasts the new nickname and shows a toast for any credit earned. It then either uploads the
 * head image and refetches (ALL) or only refetches (MESSAGE); the inherited fetchProfile answers
 * the callback.
 */
package cn.com.evsano.account.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.evsano.account.model.UpdateProfileResponse;
import cn.com.evsano.account.model.UserMessageCallBack;

import cn.com.evsano.account.network.GsonParamsRequest;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.account.util.HeadImageUploader;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.app.api.HostConfig;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager extends AccountManager {

    public enum UpdateScope{MESSAGE, HEAD, ALL}

    private static ProfileManager instance = null;
    private UpdateScope scope;
    private String headImagePath;


    public ProfileManager(){

    }

    public static ProfileManager getInstance() {
        if (instance == null) {
            synchronized (ProfileManager.class) {
                if (instance == null) {
                    instance = new ProfileManager();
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
        // Clears the flag that makes fetchProfile broadcast head changes; uploadHeadImage sets it
        // again after an upload reply.
        setUploadingHead(false);

    }

    @Override
    public void updateProfile(final String token, String network, String profileId, final String name,
                              String gender, String misc,
                              final UserMessageCallBack callback){

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        params.put("network", network);
        params.put("profile_id", profileId);
        params.put("name", name);
        params.put("gender", gender);
        params.put("misc", misc);
        params.put("app_secret", getAppSecret());
        params.put("app_id", getAppId());

        headers.put("Authorization", "Bearer " + token);

        String path = "/api/1/user/profile?app_id=" + getAppId();
        String url = HostConfig.getMsgHost(getContext().getApplicationContext()) + path;

        GsonParamsRequest<UpdateProfileResponse> request = new GsonParamsRequest<UpdateProfileResponse>
                (Request.Method.POST, url, UpdateProfileResponse.class, headers, params, new Response.Listener<UpdateProfileResponse>(){

                    @Override
                    public void onResponse(UpdateProfileResponse response) {
                        handleUpdateProfileResponse(response);
                    }

                    public void handleUpdateProfileResponse(UpdateProfileResponse response) {
                        if (response.result_code.equals("success")) {
                            // The nickname broadcast goes out on every success, whether or not the
                            // name changed.
                            broadcastProfileChange("nickname", name);

                            if(response.data.credit > 0){
                                ToastHelper.showToast(getContext(), "完善信息   +"+ response.data.credit + "积分");
                            }
                            // With scope HEAD or null, neither branch runs, so after a success the
                            // callback is not answered.
                            if(getScope() == UpdateScope.ALL){
                                uploadHeadImage(getHeadImagePath(), callback);
                            }else if(getScope() == UpdateScope.MESSAGE){
                                fetchProfile(token, callback);
                            }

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
     * The file is decoded only to check that it is a readable image. A missing or undecodable file
     * skips the upload and just refetches the profile with the stored token.
     */
    public void uploadHeadImage(String filePath, final UserMessageCallBack callback){


        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        final String token = PreferenceHelper.getInstance(getContext().getApplicationContext()).getString("token");

        if(bitmap == null){
            fetchProfile(token, callback);
        }else{
            // This uploader callback reacts only to a String passed to getMessageSuccess; its
            // getMessageFail does nothing and activityRunning reports false.
            HeadImageUploader.uploadHeadImage(getContext(), filePath, token, new UserMessageCallBack() {
                @Override
                public void getMessageSuccess(Object object) {
                    if(object instanceof String){
                        String msg = (String)object;
                        // The profile is refetched even when the upload reports "failed", so the
                        // caller may get getMessageFail now and the profile result later.
                        // setUploadingHead(true) runs in both cases, so that fetch broadcasts the
                        // head URL.
                        fetchProfile(token, callback);
                        setUploadingHead(true);
                        if(msg.equals("failed")){
                            cn.com.evsano.common.util.ToastUtils.showToast(getContext(), "上传头像失败");
                            callback.getMessageFail("failed");
                        }

                    }
                }

                @Override
                public void getMessageFail(String msg) {

                }

                @Override
                public boolean activityRunning() {
                    return false;
                }
            });
        }




    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    public UpdateScope getScope() {
        return scope;
    }

    public void setScope(UpdateScope scope) {
        this.scope = scope;
    }
}
