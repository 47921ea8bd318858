package cn.com.evsano.wxapi;

// Activity base from the Umeng social SDK, without additional behaviour.
public class WXEntryActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity {
}
