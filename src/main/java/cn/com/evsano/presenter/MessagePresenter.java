/*
 * Loads the user's messages page by page into one list that the view displays. loadFirstPage
 * replaces the list and resets the offset, and loadNextPage appends the page after the current
 * offset. Both read the phone number and token from the stored auth and request through
 * ApiRequests.listMessages. They then tell the view through PageCallback whether more pages may
 * follow, or that the list is empty. The offsets assume loadFirstPage ran first: a loadNextPage
 * before it asks for rows from offset 20.
 */
package cn.com.evsano.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.app.api.ApiRequests;
import cn.com.evsano.app.network.ModelCallback;
import cn.com.evsano.app.network.ProgressModelCallback;
import cn.com.evsano.common.mvp.BasePresenter;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.util.CollectionUtils;
import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.ui.callback.PageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

public class MessagePresenter extends BasePresenter<PageCallback> {

    /**
     * Rows from every loaded page, in order; getMessageList returns this live list, so callers see
     * later clears and appends.
     */
    private ArrayList<HashMap<String, String>> messageList = new ArrayList<>();

    /**
     * Offset of the last page loaded; the next page is requested at pageOffset + pageSize.
     */
    private int pageOffset = 0;

    /**
     * Called only from the response callbacks. The first page sets 0, and each non-empty next page
     * sets the old value plus 20.
     */
    public synchronized void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public MessagePresenter(@NonNull PageCallback view) {
        super(view);
    }

    public ArrayList<HashMap<String, String>> getMessageList() {
        return messageList;
    }

    public void loadFirstPage() {
        // Both loaders use 20, and the offset arithmetic only works while the two values match.
        final int pageSize = 20;
        // The activity is read when the request starts. The callbacks reach the view again through
        // getView when the reply arrives.
        Activity activity = getView().getActivity();
        HashMap<String, String> auth = PrefsProvider.getPrefs().getMessage(activity);
        // The phone number is country_code followed by mobile; both values are null when no auth
        // is saved.
        String phoneNum = CollectionUtils.isNotEmpty(auth) ? auth.get("country_code") + auth.get("mobile") : null;
        String token = CollectionUtils.isNotEmpty(auth) ? auth.get("access_token") : null;
        // The first page uses ProgressModelCallback, which also receives the view. loadNextPage
        // uses a plain ModelCallback without it.
        Callback callback = new ProgressModelCallback<List<HashMap<String, String>>>(activity,
                getView(), new com.google.gson.reflect.TypeToken<NextEVModel<List<HashMap<String, String>>>>() {
        }) {

            @Override
            public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<List<HashMap<String, String>>> listNextEVModel) {
                // This local list shadows the field, so the field is reached through
                // MessagePresenter.this.
                List<HashMap<String, String>> messageList = listNextEVModel.data;

                // The list is cleared before the data is checked, so an empty first page leaves it
                // empty.
                MessagePresenter.this.messageList.clear();
                if (CollectionUtils.isNotEmpty(messageList)) {
                    // Reset only on a reply with rows, so a failed first load leaves the offset
                    // where it was.
                    setPageOffset(0);
                    MessagePresenter.this.messageList.addAll(messageList);
                    // A full page suggests more rows may exist: 20 rows turns more loading on, 7
                    // turns it off.
                    MessagePresenter.this.getView().onRefreshingChanged(messageList.size() >= pageSize);
                } else {
                    // An empty first page shows the empty view instead of updating the refresh
                    // state.
                    MessagePresenter.this.getView().showEmptyView();
                }
            }
        };
        // Always offset 0, whatever pageOffset currently holds.
        requestMessages(activity, phoneNum, token, 0, pageSize, callback);
    }

    public void loadNextPage() {
        final int pageSize = 20;
        Activity activity = getView().getActivity();
        HashMap<String, String> auth = PrefsProvider.getPrefs().getMessage(activity);
        // Same auth reading as loadFirstPage: with no stored auth, both values are null.
        String phoneNum = CollectionUtils.isNotEmpty(auth) ? auth.get("country_code") + auth.get("mobile") : null;
        String token = CollectionUtils.isNotEmpty(auth) ? auth.get("access_token") : null;
        Callback callback = new ModelCallback<List<HashMap<String, String>>>(activity, new com.google.gson.reflect.TypeToken<NextEVModel<List<HashMap<String, String>>>>() {
        }) {

            @Override
            public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<List<HashMap<String, String>>> listNextEVModel) {
                List<HashMap<String, String>> messageList = listNextEVModel.data;
                if (CollectionUtils.isNotEmpty(messageList)) {
                    // The offset moves only on a non-empty page: the first page is at 0, the
                    // second is requested at 20 and sets pageOffset to 20, and the next request
                    // uses 40.
                    setPageOffset(pageOffset + pageSize);
                    MessagePresenter.this.messageList.addAll(messageList);

                    // Example: a page of 20 rows keeps loading on, while a page of 13 turns it
                    // off.
                    MessagePresenter.this.getView().onRefreshingChanged(messageList.size() >= pageSize);
                } else {
                    // An empty page stops further loading and leaves the offset unchanged, so a
                    // retry asks for the same page.
                    MessagePresenter.this.getView().onRefreshingChanged(false);
                }
            }
        };
        // pageOffset is read here when the request starts and read again in the callback. There it
        // is advanced by pageSize rather than set to the offset that was requested.
        requestMessages(activity, phoneNum, token, pageOffset + pageSize, pageSize, callback);
    }

    private void requestMessages(@NonNull Context context, String phoneNum, String accessToken, int offset, int pageSize, @NonNull Callback callback) {
        ApiRequests.listMessages(context, phoneNum, accessToken, offset, pageSize, callback);
    }
}
