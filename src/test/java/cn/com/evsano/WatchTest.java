/*
 * Drives the watch screen end to end under Robolectric, against the backend that PointedApp holds.
 * Each test opens a feed row into WatchActivity through openLive. It then plays the stream, chats,
 * logs in, draws in the lottery or shares, and checks the views, toasts and the records the
 * backend keeps. The static helpers can also be called from other test classes. Results arrive
 * from the network asynchronously, so the tests poll for them with Driver.waitFor instead of
 * asserting at once.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.AccountApi;

import cn.com.evsano.account.activity.LifeStyleLoginOrRegisterActivity;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.common.web.view.BaseWebView;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.ui.activity.MainActivity;
import cn.com.evsano.ui.activity.WatchActivity;

import com.google.gson.JsonObject;
import com.vhall.business.MessageServer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchTest {

    /** A new process starts without a Vhall session, and statistics need a device id. */
    @Before
    public void newProcess() {
        // The token is a static field, so without this reset it would carry over from an earlier
        // test that ran in the same Robolectric sandbox.
        NextEVApp.sessionToken = "";
        // This writes into Robolectric's settings store, so code that reads ANDROID_ID in this
        // process gets device-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** The watch screen the feed's row opens (1 is ls1, live now; 5 is ls5, starting in two hours). */
    static WatchActivity openLive(int row) throws Exception {
        MainActivity main = FeedTest.openFeed();
        // A fresh feed holds its first page of ten rows once loaded; until then the wanted row may
        // not exist.
        Driver.waitFor("the first page", () -> FeedTest.rows(main) == 10);
        RecyclerView list = FeedTest.list(main);
        // Scrolling only asks for a layout. The holder for the row is null until the RecyclerView
        // has laid it out, which is why the wait comes before the click.
        list.scrollToPosition(row);
        Driver.waitFor("row " + row, () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_stream_contain).performClick();
        WatchActivity watch = Screens.open(main, WatchActivity.class);
        // The detail comes back from the network, and later assertions (the HTML, the countdown)
        // are built from it, so the helper returns only once it is set.
        Driver.waitFor("the detail", () -> watch.commentsFragment.detailFragment.watchDetail != null);
        return watch;
    }

    /** A new user with a name, logged in. */
    static AccountApi.User logInNewUser() throws Exception {
        AccountApi.User user = PointedApp.backend.accounts.newUser("86", AccountTest.newNumber());
        // This sets the name on the backend's own user record, and the id keeps each test user's
        // name distinct.
        user.name = "观众" + user.user_id;
        AccountTest.logIn(user.mobile);
        return user;
    }

    static List<String> chat(WatchActivity watch) {
        // Returns the texts shown in the chat list of the barrage fragment, which is what the chat
        // assertions compare against.
        return Driver.texts(watch.commentsFragment.barrageFragment.getView().findViewById(R.id.lv_chat));
    }

    static void send(WatchActivity watch, String text) {
        // Types into the input and presses send as a user would; the app then either posts the
        // line or asks for a login.
        watch.messageInput.setText(text);
        watch.findViewById(R.id.message_btn_send).performClick();
    }

    @Test
    public void aLiveStreamFromTheFeedPlays() throws Exception {
        WatchActivity watch = openLive(1);
        Driver.waitFor("the playing state", () -> watch.videoFragment.isPlaying);
        // With ls1 already live, both the loading overlay and the pre-start countdown must be
        // hidden once playback runs.
        assertEquals(View.GONE, watch.findViewById(R.id.fl_progress).getVisibility());
        assertEquals(View.GONE, watch.findViewById(R.id.watch_fl_timeing).getVisibility());

        // Ending ls1 through the message server must stop the player and leave the end notice as
        // the latest toast.
        MessageServer.finishLive("ls1");
        Driver.waitFor("the live to end", () -> !watch.videoFragment.isPlaying);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatLineShowsInTheChatTab() throws Exception {
        logInNewUser();
        WatchActivity watch = openLive(1);
        Driver.waitFor("the playing state", () -> watch.videoFragment.isPlaying);
        send(watch, "大家好");
        Driver.waitFor("the line in the chat tab", () -> chat(watch).contains("大家好"));
        // A successful send switches the tab pager to page 1, the chat tab.
        assertEquals(1, watch.commentsFragment.tabHelper.viewPager.getCurrentItem());
        // The input is cleared only after a successful send.
        assertEquals("", watch.messageInput.getText().toString());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatNeedsLoginAndLinesAreCutAt40Characters() throws Exception {
        // The account exists on the backend but is not logged in, so the first send must open the
        // login screen rather than post.
        AccountApi.User user = PointedApp.backend.accounts.newUser("86", AccountTest.newNumber());
        WatchActivity watch = openLive(1);
        Driver.waitFor("the playing state", () -> watch.videoFragment.isPlaying);
        send(watch, "你好");
        LifeStyleLoginOrRegisterActivity login = Screens.open(watch, LifeStyleLoginOrRegisterActivity.class);
        // Gives pending work 300 ms, so that a line wrongly posted without a login would have time
        // to appear before the check below.
        Driver.run(300);
        assertFalse(chat(watch).contains("你好"));

        AccountTest.enterNumberAndCode(login, user.mobile);
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();
        Driver.waitFor("the login screen to finish", login::isFinishing);
        // Robolectric does not deliver an activity result on its own when the login screen
        // finishes, so the result is handed back to the watch screen here.
        Screens.returnResult(login, watch);
        assertTrue(LoginHelper.isLoggedIn(watch));

        // This is the ten characters 一二三四五六七八九十 repeated four times, making 40, followed by five
        // more characters, 45 in all.
        String line = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来的字";
        send(watch, line);
        // Only the first 40 characters may reach the chat list; the next assertion checks that the
        // full 45-character line never does.
        Driver.waitFor("the line in the chat tab", () -> chat(watch).contains(line.substring(0, 40)));
        assertFalse(chat(watch).contains(line));
        // After the login and the chat, the backend's Vhall users include this user under their
        // profile id.
        assertTrue(PointedApp.backend.vhall.users.containsKey(user.profile_id));
    }

    @Test
    public void theDetailTabShowsTheHtmlAndCountsDownToTheStart() throws Exception {
        WatchActivity watch = openLive(5);
        BaseWebView web = (BaseWebView) watch.commentsFragment.detailFragment.getView().findViewById(R.id.watch_wv_detail);
        // The detail tab loads its HTML through loadDataWithBaseURL, and the shadow keeps the last
        // data given.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>设计师访谈</h3>"));
        // A link that no app on the device opens leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nothing://here"));
        View countdown = watch.findViewById(R.id.watch_fl_timeing);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        String shown = ((TextView) watch.findViewById(R.id.watch_ttv_timing)).getText().toString();
        // ls5 starts at most two hours ahead, so the days read 00 and the hours read 01, or 02 at
        // the very first moment; the minutes can be any two digits from 00 to 59.
        assertTrue(shown, shown.matches("00天0[12]小时[0-5][0-9]分"));
        assertFalse(watch.videoFragment.isPlaying);

        // The device clock reaches the start: the countdown ends then, not before, and the player plays.
        long left = (PointedApp.backend.startedAt + 7200) * 1000 - System.currentTimeMillis();
        // startedAt is in seconds: adding 7200 gives the start two hours later, and multiplying by
        // 1000 gives milliseconds to compare with currentTimeMillis. idleFor advances the looper
        // clock to 70 s before the start and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 70 * 1000));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Another 140 s lands 70 s after the start. The margin on each side leaves slack for the
        // countdown's tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        assertEquals(View.GONE, countdown.getVisibility());
        // Once the live has started, the message input takes focus from touch again.
        assertTrue(watch.findViewById(R.id.message_et_message).isFocusableInTouchMode());
        Driver.waitFor("the playing state", () -> watch.videoFragment.isPlaying);
    }

    /** The gift button's dialog, once it shows the round's status. */
    static Dialog openGift(WatchActivity watch) throws Exception {
        watch.findViewById(R.id.watch_iv_gift).performClick();
        // The gift button shows a dialog, and the latest one Robolectric recorded is taken as that
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills in the round's status from the network, and drawing is only checked
        // after the round reads as started.
        Driver.waitFor("the round's status", () -> Driver.texts(dialog.getWindow().getDecorView()).contains("本轮抽奖已开始"));
        return dialog;
    }

    static List<String> draw(Dialog dialog, String result) throws Exception {
        dialog.findViewById(R.id.live_tv_know_lotterying).performClick();
        // Waits for the given result text to appear, then returns every text in the dialog, so
        // callers can also check what is absent.
        Driver.waitFor(result, () -> Driver.texts(dialog.getWindow().getDecorView()).contains(result));
        return Driver.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void anOpenRoundLetsALoggedInUserDraw() throws Exception {
        AccountApi.User user = logInNewUser();
        WatchActivity watch = openLive(1);
        // The test waits until the gift layout is visible before clicking it.
        Driver.waitFor("the gift button", () -> watch.giftLayout.getVisibility() == View.VISIBLE);
        Dialog dialog = openGift(watch);
        draw(dialog, "恭喜你中奖了");
        // The backend's record of this freshly made user reads 10 credit after the win.
        assertEquals(10, user.credit);
        assertTrue(PointedApp.backend.watch.draws.get("1/1").contains(user.user_id));
    }

    @Test
    public void aSecondDrawInTheSameRoundIsRefused() throws Exception {
        AccountApi.User user = logInNewUser();
        WatchActivity watch = openLive(1);
        Driver.waitFor("the gift button", () -> watch.giftLayout.getVisibility() == View.VISIBLE);
        Dialog first = openGift(watch);
        // Both dialogs are opened before either draws, so each shows the round as open.
        Dialog second = openGift(watch);
        draw(first, "恭喜你中奖了");
        // The second draw must show the refusal and not a second win.
        assertFalse(draw(second, "你已参与过本轮抽奖").contains("恭喜你中奖了"));
        // Credit stays at 10, not 20, so the refused draw earned nothing.
        assertEquals(10, user.credit);
    }

    @Test
    public void aShareToWeChatFriendsIsReported() throws Exception {
        AccountApi.User user = logInNewUser();
        WatchActivity watch = openLive(1);
        // Records the share_content batches already stored, so the one this share adds can be told
        // apart.
        List<String> before = StatisticsTest.stored("share_content");
        watch.findViewById(R.id.watch_iv_share_half).performClick();
        // The share button shows a popup window, and the latest one the application recorded is
        // taken as it.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.layout_wechat).performClick();
        Driver.waitFor("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // Picks the share_content batch that is new since the earlier snapshot.
        String batch = StatisticsTest.storedNew("share_content", before);
        StatisticsTest.runService(StatisticsTest.lastUpload(StatisticsTest.SIMPLE));
        // The batch is looked up under the logged-in user's profile id, so the statistics must
        // carry the user, not only the device.
        JsonObject params = StatisticsTest.received(user.profile_id, batch).getAsJsonObject("params");
        assertEquals("wechatfriend", params.get("share_to").getAsString());
        assertEquals("c1", params.get("content_id").getAsString());
    }
}
