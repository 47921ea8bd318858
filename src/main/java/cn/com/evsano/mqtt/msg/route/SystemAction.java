/*
 * Opens the web page screen for a system business message. It forwards the url entry from params
 * when that entry is present.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.app.h5.H5CommonActivity;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SystemAction extends BaseMessageAction {
    public SystemAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, H5CommonActivity.class);
        String url = params.get("url");
        // If the url is null or empty, the screen is still launched, just with no H5_url extra.
        if (StringUtils.isNotEmpty(url)) {
            intent.putExtra("H5_url", url);
        }
        launchActivity(H5CommonActivity.class, intent);
    }
}
