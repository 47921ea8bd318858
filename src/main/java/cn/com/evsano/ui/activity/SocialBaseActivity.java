package cn.com.evsano.ui.activity;

// Activity base from the Umeng social SDK, without additional behaviour.
public class SocialBaseActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity {
}
