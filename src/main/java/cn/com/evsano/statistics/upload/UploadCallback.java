/*
 * Receives a stored batch's id and the account map once executeReport's transaction commits.
 */
package cn.com.evsano.statistics.upload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public interface UploadCallback {

    void onReport(@NonNull Context context, String reportId, @Nullable HashMap<String, String> accountInfo);

}
