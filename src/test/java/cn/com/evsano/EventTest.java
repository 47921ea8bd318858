/*
 * Robolectric tests for events: signing up from the feed with the event's form fields, refusals
 * for a second sign-up and for a full slot, and checking in by scanning a QR code. The helpers log
 * a fresh user in and keep its number in the static mobile, which userId reads back. They open the
 * detail screen, fill the register form by view id, and feed the scanner a QR frame built from the
 * backend's check-in token. Assertions read the latest toast and the backend's registrations,
 * keyed by event id and then user id. Two tests write into that map directly, and the full-slot
 * test removes its filler entries in finally.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import backend.DetailApi;

import cn.com.evsano.ui.activity.CaptureCustomActivity;
import cn.com.evsano.ui.activity.EventCheckInResultActivity;
import cn.com.evsano.ui.activity.EventDetailActivity;
import cn.com.evsano.ui.activity.EventRegisterActivity;
import cn.com.evsano.ui.activity.MoreActivity;
import cn.com.zxing.utils.CaptureActivityHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventTest {

    /**
     * The number of the last user logIn created; userId reads it, so logIn must come first.
     */
    static String mobile;

    /** A new user, logged in; returns the More screen. */
    static MoreActivity logIn() throws Exception {
        mobile = AccountTest.newNumber();
        PointedApp.backend.accounts.newUser("86", mobile).name = "小刚";
        return AccountTest.logIn(mobile);
    }

    static String userId() {
        // The backend keys its users by country code followed by number, as in "86" + mobile.
        return PointedApp.backend.accounts.users.get("86" + mobile).user_id;
    }

    /** An event as a push opens it, once it has loaded. */
    static EventDetailActivity openEvent(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("id", id);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // Returns once at least one slot row is laid out, so callers can read the slots right
        // away.
        Driver.waitFor("the event's slots", () -> ((ListView) detail.findViewById(R.id.list_slot)).getChildCount() > 0);
        return detail;
    }

    /** The sign-up form the register button opens, with the given fields (id, text, ...) typed in. */
    static EventRegisterActivity openForm(EventDetailActivity detail, Object... fields) {
        detail.findViewById(R.id.btn_register).performClick();
        EventRegisterActivity register = Screens.open(detail, EventRegisterActivity.class);
        // The fields alternate view id and text, so (R.id.edit_city, "上海") fills one field. An odd
        // count throws on fields[i + 1], and wrong types throw ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) register.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        return register;
    }

    /** The e2 form: name and mobile come from the profile; gender, city and driving age typed. */
    static EventRegisterActivity openE2Form(EventDetailActivity detail) {
        // The name and the number are not typed, because the form fills them from the profile.
        EventRegisterActivity register = openForm(detail, R.id.edit_city, "上海", R.id.edit_driving_age, "3");
        register.findViewById(R.id.radio_male).performClick();
        return register;
    }

    static JsonObject event(String id) {
        // Rows without an event object give null and are skipped; an id that no row carries fails
        // with an AssertionError naming it.
        for (JsonElement row : PointedApp.backend.data.getAsJsonArray("streams")) {
            JsonObject event = row.getAsJsonObject().getAsJsonObject("event");
            if (event != null && event.get("id").getAsString().equals(id)) {
                return event;
            }
        }
        throw new AssertionError(id);
    }

    static Bitmap qrCode(String text) throws Exception {
        // The pixels are laid out row by row, so module (x 5, y 2) goes to index 2 * 300 + 5 =
        // 605; set modules are black, the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                pixels[y * 300 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
    }

    /** Opens the scanner from More, shows it the event's check-in code and returns the result screen. */
    static EventCheckInResultActivity scan(MoreActivity more, String eventId) throws Exception {
        more.findViewById(R.id.more_sweep_contain).performClick();
        CaptureCustomActivity capture = Screens.open(more, CaptureCustomActivity.class);
        // Lets the capture screen finish starting before its surface callbacks are called.
        Driver.run(100);
        // Android's part: the preview surface appears.
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        // No real surface is created here, so the test calls the surface callbacks itself, using
        // the preview view's own size.
        capture.surfaceCreated(preview.getHolder());
        capture.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        String token = PointedApp.backend.data.getAsJsonObject("details").getAsJsonObject("events")
                .getAsJsonObject(eventId).get("checkin_token").getAsString();
        // The camera's part: a preview frame holding the code. Its text leaves out the backend's
        // port, which changes from run to run, so the frame is the same on every run.
        ((CaptureActivityHandler) capture.getHandler()).decode(qrCode("checkin?event_id=" + eventId + "&token=" + token));
        // The decoded code makes the capture screen start the result screen, which is what the
        // wait looks for.
        Driver.waitFor("the decoded code", () -> shadowOf(capture).peekNextStartedActivity() != null);
        return Screens.open(capture, EventCheckInResultActivity.class);
    }

    static String result(EventCheckInResultActivity result) throws Exception {
        // 签到中… is the placeholder shown until the server replies; the first text after it is the
        // result.
        Driver.waitFor("the check-in result", () -> !Driver.texts(result.findViewById(R.id.txt_check_in_result)).contains("签到中…"));
        return Driver.texts(result.findViewById(R.id.txt_check_in_result)).get(0);
    }

    @Test
    public void anEventFromTheFeedSignsUpForItsSlotWithItsFields() throws Exception {
        logIn();
        // Adapter position 8 of the feed is the e8 event, its title checked next.
        EventDetailActivity detail = DetailTest.openFromFeed(8, EventDetailActivity.class);
        Driver.waitFor("the event", () -> Driver.texts(detail.findViewById(R.id.txt_detail_title)).contains("车主见面会"));
        Driver.waitFor("the slot", () -> Driver.texts(detail.findViewById(R.id.list_slot)).size() == 2);
        // The slot row's second text holds the count, in the form 报名:n/100.
        String slotCount = Driver.texts(detail.findViewById(R.id.list_slot)).get(1);

        EventRegisterActivity register = openForm(detail, R.id.edit_age, "30", R.id.edit_address, "浦东新区",
                R.id.edit_salary, "面议", R.id.edit_own_vehicle, "ES8", R.id.edit_with_friends, "是", R.id.edit_with_children, "否");
        assertEquals("小刚", ((EditText) register.findViewById(R.id.edit_name)).getText().toString());
        register.findViewById(R.id.btn_event_register).performClick();
        // The form finishing is the sign of a successful sign-up; the toast is read after a
        // further short run.
        Driver.waitFor("the form to close", register::isFinishing);
        Driver.run(100);
        assertEquals("报名成功   +10积分", ShadowToast.getTextOfLatestToast());

        // The backend keeps the submitted form under e8 and the user's id; mobile was never typed,
        // so it must come from the profile.
        Map<String, String> form = PointedApp.backend.details.registrations.get("e8").get(userId()).form;
        assertEquals(mobile, form.get("mobile"));
        assertEquals("30", form.get("age"));
        assertEquals("浦东新区", form.get("address"));
        assertEquals("面议", form.get("salary"));
        assertEquals("ES8", form.get("own_vehicle"));
        assertEquals("是", form.get("with_friends"));
        assertEquals("否", form.get("with_children"));

        // Opened again, the event's slot counts the sign-up.
        int before = Integer.parseInt(slotCount.replaceAll("报名:(\\d+)/100", "$1"));
        EventDetailActivity again = openEvent("e8");
        Driver.waitFor("the new count", () -> Driver.texts(again.findViewById(R.id.list_slot)).contains("报名:" + (before + 1) + "/100"));
    }

    @Test
    public void aScannedCodeChecksTheUserInOnce() throws Exception {
        MoreActivity more = logIn();
        DetailApi.Registration registration = new DetailApi.Registration();
        // The data file stores the slot time as an offset, so adding startedAt gives the absolute
        // time of the first slot. Putting the registration straight into the map signs the user up
        // without the form.
        registration.attend_time = PointedApp.backend.startedAt + event("e8").getAsJsonArray("register_slots").get(0).getAsJsonObject().get("attend_time").getAsLong();
        PointedApp.backend.details.registrations.computeIfAbsent("e8", id -> new LinkedHashMap<>()).put(userId(), registration);

        assertEquals("签到成功", result(scan(more, "e8")));
        Driver.run(100);
        assertEquals("签到成功   +20积分", ShadowToast.getTextOfLatestToast());
        // The backend marks the very Registration object put in above, so its flag shows the
        // check-in was stored.
        assertTrue(registration.checked_in);
        // A second scan of the same code is answered as already checked in.
        assertEquals("已签到", result(scan(more, "e8")));
    }

    @Test
    public void checkingInWithoutSigningUpIsRefused() throws Exception {
        MoreActivity more = logIn();
        // No registration exists for this user on e2, so the check-in is refused.
        assertEquals("您还未报名该活动", result(scan(more, "e2")));
    }

    @Test
    public void signingUpTwiceIsRefused() throws Exception {
        logIn();
        EventDetailActivity detail = openEvent("e2");
        EventRegisterActivity first = openE2Form(detail);
        first.findViewById(R.id.btn_event_register).performClick();
        Driver.waitFor("the form to close", first::isFinishing);

        EventRegisterActivity second = openE2Form(detail);
        second.findViewById(R.id.btn_event_register).performClick();
        // The refusal shows as a toast, while the form stays open.
        Driver.waitFor("the refusal", () -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void aFullSlotTakesNoOneMore() throws Exception {
        Map<String, DetailApi.Registration> registered = PointedApp.backend.details.registrations
                .computeIfAbsent("e2", id -> new LinkedHashMap<>());
        long slot = PointedApp.backend.startedAt + event("e2").getAsJsonArray("register_slots").get(0).getAsJsonObject().get("attend_time").getAsLong();
        // Fills e2's registrations up to 100, the capacity the slot shows, counting any entries
        // already there; a map that already holds 100 gets no fillers.
        for (int i = 0; registered.size() < 100; i++) {
            DetailApi.Registration other = new DetailApi.Registration();
            other.attend_time = slot;
            registered.put("other-" + i, other);
        }
        try {
            logIn();
            EventDetailActivity detail = openEvent("e2");
            // The slot text turns to 人额已满 once 100 sign-ups are counted.
            Driver.waitFor("the full slot", () -> Driver.texts(detail.findViewById(R.id.list_slot)).contains("人额已满"));
            EventRegisterActivity register = openE2Form(detail);
            register.findViewById(R.id.btn_event_register).performClick();
            Driver.waitFor("the refusal", () -> "报名失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(register.isFinishing());
            // The user's registration must not have been stored.
            assertNull(registered.get(userId()));
        } finally {
            // Only the fillers are removed, so other tests sharing this backend see the map
            // without them.
            registered.keySet().removeIf(key -> key.startsWith("other-"));
        }
    }
}
