/*
 * Asks the server for update info and sends the answer to the UpdateInfoCallback view. When the
 * data is empty the app is treated as current and only a toast appears; otherwise the info goes to
 * the view.
 */
package cn.com.evsano.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.R;
import cn.com.evsano.app.api.ApiRequests;
import cn.com.evsano.app.network.DialogModelCallback;
import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.common.mvp.BasePresenter;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.model.UpdateInfo;
import cn.com.evsano.ui.callback.UpdateInfoCallback;

import okhttp3.Call;

public class UpdateCheckPresenter extends BasePresenter<UpdateInfoCallback> {
    public UpdateCheckPresenter(@NonNull UpdateInfoCallback view) {
        super(view);
    }

    public void checkUpdate(final StateListener stateListener) {
        Activity activity = getView().getActivity();
        // The view's activity is both the request context and the dialog host, and the TypeToken
        // subclass keeps NextEVModel<UpdateInfo> for parsing.
        ApiRequests.checkUpdate(activity, new DialogModelCallback<UpdateInfo>(activity, stateListener, new com.google.gson.reflect.TypeToken<NextEVModel<UpdateInfo>>() {
        }) {

            @Override
            public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<UpdateInfo> updateInfoModel) {
                UpdateInfo updateInfo = updateInfoModel.data;
                // Null data is read as already being on the latest version, not as an error.
                if (updateInfo == null) {
                    ToastUtils.showToast(context, R.string.the_latest_version);
                } else {
                    UpdateCheckPresenter.this.getView().onUpdateInfo(updateInfo);
                }
            }
        });
    }
}
