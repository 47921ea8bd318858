// Stand-in for the Umeng share SDK's WXCallbackActivity: the base of the app's WeChat entry
// activity. Here a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
