// Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Weibo SDK 3.x.
package com.sina.weibo.sdk.exception;

/**
 * An authorisation error, passed to WeiboAuthListener.onWeiboException.
 */
public class WeiboException extends RuntimeException {
}
