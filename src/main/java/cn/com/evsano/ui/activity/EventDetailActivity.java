/*
 * Shows one event, fetched by the "id" extra, and hands its data to the sign-up screen. onCreate
 * binds the views, builds eventUrl from the message host, the event path and the id, and starts
 * the comments loader on eventUrl plus "/comments". Each onResume fetches eventUrl again; a
 * response with data goes to showEvent, which fills the views and stores it in event. register
 * reads only that stored event, so the button does nothing until a response with data has arrived.
 */
package cn.com.evsano.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.adapter.SlotAdapter;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.common.web.view.BaseWebView;
import cn.com.evsano.helper.DateUtil;
import cn.com.evsano.helper.HtmlTemplateLoader;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.EventResponse;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.widgets.NestedListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * An event by its "id" extra, with its register slots and comments; the register button opens the
 * sign-up form. The event reloads each time the screen comes back, so the counts follow sign-ups.
 */
public class EventDetailActivity extends HostActivity {

    /**
     * Built once in onCreate and reused by every onResume fetch and by the comments URL.
     */
    private String eventUrl;
    /**
     * Last event shown. It is null until the first response with data, which is why register
     * checks it before reading slots and fields.
     */
    private EventResponse.DataBean event;
    private TextView titleText;
    private TextView timeText;
    private TextView locationText;
    private BaseWebView webView;
    private NestedListView slotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.txt_detail_title);
        timeText = (TextView) findViewById(R.id.txt_event_time);
        locationText = (TextView) findViewById(R.id.txt_event_location);
        webView = (BaseWebView) findViewById(R.id.web_detail);
        slotList = (NestedListView) findViewById(R.id.list_slot);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        eventUrl = HostConfig.getMsgHost(getApplicationContext()) + ApiConfig.EVENT_PATH + getIntent().getStringExtra("id");
        // The DetailComments instance is not stored in a field here; only its constructor is
        // called, with this screen and the comments URL.
        new DetailComments(this, eventUrl + "/comments");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back from the
        // sign-up screen refetches the event and rebuilds its slot list. A response whose data is
        // null leaves the earlier views and event as they were.
        RequestManager.getInstance(this).request(eventUrl + "?app_id=10001", null, EventResponse.class,
                new Response.Listener<EventResponse>() {
                    @Override
                    public void onResponse(EventResponse response) {
                        if (response.data != null) {
                            showEvent(response.data);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure only shows a toast. Any event already stored is kept, so
                        // register still works from the last loaded data.
                        ToastUtils.showToast(EventDetailActivity.this, ErrorMessages.getErrorMessage(error, EventDetailActivity.this),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void showEvent(EventResponse.DataBean data) {
        event = data;
        titleText.setText(data.title);
        // Start and end each go through DateUtil.formatTimestamp and are joined with a spaced
        // dash.
        timeText.setText(DateUtil.formatTimestamp(data.start_time) + " - " + DateUtil.formatTimestamp(data.end_time));
        locationText.setText(data.location);
        // The raw event content is wrapped by HtmlTemplateLoader.fillTemplate before the WebView
        // loads it as UTF-8 HTML.
        webView.loadDataWithBaseURL("", HtmlTemplateLoader.fillTemplate(getApplicationContext(), data.content),
                "text/html", "UTF-8", "");
        // A new adapter is made on every load, so each resume replaces the slot list instead of
        // updating it. register_limit is handed to the adapter as its maximum count.
        SlotAdapter adapter = new SlotAdapter(this, data.register_slots);
        adapter.setMaxCount(data.register_limit);
        slotList.setAdapter(adapter);
    }

    /** The sign-up form, with the event's slots and the fields it asks for; a login comes first. */
    private void register() {
        if (event == null) {
            return;
        }
        if (!LoginHelper.isLoggedIn(this)) {
            LoginHelper.startLogin(this);
            return;
        }
        // One string per slot, in the event's slot order. attend_time is turned into text because
        // the extra is a string list.
        ArrayList<String> attendTimes = new ArrayList<>();
        for (EventResponse.DataBean.RegisterSlotsBean slot : event.register_slots) {
            attendTimes.add(String.valueOf(slot.attend_time));
        }
        // fields and labels are filled in step, so index i of one list matches index i of the
        // other on the receiving screen.
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (EventResponse.DataBean.RegistrationFieldsBean field : event.registration_fields) {
            fields.add(field.field);
            labels.add(field.label);
        }
        // Everything the sign-up screen gets comes from the stored event: its id, its occur_type
        // and the three lists.
        startActivity(new Intent(this, EventRegisterActivity.class)
                .putExtra("id", event.id)
                .putExtra("occur_type", event.occur_type)
                .putStringArrayListExtra("attend_times", attendTimes)
                .putStringArrayListExtra("fields", fields)
                .putStringArrayListExtra("labels", labels));
    }
}
