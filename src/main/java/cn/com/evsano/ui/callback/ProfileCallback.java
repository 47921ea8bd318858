/*
 * View contract for a profile screen, handed the loaded ProfileModel and told when loading starts
 * or stops.
 */
package cn.com.evsano.ui.callback;

import android.support.annotation.NonNull;

import cn.com.evsano.common.mvp.ActivityView;
import cn.com.evsano.model.ProfileModel;

public interface ProfileCallback extends ActivityView {
    void onProfileLoaded(@NonNull ProfileModel profileModel);

    void onLoadingChanged(@NonNull boolean isRefreshing);
}
