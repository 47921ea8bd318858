/*
 * View contract that exposes its host Activity and also receives image-load callbacks through
 * ImageLoadCallback.
 */
package cn.com.evsano.common.mvp;

import android.app.Activity;

import cn.com.evsano.common.network.glide.ImageLoadCallback;

public interface ActivityView extends ImageLoadCallback {
    Activity getActivity();

}
