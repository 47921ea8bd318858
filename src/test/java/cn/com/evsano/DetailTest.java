/*
 * Robolectric tests for the content detail screen: an article with its comment, like and reply,
 * single- and multiple-choice votes, pushes that open an H5 page or a collection, and the
 * empty-comment guard. The helpers log a fresh user in on the stub backend held in
 * PointedApp.backend. They open a screen either by clicking a feed row or by building the activity
 * from an intent, as a push would. They then step the main looper through Driver.waitFor until the
 * expected texts show. Assertions read visible texts in layout order, and some also check what the
 * backend recorded.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import cn.com.evsano.app.h5.H5CommonActivity;
import cn.com.evsano.mqtt.msg.route.MessageActionFactory;
import cn.com.evsano.ui.activity.ContentDetailActivity;
import cn.com.evsano.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    /** A new user of the given name, logged in. */
    static void logInAs(String name) throws Exception {
        // The user is created on the backend under country code 86, and given its name, before the
        // login, so the app sees that name from the start; the reply hint later reads it back.
        String mobile = AccountTest.newNumber();
        PointedApp.backend.accounts.newUser("86", mobile).name = name;
        AccountTest.logIn(mobile);
    }

    /** The screen the feed row at the given adapter position opens (the header is position 0). */
    static <T extends Activity> T openFromFeed(int position, Class<T> type) throws Exception {
        MainActivity main = FeedTest.openFeed();
        // The full first page of 10 rows must be in the adapter before scrolling; otherwise the
        // target position may not exist yet.
        Driver.waitFor("the first page", () -> FeedTest.rows(main) == 10);
        FeedTest.list(main).scrollToPosition(position);
        // scrollToPosition only asks for a layout, so findViewHolderForAdapterPosition returns
        // null until the looper has run a layout pass; the wait covers that.
        Driver.waitFor("row " + position, () -> FeedTest.list(main).findViewHolderForAdapterPosition(position) != null);
        FeedTest.list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_stream_contain).performClick();
        return Screens.open(main, type);
    }

    /** A content as a push opens it. */
    static ContentDetailActivity openContent(String id, String type) {
        // Building the intent directly skips the splash, the feed and the login; setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("id", id).putExtra("content_type", type);
        return Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get();
    }

    static List<String> texts(Activity activity, int id) {
        // Returns the non-empty texts of the visible TextViews under that view, depth first, so
        // index-based checks depend on the order in which the rows lay out their views.
        return Driver.texts(activity.findViewById(id));
    }

    static RecyclerView comments(Activity detail) {
        return (RecyclerView) detail.findViewById(R.id.list_comment);
    }

    /** Types the text into the comment popup and sends it. */
    static void send(String text) {
        // Uses the latest popup the application opened, so a call must come after the click that
        // opens the comment popup; any popup opened in between would get the text instead.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edit_comment)).setText(text);
        popup.findViewById(R.id.btn_send_comment).performClick();
    }

    /** The option list of the vote's question at the given row. */
    static ListView options(Activity detail, int question) {
        // Each question row holds its own nested option list; getChildAt counts only laid-out
        // children, so the row must be on screen, and question is 0-based.
        return (ListView) ((ListView) detail.findViewById(R.id.list_vote_question)).getChildAt(question).findViewById(R.id.list_option);
    }

    static void choose(Activity detail, int question, int option) throws Exception {
        // There is no row view to pass, so null is given and the id equals the position; the 100
        // ms run lets the adapter redraw its checkboxes before chosen reads them.
        options(detail, question).performItemClick(null, option, option);
        Driver.run(100);
    }

    static boolean chosen(Activity detail, int question, int option) {
        // Reads the checkbox of a laid-out option row; option is 0-based, like question.
        return ((CheckBox) options(detail, question).getChildAt(option).findViewById(R.id.checkbox_option)).isChecked();
    }

    @Test
    public void anArticleShowsItsTextAndTakesACommentAReplyAndALike() throws Exception {
        logInAs("小红");
        // Adapter position 3 is the third item, because the header takes position 0.
        ContentDetailActivity detail = openFromFeed(3, ContentDetailActivity.class);
        Driver.waitFor("the article", () -> texts(detail, R.id.txt_detail_title).contains("电池技术解读"));
        WebView web = (WebView) detail.findViewById(R.id.web_detail);
        // The article body goes into the WebView through loadDataWithBaseURL, so the shadow's
        // record of the last such call holds the HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新一代电池包能量密度提升"));

        detail.findViewById(R.id.txt_open_comment).performClick();
        send("写得很清楚");
        Driver.waitFor("the comment", () -> texts(detail, R.id.list_comment).contains("写得很清楚"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A successful send closes the popup.
        assertFalse(popup.isShowing());

        // The like count is expected as the second text of the comment list, so this depends on
        // the order of texts in the first row.
        comments(detail).getChildAt(0).findViewById(R.id.layout_support).performClick();
        Driver.waitFor("the like", () -> texts(detail, R.id.list_comment).get(1).equals("1"));
        // Clicking the row itself puts the same PopupWindow instance into reply mode, which is why
        // the popup captured before still shows the reply hint.
        comments(detail).getChildAt(0).performClick();
        assertEquals("回复小红", ((EditText) popup.getContentView().findViewById(R.id.edit_comment)).getHint().toString());
        send("同意");
        // A reply shows as the replier's name, 回复, and then the author's name, here the same user
        // twice.
        Driver.waitFor("the reply", () -> texts(detail, R.id.list_comment).contains("小红回复小红"));
        assertTrue(texts(detail, R.id.list_comment).contains("同意"));
    }

    @Test
    public void aVoteShowsItsCountsOnceSubmitted() throws Exception {
        logInAs("小李");
        ContentDetailActivity detail = openFromFeed(4, ContentDetailActivity.class);
        Driver.waitFor("the question", () -> texts(detail, R.id.list_vote_question).contains("2.极光白"));
        // Question 0, option 1 is the second option, the one labelled 2.极光白.
        choose(detail, 0, 1);
        assertTrue(chosen(detail, 0, 1));
        detail.findViewById(R.id.btn_vote_submit).performClick();

        Driver.waitFor("the results", () -> texts(detail, R.id.list_vote_question).contains("1票"));
        List<String> results = texts(detail, R.id.list_vote_question);
        // In the results the option label sits just before its count and the percentage just
        // after; with a single voter, the chosen option has 100%.
        assertEquals("2.极光白", results.get(results.indexOf("1票") - 1));
        assertEquals("100%", results.get(results.indexOf("1票") + 1));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_vote_submit).getVisibility());
        // The backend recorded exactly one vote for c4, the one from this submit.
        assertEquals(1, PointedApp.backend.details.votes.get("c4").size());
    }

    /** The screen a push of the given type opens, behind the parents Android starts with it. */
    static <T extends Activity> T openPushed(String type, HashMap<String, String> data, Class<T> screen) {
        // Running the action makes the push start its activities, parents included. The loop
        // drains the started-activity queue until it reaches the wanted screen. If none matches,
        // the queue runs dry and the null intent ends the loop with a NullPointerException.
        MessageActionFactory.createAction(RuntimeEnvironment.getApplication(), type, data).execute();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void anH5PushOpensItsPage() throws Exception {
        // The URL is built from the backend's base URL, so it matches whatever port the server
        // runs on.
        String url = PointedApp.backend.url() + "/share/e2";
        HashMap<String, String> data = new HashMap<>();
        data.put("url", url);
        H5CommonActivity h5 = openPushed("ls_system", data, H5CommonActivity.class);
        // The H5 screen loads the pushed URL exactly as given.
        assertEquals(url, shadowOf((WebView) h5.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
    }

    @Test
    public void aPushedCollectionLaysOutEveryItemAndARowOpensItsScreen() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("content_id", "c7");
        data.put("content_type", "collection");
        ContentDetailActivity detail = openPushed("ls_content", data, ContentDetailActivity.class);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.list_collection);
        // The adapter is set only after the collection loads, hence the null check before the
        // count of 3.
        Driver.waitFor("the items", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 3);
        // Three rows are more than one screen holds; each is laid out all the same.
        Driver.waitFor("every row", () -> items.getChildCount() == 3);
        // A list taller than the window shows that every row was measured, not just the ones on
        // screen.
        assertTrue(items.getHeight() > detail.getWindow().getDecorView().getHeight());

        // The third item of the collection opens its own detail screen, here the vote with the
        // 2.极光白 option.
        items.getChildAt(2).findViewById(R.id.item_stream_contain).performClick();
        ContentDetailActivity vote = Screens.open(detail, ContentDetailActivity.class);
        Driver.waitFor("the vote", () -> texts(vote, R.id.list_vote_question).contains("2.极光白"));
    }

    @Test
    public void aMultipleChoiceQuestionTakesNoMoreThanItsLimit() throws Exception {
        // Opened as a push, with no login, since choosing options needs no account.
        ContentDetailActivity detail = openContent("c12", "vote");
        Driver.waitFor("the questions", () -> texts(detail, R.id.list_vote_question).contains("3.周日上午"));
        choose(detail, 0, 0);
        choose(detail, 0, 1);
        choose(detail, 0, 2);
        // The third choice goes past the question's limit of 2, so it is refused with a toast and
        // its checkbox stays clear.
        assertEquals("最多只能选择2项", ShadowToast.getTextOfLatestToast());
        assertTrue(chosen(detail, 0, 0) && chosen(detail, 0, 1));
        assertFalse(chosen(detail, 0, 2));

        // The other question counts its own choices.
        choose(detail, 1, 0);
        assertTrue(chosen(detail, 1, 0));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        ContentDetailActivity detail = openContent("c6", "article");
        Driver.waitFor("the article", () -> texts(detail, R.id.txt_detail_title).contains("冬季用车指南"));
        // The request count is taken before the click, so only the requests made afterwards are
        // checked.
        int requests = PointedApp.backend.requests.size();
        detail.findViewById(R.id.txt_open_comment).performClick();
        // A text of spaces only counts as empty.
        send("  ");
        // The 300 ms give any request time to reach the backend before the check.
        Driver.run(300);
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        // The popup stays open after the refusal, so the user can keep typing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        for (String request : PointedApp.backend.requests.subList(requests, PointedApp.backend.requests.size())) {
            // Each recorded request starts with its HTTP method, so a POST after the click would
            // mean the comment was sent.
            assertFalse(request, request.startsWith("POST"));
        }
    }
}
