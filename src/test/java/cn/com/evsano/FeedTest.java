/*
 * Robolectric tests for the main feed: splash to feed, paging, pull-to-refresh, the error state
 * with retry, and the first-page promotion popup. openFeed grants permissions, steps the splash
 * until it finishes, then builds MainActivity from the intent the splash started. Rows are counted
 * without the header. The tests share the server in PointedApp.backend; the outage test stops it
 * and always leaves a running one behind.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import backend.BackendServer;

import cn.com.evsano.ui.activity.MainActivity;
import cn.com.evsano.ui.activity.SplashActivity;
import cn.com.evsano.ui.activity.WatchActivity;
import cn.com.evsano.widgets.LoadingView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** Splash with the permissions granted, then the MainActivity it opens. */
    static MainActivity openFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the splash is built, so the splash runs without a
        // grant step during the test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing marks the moment it has started the next screen.
        Driver.waitFor("the splash to open the feed", () -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the splash's own intent keeps any extras the splash put in
        // it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.main_message_list);
    }

    /** Rows shown, the header not counted. */
    static int rows(MainActivity main) {
        // An adapter with 11 items shows 10 rows.
        return list(main).getAdapter().getItemCount() - 1;
    }

    @Test
    public void splashOpensTheFeedWithTheServersItems() throws Exception {
        MainActivity main = openFeed();
        Driver.waitFor("the first page", () -> rows(main) == 10);
        // A further 200 ms lets the loading view hide after the rows arrive.
        Driver.run(200);
        assertTrue(Driver.texts(main.getWindow().getDecorView()).contains("新车发布会直播"));
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());

        // Position 1 is the first row after the header, a live stream that opens WatchActivity
        // with its stream id.
        list(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_stream_contain).performClick();
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("ls1", watch.getStringExtra("live_stream_id"));
    }

    @Test
    public void pagesAppendEndAtAShortPageAndRefreshReloadsTheFirst() throws Exception {
        MainActivity main = openFeed();
        Driver.waitFor("the first page", () -> rows(main) == 10);
        // Scrolling to the last row of the first page loads the next page; it holds 2 rows, giving
        // 12.
        list(main).scrollToPosition(10);
        Driver.waitFor("the second page", () -> rows(main) == 12);

        int requests = PointedApp.backend.requests.size();
        list(main).scrollToPosition(12);
        Driver.run(500);
        for (String request : PointedApp.backend.requests.subList(requests, PointedApp.backend.requests.size())) {
            // The second page held fewer than 10 rows, so paging must stop; the next page would
            // have asked for offset=20.
            assertFalse("no page after a short one: " + request, request.contains("offset=20"));
        }

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh without a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.main_message_list_contain))).onRefresh();
        // After the refresh the count drops back to 10, so the first page replaces the loaded rows
        // instead of being added to them.
        Driver.waitFor("the reloaded first page", () -> rows(main) == 10);
    }

    @Test
    public void aServerOutageShowsTheErrorStateAndRetryLoads() throws Exception {
        // The port is kept so the replacement server listens where the app already sends its
        // requests.
        int port = PointedApp.backend.port();
        PointedApp.backend.stop();
        boolean restarted = false;
        try {
            MainActivity main = openFeed();
            LoadingView loadingView = (LoadingView) main.findViewById(R.id.loading_view);
            Driver.waitFor("the error state", () -> Driver.texts(loadingView).contains("加载失败，点击重试"));
            PointedApp.backend = new BackendServer(port, new File("stubs/backend/data.json"));
            // Set right after the replacement starts, so finally does not start a second server.
            restarted = true;
            // The loading view's second child is the one that retries.
            loadingView.getChildAt(1).performClick();
            Driver.waitFor("the retried first page", () -> rows(main) == 10);
            assertEquals(View.GONE, loadingView.getVisibility());
        } finally {
            if (!restarted) {
                // If the test fails before the restart, a fresh server is started so later tests
                // still have a backend.
                PointedApp.backend = BackendServer.start();
            }
        }
    }

    @Test
    public void thePromotionShowsForTheFirstPageOnly() throws Exception {
        MainActivity main = openFeed();
        Driver.waitFor("the first page", () -> rows(main) == 10);
        PopupWindow promotion = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(promotion);
        // The promotion popup shows with the first page.
        assertTrue(promotion.isShowing());
        promotion.dismiss();
        list(main).scrollToPosition(10);
        Driver.waitFor("the second page", () -> rows(main) == 12);
        // After the second page, the latest popup is still the same instance, so the promotion was
        // not opened again.
        assertSame(promotion, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
