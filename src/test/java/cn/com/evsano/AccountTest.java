/*
 * Robolectric end-to-end tests of phone sign-up, login, logout, profile editing and expired
 * tokens. They drive the app's real screens against the backend object in PointedApp.backend.
 * Screens are walked with Screens.open and Screens.returnResult, and asynchronous steps are
 * awaited with Driver.waitFor. The static helpers build on each other: logIn uses openLogin and
 * then enterNumberAndCode. Fresh numbers from newNumber keep registering tests apart in the shared
 * backend state. Checks read both the app's stored user message and the backend's own records.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import backend.AccountApi;

import cn.com.evsano.account.activity.ChooseUpGrayActivity;
import cn.com.evsano.account.activity.ClipActivity;
import cn.com.evsano.account.activity.LifeStyleLoginOrRegisterActivity;
import cn.com.evsano.account.activity.UpdateNextevUserMessageActivity;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.ui.activity.CaptureCustomActivity;
import cn.com.evsano.ui.activity.MoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode gives Bitmap.createBitmap, eraseColor and compress real pixel work in the
 * profile image test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Eleven digits: the fixed prefix plus eight zero-padded random digits. For example, nextInt
     * returning 4321 gives 13900004321.
     */
    static String newNumber() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The More screen of a logged-out user, and the login screen its login row opens. */
    static LifeStyleLoginOrRegisterActivity openLogin(MoreActivity more) {
        more.findViewById(R.id.layout_no_login).performClick();
        return Screens.open(more, LifeStyleLoginOrRegisterActivity.class);
    }

    /** Types the number, asks for a code and types the one the server sent. */
    static void enterNumberAndCode(LifeStyleLoginOrRegisterActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.lifestyle_login_or_register_phone_edit)).setText(mobile);
        login.findViewById(R.id.lifestyle_login_or_register_code_button).performClick();
        // The backend records each sent code in codes, keyed by "86" followed by the number. That
        // is how the test reads the code the app asked for.
        AccountApi accounts = PointedApp.backend.accounts;
        // The code button sends its request asynchronously, so the test polls until the code
        // exists in the backend.
        Driver.waitFor("the code for " + mobile, () -> accounts.codes.containsKey("86" + mobile));
        Driver.run(300);
        ((EditText) login.findViewById(R.id.lifestyle_login_or_register_code_edit)).setText(accounts.codes.get("86" + mobile));
    }

    /** Logs the seeded user in from the More screen; returns the More screen. */
    static MoreActivity logIn(String mobile) throws Exception {
        // setup takes MoreActivity through create, start and resume before the login row is
        // clicked.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = openLogin(more);
        enterNumberAndCode(login, mobile);
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();
        // Success shows as the login screen finishing. Its result is then handed back to More,
        // which made the request.
        Driver.waitFor("the login screen to finish", login::isFinishing);
        Screens.returnResult(login, more);
        return more;
    }

    @Test
    public void aNewNumberRegistersCompletesItsProfileAndIsLoggedIn() throws Exception {
        String mobile = newNumber();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = openLogin(more);
        enterNumberAndCode(login, mobile);
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();

        // For a new number the login screen starts the profile screen instead of finishing, so the
        // test waits for a started activity.
        Driver.waitFor("the profile screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        UpdateNextevUserMessageActivity profile = Screens.open(login, UpdateNextevUserMessageActivity.class);
        ((EditText) profile.findViewById(R.id.lifestyle_upadate_user_message_nickname_edit)).setText("新用户");
        profile.findViewById(R.id.lifestyle_update_user_message_save_button).performClick();
        Driver.waitFor("the profile to be saved", profile::isFinishing);
        // Results are handed back in stack order, profile to login and then login to More.
        Screens.returnResult(profile, login);
        Screens.returnResult(login, more);

        assertTrue(LoginHelper.isLoggedIn(more));
        HashMap<String, String> user = UserPrefs.getInstance().getMessage(more);
        assertEquals(mobile, user.get("mobile"));
        assertEquals("新用户", user.get("name"));
        // The nickname has to reach the backend's user record as well as the local prefs.
        assertEquals("新用户", PointedApp.backend.accounts.users.get("86" + mobile).name);

        // A login-gated action now passes: the scanner opens instead of the login screen.
        more.findViewById(R.id.more_sweep_contain).performClick();
        // getNextStartedActivity consumes the intent, so the first activity started after this
        // click must be the scanner.
        assertEquals(CaptureCustomActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownNumberLogsInAndLogsOut() throws Exception {
        MoreActivity more = logIn("13800000000");
        HashMap<String, String> user = UserPrefs.getInstance().getMessage(more);
        assertEquals("小明", user.get("name"));
        assertTrue(LoginHelper.isLoggedIn(more));

        // The login manager hands the phone login's token on.
        String[] answer = new String[1];
        // Both callbacks write to the same slot. Matching the stored token therefore shows that
        // the success path ran.
        LoginManager.getInstance().dispatchMessage(new UserMessageCallBack<String>() {
            public void getMessageSuccess(String token) { answer[0] = token; }
            public void getMessageFail(String errorCode) { answer[0] = errorCode; }
            public boolean activityRunning() { return true; }
        });
        assertEquals(PreferenceHelper.getInstance(more).getString("token"), answer[0]);

        LoginHelper.logout(more);
        assertFalse(LoginHelper.isLoggedIn(more));
        // After logout the stored message is gone entirely (null), not just emptied.
        assertEquals(null, UserPrefs.getInstance().getMessage(more));
    }

    @Test
    public void theProfileEditorSavesNicknameGenderAndHeadImage() throws Exception {
        String mobile = newNumber();
        // Seeding the user before login makes the number a known one, so logIn takes the plain
        // login path and the editor starts from these values.
        AccountApi.User seeded = PointedApp.backend.accounts.newUser("86", mobile);
        seeded.name = "旧名";
        seeded.gender = "male";
        MoreActivity more = logIn(mobile);

        // startRegister from a logged-in screen opens the profile editor, which is prefilled from
        // the account.
        LoginHelper.startRegister(more);
        UpdateNextevUserMessageActivity editor = Screens.open(more, UpdateNextevUserMessageActivity.class);
        EditText nickname = (EditText) editor.findViewById(R.id.lifestyle_upadate_user_message_nickname_edit);
        assertEquals("旧名", nickname.getText().toString());
        nickname.setText("新名字");

        editor.findViewById(R.id.lifestyle_upadate_user_message_gender_edit).performClick();
        ChooseUpGrayActivity gender = Screens.open(editor, ChooseUpGrayActivity.class);
        // The lower button on the gender chooser gives female: the editor shows the Chinese label
        // and the backend stores female.
        gender.findViewById(R.id.choose_bellow_button).performClick();
        Screens.returnResult(gender, editor);
        assertEquals("女", ((TextView) editor.findViewById(R.id.lifestyle_upadate_user_message_gender_edit)).getText().toString());

        // Registers the MediaScanner provider below under the media store authority before the
        // photo path needs it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        editor.findViewById(R.id.lifestyle_user_message_header_image).performClick();
        // Building the chooser from the intent the editor started lets it be recreated later with
        // that same intent.
        ActivityController<ChooseUpGrayActivity> chooser = Robolectric.buildActivity(ChooseUpGrayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup();
        ChooseUpGrayActivity picture = chooser.get();
        // A gallery pick the media store finds nothing for leaves the chooser open.
        picture.findViewById(R.id.choose_bellow_button).performClick();
        // The gallery Uri falls under the stub provider's authority, and its query returns null
        // for every Uri, so the pick cannot be resolved.
        shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertFalse(picture.isFinishing());
        picture.findViewById(R.id.choose_up_button).performClick();
        // The camera app's part: it writes the photo where it was asked to, while Android
        // recreates the chooser behind it.
        ShadowActivity.IntentForResult camera = shadowOf(picture).getNextStartedActivityForResult();
        // Recreating before the result arrives checks that the chooser keeps its pending photo
        // target across recreation.
        picture = chooser.recreate().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The PNG is written to the file path given in EXTRA_OUTPUT, as a camera app would, so the
        // chooser finds it when the result arrives.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the chooser has to rely on the output path
        // it chose itself.
        shadowOf(picture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.returnResult(picture, editor);
        // Once the chooser returns, the editor opens the clip screen, and confirming the crop
        // hands the image back.
        ClipActivity clip = Screens.open(editor, ClipActivity.class);
        clip.findViewById(R.id.sure_clip_image_button).performClick();
        Screens.returnResult(clip, editor);

        editor.findViewById(R.id.lifestyle_update_user_message_save_button).performClick();
        Driver.waitFor("the profile to be saved", editor::isFinishing);
        Screens.returnResult(editor, more);

        assertEquals("新名字", seeded.name);
        assertEquals("female", seeded.gender);
        String head = seeded.head_image_url;
        // The uploaded file is looked up by the last path segment of the new head image URL.
        byte[] image = PointedApp.backend.files.get(head.substring(head.lastIndexOf('/') + 1));
        assertNotNull(image);
        assertEquals("新名字", UserPrefs.getInstance().getMessage(more).get("name"));
        assertEquals(head, UserPrefs.getInstance().getMessage(more).get("head_image_url"));
        // The new nickname also reaches the live chat's Vhall profile.
        Driver.waitFor("the Vhall profile", () -> PointedApp.backend.vhall.users.containsKey(seeded.profile_id)
                && "新名字".equals(PointedApp.backend.vhall.users.get(seeded.profile_id).get("name")));
    }

    /** Android's media scanner, which a camera request with a file Uri passes through. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every method name gets the same answer: arg is treated as a file path and returned as a
         * file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * With query always null, no Uri under this authority ever resolves to a row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aRegistrationOrProfileSaveThatCannotReachTheServerFailsVisibly() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = openLogin(more);
        enterNumberAndCode(login, newNumber());
        // Pointing the message host at PointedApp.freePort(), where the backend is not serving,
        // makes the register request fail.
        HostConfig.setMsgEnv(login, "http://127.0.0.1:" + PointedApp.freePort());
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();
        // The progress dialog is up as soon as the click is handled, and it must be hidden again
        // once the request fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Driver.waitFor("the progress to be hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        String mobile = newNumber();
        // The seeded name sits just under the nickname limit, so the editor opens with it intact.
        PointedApp.backend.accounts.newUser("86", mobile).name = "abcdefghijklmnopq九";
        // The backend URL is restored so that the second half can log in.
        HostConfig.setMsgEnv(login, PointedApp.backend.url());
        more = logIn(mobile);
        LoginHelper.startRegister(more);
        UpdateNextevUserMessageActivity editor = Screens.open(more, UpdateNextevUserMessageActivity.class);
        EditText nickname = (EditText) editor.findViewById(R.id.lifestyle_upadate_user_message_nickname_edit);
        // 19 of 20 with the Chinese character counted twice: one more letter in front still fits.
        nickname.getText().insert(0, "x");
        assertEquals("xabcdefghijklmnopq九", nickname.getText().toString());
        HostConfig.setMsgEnv(editor, "http://127.0.0.1:" + PointedApp.freePort());
        // Counting toasts before the click tells a new toast apart from any shown earlier in the
        // test.
        int toasts = ShadowToast.shownToastCount();
        editor.findViewById(R.id.lifestyle_update_user_message_save_button).performClick();
        Driver.waitFor("the network error", () -> ShadowToast.shownToastCount() > toasts);
        // The failed save was reported: back leaves without asking to discard.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aWrongOrMissingCodeAndAnInvalidNumberAreRefused() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = openLogin(more);
        EditText phone = (EditText) login.findViewById(R.id.lifestyle_login_or_register_phone_edit);
        EditText code = (EditText) login.findViewById(R.id.lifestyle_login_or_register_code_edit);

        // Five digits are refused with a toast as soon as the code button is pressed.
        phone.setText("12345");
        login.findViewById(R.id.lifestyle_login_or_register_code_button).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        enterNumberAndCode(login, "13800000000");
        // With a valid number and a sent code, an emptied code field is refused at once, with no
        // waiting.
        code.setText("");
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        String sent = PointedApp.backend.accounts.codes.get("8613800000000");
        // Picks a six-digit code that differs from the one sent, whatever the backend generated.
        code.setText(sent.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.lifestyle_login_or_regitser_button).performClick();
        Driver.waitFor("the refusal", () -> "手机号或验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(LoginHelper.isLoggedIn(login));
    }

    @Test
    public void aTokenTheServerNoLongerAcceptsAsksToLogInAgain() throws Exception {
        // Stored in prefs before More starts, as if an earlier session had logged in. The backend
        // does not accept this token.
        HashMap<String, String> stale = new HashMap<>();
        stale.put("access_token", "expired");
        stale.put("token_type", "Bearer");
        stale.put("name", "小明");
        UserPrefs.getInstance().saveMessage(RuntimeEnvironment.getApplication(), stale);

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Driver.waitFor("the log-in-again dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Driver.texts collects the dialog's text so the expected message can be found in it.
        assertTrue(Driver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        // The rejected token also leaves the app logged out.
        assertFalse(LoginHelper.isLoggedIn(more));
    }
}
