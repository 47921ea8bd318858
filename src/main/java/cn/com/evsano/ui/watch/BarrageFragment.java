/*
 * Shows live-chat messages in a ListView placed in BaseLoadFragment's loading-pager frame, with no
 * loading step of its own. Callers add messages one at a time or in bulk, or clear them. Each
 * change refreshes the adapter, and the add methods scroll to the newest row. Touching the list
 * hides the host WatchActivity's soft keyboard, and if its message input holds only blank text, it
 * empties the input and removes its focus.
 */
package cn.com.evsano.ui.watch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.evsano.R;
import cn.com.evsano.adapter.ChatAdapter;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.loading.LoadingPager;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.LoadPagerUrl;
import cn.com.evsano.ui.activity.WatchActivity;

import com.vhall.business.ChatServer;

import java.util.ArrayList;
import java.util.List;

public class BarrageFragment extends BaseLoadFragment implements View.OnClickListener {

    /**
     * Backing list shared with barrageAdapter. Changes appear only after notifyDataSetChanged.
     */
    List<ChatServer.ChatInfo> barrageList=new ArrayList<>();
    /**
     * Field initializer, so getContext() is called while the fragment is being constructed, before any
     * lifecycle callback.
     */
    ChatAdapter barrageAdapter=new ChatAdapter(barrageList,getContext());
    private ListView listView;
    private static final String LOG_TAG = "WatchBarrageFragment";
    public EditText inputEditText;
    private WatchActivity activity;

    @Override
    public View createContentView() {
        // The cast fails with ClassCastException unless getActivity() gives a WatchActivity.
        activity= (WatchActivity) getActivity();

        View view= LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_watchbarrage,null
                );

        initListView(view);

        return view;
    }

    @Override
    public LoadPagerUrl getLoadPagerUrl() {
        return null;
    }

    @Override
    public LoadingPager.LoadMode getLoadState() {
        // Returns NOLOAD instead of the base class's NORMAL. There is no URL and no parsed data,
        // because messages come in through addBarrage and addBarrages.
        return LoadingPager.LoadMode.NOLOAD;
    }

    @Override
    public Object handleData(Object result) {
        return null;
    }



    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_chat);
        listView.setDivider(null);
        listView.setAdapter(barrageAdapter);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    // activity is null after onDestroy, and messageInput may be unset, so both are
                    // checked before use.
                    if(activity!=null && activity.messageInput!=null){
                        inputEditText=activity.messageInput;

                        InputMethodManager inputMethodManager=
                                (InputMethodManager) NextEVApp.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(),0);
                        // Only whitespace input is reset, so real draft text stays in the field.
                        if(TextUtils.isEmpty(inputEditText.getText().toString().trim())){
                            inputEditText.setText("");
                            inputEditText.clearFocus();
                        }

                    }

                // Returning false leaves the touch unconsumed, so the list still scrolls.
                return false;
            }
        });

    }

    /**
     * listView is set only in createContentView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void addBarrage(ChatServer.ChatInfo chatInfo) {

        Logger.log(LOG_TAG, "notifyDataChanged: 弹幕添加到adapter");
        this.barrageList.add(chatInfo);
        this.barrageAdapter.notifyDataSetChanged();
        // With 5 messages this selects index 4, the newest.
        this.listView.setSelection(barrageList.size()-1);

        Logger.log(LOG_TAG, "弹幕yl notifyDataChanged: 滑到底" + barrageList.size());

    }

    public void addBarrages(List<ChatServer.ChatInfo> chatInfos) {

        barrageList.addAll(chatInfos);
        this.barrageAdapter.notifyDataSetChanged();
        this.listView.setSelection(barrageList.size()-1);

        Logger.log(LOG_TAG, "弹幕yl notifyDataChanged: 滑到底" + barrageList.size());

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroy() {
        // Once this is null, the touch listener's check skips the keyboard handling.
        if(activity!=null){
            activity=null;
        }

        super.onDestroy();
    }

    public void clearBarrages() {

        // Unlike the add methods, this never touches listView, so it also works before the view is
        // created.
        barrageList.clear();
        barrageAdapter.notifyDataSetChanged();

    }
}
