/*
 * Shows one content item with its comments. onCreate wires the views and builds contentUrl from
 * the message host and the "id" extra. It hands the comment views to DetailComments, then
 * loadContent picks the request and the parser by content_type. Every reply fills the title and
 * web view through showContent. A vote also fills the question list, and submitVote posts the
 * selected option ids and redraws the vote from the reply. All network errors share one listener
 * that shows a toast.
 */
package cn.com.evsano.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.adapter.StreamAdapter;
import cn.com.evsano.adapter.VoteQuestionAdapter;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.common.web.view.BaseWebView;
import cn.com.evsano.helper.HtmlTemplateLoader;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.ContentArticle;
import cn.com.evsano.model.ContentCollection;
import cn.com.evsano.model.ContentVote;
import cn.com.evsano.model.Stream;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.widgets.NestedListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content by its "id" and "content_type" extras: an article's HTML, a vote and then its results,
 * or a collection's items; below, its comments.
 */
public class ContentDetailActivity extends HostActivity implements VoteQuestionAdapter.OnVoteChangedListener {

    /**
     * Read once from the intent. A missing "id" becomes the text null inside contentUrl.
     */
    private String contentId;
    private String contentType;
    /**
     * Base for the content, comments and vote URLs: the message host, then CONTENT_PATH, then
     * contentId.
     */
    private String contentUrl;
    private TextView titleText;
    private BaseWebView webView;
    private NestedListView voteList;
    private Button voteButton;
    private RecyclerView collectionList;
    private VoteQuestionAdapter voteAdapter;
    /**
     * The vote questions last shown. submitVote reads their selections, so it depends on showVote
     * having run.
     */
    private List<ContentVote.DataBean.VoteQuestionsBean> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.txt_detail_title);
        webView = (BaseWebView) findViewById(R.id.web_detail);
        voteList = (NestedListView) findViewById(R.id.list_vote_question);
        voteButton = (Button) findViewById(R.id.btn_vote_submit);
        collectionList = (RecyclerView) findViewById(R.id.list_collection);
        collectionList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so that the list moves with the page rather than scrolling on
        // its own.
        collectionList.setNestedScrollingEnabled(false);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });

        contentId = getIntent().getStringExtra("id");
        contentType = getIntent().getStringExtra("content_type");
        contentUrl = HostConfig.getMsgHost(getApplicationContext()) + ApiConfig.CONTENT_PATH + contentId;
        // Kept by no field. Its constructor binds the comment views and starts loading, and its
        // listeners keep it reachable from the views.
        new DetailComments(this, contentUrl + "/comments");
        loadContent();
    }

    private void loadContent() {
        // Example: content_type "vote" gives contentUrl + "?content_type=vote&app_id=10001".
        String url = contentUrl + "?content_type=" + contentType + "&app_id=10001";
        if ("vote".equals(contentType)) {
            RequestManager.getInstance(this).request(url, null, ContentVote.class, new Response.Listener<ContentVote>() {
                @Override
                public void onResponse(ContentVote response) {
                    // A reply without data changes nothing on screen.
                    if (response.data != null) {
                        showContent(response.data.title, response.data.content);
                        showVote(response.data);
                    }
                }
            }, errorListener);
        } else if ("collection".equals(contentType)) {
            // The items are feed rows, read as the feed reads them.
            RequestManager.getInstance(this).jsonRequest(url, null, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The reply is read twice. Gson gives the title and content, while the raw
                    // JSONObject gives the items, and each item is parsed on its own as a feed
                    // row.
                    ContentCollection collection = new Gson().fromJson(response.toString(), ContentCollection.class);
                    if (collection.data != null) {
                        showContent(collection.data.title, collection.data.content);
                        JSONArray items = response.optJSONObject("data").optJSONArray("items");
                        List<Stream.DataBean> rows = new ArrayList<>();
                        // When items is missing, the null test ends the loop at once and the
                        // adapter gets an empty list.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            rows.add(new Gson().fromJson(items.optJSONObject(i).toString(), Stream.DataBean.class));
                        }
                        StreamAdapter adapter = new StreamAdapter(ContentDetailActivity.this, rows, getImageLoader());
                        // A missing server_time gives 0, since optInt returns 0 by default.
                        adapter.setCurrentTime(response.optInt("server_time"));
                        collectionList.setAdapter(adapter);
                        collectionList.setVisibility(View.VISIBLE);
                    }
                }
            }, errorListener);
        } else {
            // Every other content_type, null included, is read as an article.
            RequestManager.getInstance(this).request(url, null, ContentArticle.class, new Response.Listener<ContentArticle>() {
                @Override
                public void onResponse(ContentArticle response) {
                    if (response.data != null) {
                        showContent(response.data.title, response.data.content);
                    }
                }
            }, errorListener);
        }
    }

    private void showContent(String title, String content) {
        titleText.setText(title);
        // A null or empty content leaves the web view as it was, so only the title changes.
        if (StringUtils.isNotEmpty(content)) {
            // The content is wrapped by HtmlTemplateLoader.fillTemplate before the web view loads
            // it as UTF-8 HTML.
            webView.loadDataWithBaseURL("", HtmlTemplateLoader.fillTemplate(getApplicationContext(), content),
                    "text/html", "UTF-8", "");
        }
    }

    /** The options until the user has voted, the results after. */
    private void showVote(ContentVote.DataBean vote) {
        questions = vote.vote_questions;
        voteAdapter = new VoteQuestionAdapter(this, questions, getImageLoader(), this);
        // is_voted chooses in two places: the adapter shows results instead of options, and the
        // submit button is hidden.
        voteAdapter.setShowResult(vote.is_voted);
        voteList.setAdapter(voteAdapter);
        voteList.setVisibility(View.VISIBLE);
        voteButton.setVisibility(vote.is_voted ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVoteChanged(List<ContentVote.DataBean.VoteQuestionsBean> questions) {
        // Redraws every question so that a changed selection shows at once.
        voteAdapter.notifyDataSetChanged();
    }

    private void submitVote() {
        List<String> options = new ArrayList<>();
        // Walks every question's options in order. Example: with options "a" and "c" selected, the
        // body is options=a,c.
        for (ContentVote.DataBean.VoteQuestionsBean question : questions) {
            for (ContentVote.DataBean.VoteQuestionsBean.OptionListBean option : question.option_list) {
                if (option.is_selected) {
                    options.add(option.id);
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("options", StringUtils.join(options, ","));
        // Goes through executePost, so this is a POST even when no option is selected.
        RequestManager.getInstance(this).executePost(contentUrl + "/vote?app_id=10001", null, params, ContentVote.class,
                new Response.Listener<ContentVote>() {
                    @Override
                    public void onResponse(ContentVote response) {
                        if (response.result_code.equals("success")) {
                            // On success the reply's data is shown as the vote, so its is_voted
                            // decides whether results appear and the button hides.
                            showVote(response.data);
                        } else if (response.result_code.equals("auth_failed")) {
                            // On auth_failed the login screen opens, and the selections stay as
                            // they were for another try.
                            LoginHelper.startLogin(ContentDetailActivity.this);
                        } else {
                            ToastUtils.showToast(ContentDetailActivity.this, getString(R.string.vote_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }, errorListener);
    }

    /**
     * Shared by every request on this screen. An error of a kind ErrorMessages does not handle
     * produces an empty toast text.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtils.showToast(ContentDetailActivity.this, ErrorMessages.getErrorMessage(error, ContentDetailActivity.this),
                    Toast.LENGTH_SHORT);
        }
    };
}
