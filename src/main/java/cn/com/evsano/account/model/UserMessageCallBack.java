/*
 * Typed success and failure callback, plus a check whether the page is still running.
 */
package cn.com.evsano.account.model;

public interface UserMessageCallBack<T> {
    void getMessageSuccess(T response);

    void getMessageFail(String errorCode);

    // 判断页面是否alive
    boolean activityRunning();
}
