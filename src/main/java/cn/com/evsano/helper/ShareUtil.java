/*
 * Shows a share popup and, when the user taps WeChat moments, WeChat friend or Weibo, builds a URL
 * tagged with source and user id and starts a Umeng ShareAction. Results come back through the
 * Umeng listener or through onResp. Both paths either forward the channel to a caller's
 * ShareCallback or fall back to toasts plus a share-statistics report. The singleton keeps
 * channel, user id, callback and pending-report state in mutable fields, so each dialog call
 * overwrites what the next result handler reads.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.statistics.StatisticsManager;
import cn.com.evsano.widgets.SharePopupWindow;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import java.util.Map;

public class ShareUtil {

  /**
   * Initialized from the application context when the object is built, and used for string
   * resources and share images.
   */
  private Context context = NextEVApp.appContext;
  private String shareUrl = "";
  private String userId = "";
  /**
   * Non-null marks a statistics report as pending for the share that showShareDialog opened; both
   * result paths clear it after reporting, so a share is reported at most once.
   */
  private HostActivity shareContent;
  private SharePopupWindow shareDialog;
  public static final String TAG = "ShareUtil";
  /**
   * Set in the popup click handler just before sharing and read later by every result handler.
   */
  private String shareChannel;
  private String shareRef;
  /**
   * Created eagerly when the class loads, which also reads NextEVApp.appContext at that moment.
   */
  private static ShareUtil instance = new ShareUtil();

  public ShareUtil() {
  }

  public static ShareUtil getInstance() {
    return instance;
  }

  /**
   * Receives the channel string of the share that finished, replacing the default toasts and
   * reporting.
   */
  public interface ShareCallback{
    void onShareSuccess(String channel);
    void onShareCancel(String channel);
    void onShareFailure(String channel);
  }

  /**
   * When non-null, every result path calls it instead of showing toasts or reporting statistics.
   */
  private ShareCallback callback;
  /**
   * Umeng result listener attached to each ShareAction; each method branches on whether a callback
   * is set.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
      if (callback != null){
        callback.onShareSuccess(shareChannel);
      } else {
        Logger.log("plat", "platform" + platform);
        Logger.showToast(NextEVApp.appContext, context.getString(R.string.share_success_just));
        if (shareContent != null) {
          // Reports the channel, the popup position and the stored prefs message, then clears
          // shareContent so a later onResp for the same share does not report again.
          StatisticsManager.getInstance().getReporter().reportShareContent(NextEVApp.appContext, io.realm.Realm.getDefaultInstance(), shareChannel, shareRef,
              PrefsProvider.getPrefs().getMessage(NextEVApp.appContext));
          shareContent = null;
          Logger.log(TAG, "");
        }
      }
    }

    @Override
    public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable throwable) {
      if (callback != null){
        callback.onShareFailure(shareChannel);
      } else {
        Logger.log(TAG, "");
        Logger.showToast(NextEVApp.appContext, context.getString(R.string.share_failure));
        if (throwable != null) {
          com.umeng.socialize.utils.Log.e("throw", "throw:" + throwable.getMessage());
        }
      }

    }

    @Override
    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
      if (callback != null){
        callback.onShareCancel(shareChannel);
      } else {
        Logger.log(TAG, "");
        Logger.showToast(NextEVApp.appContext, context.getString(R.string.share_cancel));
      }
    }
  };

  // Handles the WeChat SDK response to a share request.
  public void onResp(BaseResp resp) {
    String msg = null;
    // Maps WeChat codes: denied to failure, cancel to cancel, OK to success, and any other code to
    // failure (with the share_back toast when no callback is set).
    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        if (callback != null){
          callback.onShareFailure(shareChannel);
        } else {
          msg = context.getString(R.string.share_failure);
          Logger.log("", "onResp: 拒绝");
        }
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        if (callback != null){
          callback.onShareCancel(shareChannel);
        } else {
          msg = context.getString(R.string.share_cancel);
          Logger.log("", "onResp: 取消");
        }
        break;
      case BaseResp.ErrCode.ERR_OK:
        if (callback != null){
          callback.onShareSuccess(shareChannel);
        } else {
          msg = context.getString(R.string.share_success_just);
          if (shareContent != null) {
            StatisticsManager.getInstance().getReporter()
                .reportShareContent(NextEVApp.appContext, io.realm.Realm.getDefaultInstance(), shareChannel, shareRef,
                    PrefsProvider.getPrefs().getMessage(NextEVApp.appContext));
            shareContent = null;
            Logger.log(TAG, "");
          }
          Logger.log("", "onResp: 成功");
        }
        break;
      default:
        if (callback != null){
          callback.onShareFailure(shareChannel);
        } else {
          msg = context.getString(R.string.share_back);
          Logger.log("", "onResp: 返回");
        }
        break;
    }
    // msg is assigned in every branch that runs without a callback, so the toast always has text
    // here.
    if (callback == null){
      Logger.showToast(NextEVApp.appContext, msg);
    }
  }

  public void showShareDialog(final HostActivity hostActivity, final String title, final String content,
      final String imageUrl, final String url, View view, String sharePos) {
    // Records the pending report and its position for the result handlers, and clears any callback
    // left by showShareDialogWithCallback so results fall back to toasts.
    shareContent = hostActivity;
    shareRef = sharePos;
    callback = null;
    Map<String, String> userInfo = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
    // A null prefs map gives an empty id; a map without "profile_id" gives null, which
    // TextUtils.isEmpty also treats as empty.
    userId = userInfo != null ? userInfo.get("profile_id") : "";
    shareDialog = new SharePopupWindow(hostActivity, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Dismisses the popup before starting the share so it does not stay over the share screen.
        if (shareDialog != null){
          shareDialog.dismiss();
        }
        Logger.log(TAG, "" + imageUrl);
        switch (v.getId()) {
          case R.id.layout_wechat_circle:
            shareChannel = "wechatcircle";
            if (!TextUtils.isEmpty(userId)) {
              // With url "P" and user id "42" this yields "P?source=wechatcircle&user_id=42";
              // without an id only the source parameter is appended.
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            // Results of this share arrive in shareListener, which reads the shareChannel just
            // set.
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle(title)
                .withText(content)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();
            break;
          case R.id.layout_wechat:
            shareChannel = "wechatfriend";
            if (!TextUtils.isEmpty(userId)) {
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)
                .withTitle(title)
                .withText(content)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();
            break;
          case R.id.layout_sina:
            shareChannel = "weibo";
            if (!TextUtils.isEmpty(userId)) {
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            // Weibo receives the title as both title and text; content is not passed on this
            // channel.
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                .withTitle(title)
                .withText(title)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();

            break;
          default:
            break;
        }
      }
    });
    shareDialog.fadeTo(0.8f);
    shareDialog.bindDismissListener();
    // Shows the popup anchored to the bottom centre of the window that holds the given view.
    shareDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  public void showShareDialogWithCallback(final HostActivity hostActivity, final String title, final String content,
      final String imageUrl, final String url, View view, ShareCallback pCallback) {
    // Unlike showShareDialog, this leaves shareContent and shareRef as they were, and sets the
    // callback that takes over all result handling.
    this.callback = pCallback;
    Map<String, String> userInfo = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
    userId = userInfo != null ? userInfo.get("profile_id") : "";
    // Builds the same three-channel popup as showShareDialog; only the result routing differs,
    // through the callback set above.
    shareDialog = new SharePopupWindow(hostActivity, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (shareDialog != null){
          shareDialog.dismiss();
        }
        Logger.log(TAG, "" + imageUrl);
        switch (v.getId()) {
          case R.id.layout_wechat_circle:
            shareChannel = "wechatcircle";
            if (!TextUtils.isEmpty(userId)) {
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle(title)
                .withText(content)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();
            break;
          case R.id.layout_wechat:
            shareChannel = "wechatfriend";
            if (!TextUtils.isEmpty(userId)) {
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)
                .withTitle(title)
                .withText(content)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();
            break;
          case R.id.layout_sina:
            shareChannel = "weibo";
            if (!TextUtils.isEmpty(userId)) {
              shareUrl = url + "?source=" + shareChannel + "&user_id=" + userId;
            } else {
              shareUrl = url + "?source=" + shareChannel;
            }
            new ShareAction(hostActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                .withTitle(title)
                .withText(title)
                .withMedia(new com.umeng.socialize.media.UMImage(context, imageUrl))
                .withTargetUrl(shareUrl)
                .setCallback(shareListener)
                .share();

            break;
          default:
            break;
        }
      }
    });
    shareDialog.fadeTo(0.8f);
    shareDialog.bindDismissListener();
    shareDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }
}
