package cn.com.evsano.ui.callback;

import android.support.annotation.z;

import cn.com.evsano.common.mvp.ActivityView;
import cn.com.evsano.model.ProfileModel;

/**
 * View contract for a profile screen: it receives the loaded ProfileModel and is told when the
 * loading state changes.
 */
public interface ProfileCallback extends ActivityView {
    void onProfileLoaded(@z ProfileModel profileModel);

    void onLoadingChanged(@z boolean isRefreshing);
}
