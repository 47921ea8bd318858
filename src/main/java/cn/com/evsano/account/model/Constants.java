/*
 * Holds app-wide string constants: id and secret pairs for three apps on the messaging API, the
 * China country code, the verification type name, and keys for WeChat and Weibo login. The
 * lifestyle id is the one HeadImageUploader sends as the app_id query parameter, not APPID.
 */
package cn.com.evsano.account.model;

/**
 * Constants class
 */
public class Constants {
    // app_id and app secret of msg
    public static final String APPID = "10000";
    public static final String APPSECRET = "YOUR_APP_SECRET";

    public static final String LIFESTYLEAPPID = "10001";
    public static final String LIFESTYLEAPPSECRET = "YOUR_LIFESTYLE_APP_SECRET";

    public static final String XIAOGEAPPID = "10003";
    public static final String XIAOGEAPPSECRET = "YOUR_XIAOGE_APP_SECRET";
    // 中国国家代码
    public static final String COUNTRYCODE = "86";

    // 验证方式
    public static final String AUTHENTICATIONTYPE = "mobile_verification_code";

    //weixin app id
    public static final String WECHATAPPID = "YOUR_WECHAT_APP_ID";

    //weibo app_key
    public static final String WEIBOAPPKEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBOAPPSECRET = "YOUR_WEIBO_APP_SECRET";
    public static final String WEIBOREDIRECTURL = "http://sns.whalecloud.com/sina2/callback";
    public static final String WEIBOSCOPE = "";
}
