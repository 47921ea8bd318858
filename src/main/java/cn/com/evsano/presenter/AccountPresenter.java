/*
 * Reads the stored auth tokens, fetches the credit profile and performs the daily check-in for the
 * account screen. Both requests need a non-empty access_token and token_type from the stored map.
 * Without them a profile load does nothing, while a check-in opens login. Results come back
 * through the ProfileCallback view, whose activity serves as the request context. A successful
 * check-in chains a second profile fetch with no dialog, so the credits shown are refreshed.
 */
package cn.com.evsano.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.evsano.R;
import cn.com.evsano.app.api.ApiRequests;
import cn.com.evsano.app.network.DialogModelCallback;
import cn.com.evsano.app.network.ModelCallback;
import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.common.mvp.BasePresenter;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.CheckInModel;
import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.model.ProfileModel;
import cn.com.evsano.ui.callback.ProfileCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class AccountPresenter extends BasePresenter<ProfileCallback> {

    public AccountPresenter(@NonNull ProfileCallback view) {
        super(view);
    }

    /**
     * The map may be null, so callers check the map and both token entries before using it.
     */
    @Nullable
    public HashMap<String, String> getAuthParams(@NonNull Context context) {
        return PrefsProvider.getPrefs().getMessage(context);
    }

    public void loadProfile(@NonNull final StateListener stateListener) {
        Activity activity = getView().getActivity();
        final HashMap<String, String> auth = getAuthParams(activity);
        if (auth != null && !StringUtils.isEmpty(auth.get("access_token"))
                && !StringUtils.isEmpty(auth.get("token_type"))) {
            // The anonymous TypeToken subclass keeps the full NextEVModel<ProfileModel> generic
            // type so the response can be parsed into it; DialogModelCallback also takes the state
            // listener.
            ApiRequests.getCreditProfile(activity, auth.get("token_type"), auth.get("access_token"), new DialogModelCallback<ProfileModel>(activity, stateListener, new com.google.gson.reflect.TypeToken<NextEVModel<ProfileModel>>() {
            }) {

                @Override
                public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<ProfileModel> profileModel) {
                    ProfileModel profile = profileModel.data;
                    // A successful response that carries no data is ignored and not passed to the
                    // view.
                    if (profile != null) {
                        AccountPresenter.this.getView().onProfileLoaded(profile);
                    }
                }
            });
        }
    }

    public void checkIn(@NonNull final StateListener stateListener) {
        final Activity activity = getView().getActivity();
        final HashMap<String, String> auth = getAuthParams(activity);
        // If the map is missing or either token is empty, the user is sent to login instead of
        // calling the API.
        if (auth == null || StringUtils.isEmpty(auth.get("access_token"))
                || StringUtils.isEmpty(auth.get("token_type"))) {
            LoginHelper.startLogin(activity);
        } else {
            ApiRequests.dailyCheckin(activity, auth.get("token_type"), auth.get("access_token"), new DialogModelCallback<CheckInModel>(activity, stateListener, new com.google.gson.reflect.TypeToken<NextEVModel<CheckInModel>>() {
            }) {

                // Maps the server's result code to a toast: credit_limit_reached shows the message
                // that today's check-in was already done, and every other code shows the generic
                // failure.
                @Override
                public void showError(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<CheckInModel> checkInModelNextEVModel) {
                    switch (checkInModelNextEVModel.result_code) {
                        case "credit_limit_reached":
                            ToastUtils.showToast(context, context.getString(R.string.today_check_in));
                            break;
                        default:
                            ToastUtils.showToast(context, context.getString(R.string.check_in_fail));
                            break;
                    }
                }

                @Override
                public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<CheckInModel> checkInModelNextEVModel) {
                    CheckInModel checkInModel = checkInModelNextEVModel.data;
                    if (checkInModel != null) {
                        // auth is final so this nested callback can reuse the same tokens; the
                        // refetch uses a plain ModelCallback, so no dialog or state listener is
                        // tied to it.
                        ApiRequests.getCreditProfile(context, auth.get("token_type"), auth.get("access_token"), new ModelCallback<ProfileModel>(context, new com.google.gson.reflect.TypeToken<NextEVModel<ProfileModel>>() {
                        }) {

                            @Override
                            public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<ProfileModel> profileModel) {

                                ProfileModel profile = profileModel.data;
                                if (profile != null) {
                                    AccountPresenter.this.getView().onProfileLoaded(profile);
                                }
                            }
                        });

                        // The profile request is asynchronous, so this call and the toast run
                        // before the refreshed profile arrives.
                        AccountPresenter.this.getView().onLoadingChanged(true);
                        // credit is turned into a string and placed into the check_in_success
                        // format, so a credit of 5 appears as "5" in the message.
                        ToastUtils.showToast(context, String.format(context.getString(R.string.check_in_success),
                                String.valueOf(checkInModel.credit)));
                    }
                }
            });
        }
    }
}
