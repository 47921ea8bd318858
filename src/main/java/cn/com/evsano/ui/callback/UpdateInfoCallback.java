/*
 * Activity view contract whose single method receives a non-null UpdateInfo.
 */
package cn.com.evsano.ui.callback;

import android.support.annotation.NonNull;

import cn.com.evsano.common.mvp.ActivityView;
import cn.com.evsano.model.UpdateInfo;

public interface UpdateInfoCallback extends ActivityView {
    void onUpdateInfo(@NonNull UpdateInfo updateInfo);
}
