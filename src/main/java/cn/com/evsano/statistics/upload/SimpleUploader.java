package cn.com.evsano.statistics.upload;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.evsano.statistics.StatisticsReportService;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks StatisticsReportService to upload the single batch whose id is passed, with the account
 * map; a null or empty id starts nothing.
 */
public class SimpleUploader implements UploadCallback {

    @Override
    public void onReport(@NonNull Context context, String reportId, @Nullable HashMap<String, String> accountInfo) {
        if (!StringUtils.isEmpty(reportId)) {
            Intent intent = new Intent(context, StatisticsReportService.class);
            intent.setAction("cn.com.evsano.upload.simple");
            intent.putExtra("param_upload_id", reportId);
            intent.putExtra("param_upload_user_map", accountInfo);
            context.startService(intent);
        }

    }
}
