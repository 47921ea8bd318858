/*
 * Takes the "params" string forwarded by the QR scanner, splits it into key=value pairs and posts
 * them as a check-in for the event named by event_id. onCreate does the parsing and starts the
 * request. submitCheckIn builds the URL from the message host, the event path and the encoded
 * event id. Each server result_code is mapped to a message in resultText, except auth_failed,
 * which starts login instead.
 */
package cn.com.evsano.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.BaseResponse;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class EventCheckInResultActivity extends HostActivity {

    private static final String TAG = "EventCheckInResultActivity";
    private String eventId;
    TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_check_in_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        resultText = (TextView) findViewById(R.id.txt_check_in_result);

    	// No request is sent when the activity is started without extras.
    	Bundle bundle = getIntent().getExtras();
         if (bundle != null) {
        	 String params = bundle.getString("params");
        	 Map<String, String> mapRequest = new HashMap<>();

             // 解析 key=value 形式的签到参数
             String[] argPairs = params.split("\\&");
             if (argPairs.length > 0) {
                 for (int i = 0; i < argPairs.length; i++) {
                     String[] pair = argPairs[i].split("=");
                     if (pair.length < 2) {
                         continue;
                     }
					if (pair[0].equals("event_id")) {
						eventId = pair[1];
					}
                   mapRequest.put(pair[0], pair[1]);
                 }
                 submitCheckIn(mapRequest);
             }
         }
    }

    private void submitCheckIn(Map<String, String> param) {
        StringBuilder url = new StringBuilder();
        url.append(HostConfig.getMsgHost(getApplicationContext())).append(ApiConfig.EVENT_PATH)
                .append(encodePathSegment(eventId)+"/checkin").append("?app_id=10001");
        Log.e(TAG, "签到url == " + url.toString());
        Log.e(TAG, "签到params == " + param.toString());
        // Posts the parsed pairs as request parameters. Both listeners update resultText when the
        // request completes.
        RequestManager.getInstance(this).executePost(url.toString(), null, param, BaseResponse.class,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        Log.e(TAG, "response=" + response.result_code);
                        if (response.result_code.equals("success")) {
                        	// A success with a nonzero credit also shows a toast with the credit
                        	// amount. A credit of 0 sets only the success text.
                        	if (response.data.credit != 0) {
                               ToastUtils.showToast(EventCheckInResultActivity.this, 
                            		   String.format(getResources().getString(R.string.event_checkin_in_success), String.valueOf(response.data.credit)), 
                            		   Toast.LENGTH_SHORT);
                        	}
                            resultText.setText(getResources().getString(R.string.event_checkin_success));
                        } else if (response.result_code.equals("auth_failed")) {
                        	// An auth failure leaves resultText unchanged and opens the login
                        	// flow.
                        	LoginHelper.startLogin((Context) EventCheckInResultActivity.this);
                        } else if (response.result_code.equals("no_registration")) {
                        	resultText.setText(getResources().getString(R.string.event_checkin_no_registration));
                        } else if (response.result_code.equals("already_checked_in")) {
                            resultText.setText(getResources().getString(R.string.event_already_checked_in));
                        } else if (response.result_code.equals("resource_not_found")) {
                            resultText.setText(getResources().getString(R.string.event_checkin_resource_not_found));
                        } else if (response.result_code.equals("invalid_token")) {
                            resultText.setText(getResources().getString(R.string.event_checkin_invalid_token));
                        } else {
                            resultText.setText(getResources().getString(R.string.event_checkin_fail));                             
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the message from ErrorMessages as a
                        // toast, plus the generic failure text.
                        String errorMessage = ErrorMessages.getErrorMessage(error, EventCheckInResultActivity.this);
                        ToastUtils.showToast(EventCheckInResultActivity.this, errorMessage, Toast.LENGTH_SHORT);
                        resultText.setText(getResources().getString(R.string.event_checkin_fail));
                    }
                });
    }

    private static String encodePathSegment(String segment) {
        // Uri.encode percent-encodes characters such as '/' and '?', so the id cannot change the
        // path. A bare "." or "..", which Uri.encode leaves unchanged, becomes "%2E" or "%2E%2E"
        // so that it is not read as a dot segment.
        String encoded = Uri.encode(segment);
        if (".".equals(encoded) || "..".equals(encoded)) {
            return encoded.replace(".", "%2E");
        }
        return encoded;
    }


    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
