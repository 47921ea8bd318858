/*
 * Uploads a local image file as the user's head image in a multipart POST, authorised with a
 * bearer token, and reports the outcome through the callback. The call is enqueued on OkHttp's
 * worker threads, so the callback runs off the calling thread and the method returns before the
 * upload finishes.
 */
package cn.com.evsano.account.util;

import android.content.Context;
import android.util.Log;

import cn.com.evsano.account.model.Constants;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.app.api.HostConfig;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

public class HeadImageUploader {
    public static void uploadHeadImage(Context context, String path, String token, final UserMessageCallBack callback) {
        OkHttpClient client = new OkHttpClient();
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        File file = new File(path);
        // The file goes into a form part named file and is labelled image/png whatever its real
        // format. OkHttp reads the file when the request is written, not here.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(HostConfig.getMsgHost(context.getApplicationContext()) + "/api/1/user/head_image?app_id=" + Constants.LIFESTYLEAPPID)
                .addHeader("Authorization", "Bearer " + token)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("upload", request.toString());
                // Both failure paths report through getMessageSuccess with the string failed, so
                // callers must check the string rather than wait for getMessageFail.
                callback.getMessageSuccess("failed");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d("upload", response.toString());
                // The body is closed to release the connection; only the status code is read after
                // that, so 200 gives success and any other code gives failed.
                response.body().close();
                if (response.code() == 200)
                    callback.getMessageSuccess("success");
                else
                    callback.getMessageSuccess("failed");
            }
        });
    }
}
