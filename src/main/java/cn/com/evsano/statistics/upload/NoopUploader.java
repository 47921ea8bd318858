/*
 * Satisfies UploadCallback without acting, so executeReport stores the batch but starts no upload
 * for it.
 */
package cn.com.evsano.statistics.upload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public class NoopUploader implements UploadCallback {
    @Override
    public void onReport(@NonNull Context context, String reportId, @Nullable HashMap<String, String> accountInfo) {
    }
}
