/*
 * Callback contract with one no-argument success notice and one failure notice; no result data is
 * passed.
 */
package cn.com.evsano.common.callback;

public interface DataListener {
    void onSuccess();

    void onFailure();
}
