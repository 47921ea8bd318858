/*
 * Walks the app's WeChat and Weibo login and binding flows screen by screen. The SDK classes
 * answer for the accounts chosen through StandInAccounts, and PointedApp.backend holds the users,
 * sent codes and third-party owners. A WeChat reply arrives as an intent that WXEntryActivity must
 * be built with, which answerFromWeChat does, while Weibo answers run on the main looper. Results
 * pass between screens by hand through Screens, and asynchronous steps are polled with
 * Driver.waitFor. Both SDKs' cancel flags are static, so the test that sets them clears them in
 * finally.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import backend.AccountApi;

import cn.com.evsano.account.activity.ChooseUpGrayActivity;
import cn.com.evsano.account.activity.LifeStyleLoginOrRegisterActivity;
import cn.com.evsano.account.activity.NextevBinderThirdUserActivity;
import cn.com.evsano.account.activity.ThirdUserAddPhoneMessageActivity;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.ui.activity.MoreActivity;
import cn.com.evsano.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.StandInAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdPartyLoginTest {

    /** Android's part of WeChat's answer: it starts the app's entry point with the reply. */
    static void answerFromWeChat() {
        // Consumes the application's next started activity, so it must run right after the click
        // that asks WeChat, before anything else starts an activity.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    /** The uid the stand-in Weibo app has for a user, asked as the app would. */
    static String weiboUid(String user) {
        // The uid comes from the same account the app itself is answered with after this useUser
        // call.
        com.sina.weibo.sdk.auth.sso.StandInAccounts.useUser(user);
        final Bundle[] answer = new Bundle[1];
        new SsoHandler(null, null).authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                answer[0] = values;
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onCancel() {
            }
        });
        // Idling the main looper runs the listener before the uid is read; only onComplete fills
        // answer[0].
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0].getString("uid");
    }

    /** The binding screen of a logged-in user, with the platform's switch turned on and confirmed. */
    static NextevBinderThirdUserActivity switchOn(MoreActivity more, int switchId) {
        LoginHelper.startBind(more);
        NextevBinderThirdUserActivity bind = Screens.open(more, NextevBinderThirdUserActivity.class);
        // The switch opens a confirmation dialog, and its right button confirms before the bind
        // starts.
        bind.findViewById(switchId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_buttpn).performClick();
        return bind;
    }

    @Test
    public void aNewWeChatUserAddsProfileAndPhoneAndIsLoggedIn() throws Exception {
        String mobile = AccountTest.newNumber();
        // A WeChat account named after a fresh number, so no backend user is linked to it yet and
        // the login has to ask for a phone.
        StandInAccounts.useUser("new-" + mobile);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = AccountTest.openLogin(more);
        login.findViewById(R.id.lifestyle_wechat_third_login_button).performClick();
        answerFromWeChat();

        // peek leaves the intent in place, so the next line can consume it with
        // getNextStartedActivity.
        Driver.waitFor("the add-phone screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<ThirdUserAddPhoneMessageActivity> screen = Robolectric.buildActivity(
                ThirdUserAddPhoneMessageActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ThirdUserAddPhoneMessageActivity addPhone = screen.get();
        ((EditText) addPhone.findViewById(R.id.lifestyle_third_ueser_get_phone_edit)).setText(mobile);
        addPhone.findViewById(R.id.lifestyle_third_ueser_get_phone_code_button).performClick();
        AccountApi accounts = PointedApp.backend.accounts;
        // The backend keeps sent codes under 86 followed by the number, so the wait ends once the
        // app has asked for one.
        Driver.waitFor("the code for " + mobile, () -> accounts.codes.containsKey("86" + mobile));
        // Turned while the code is on its way.
        addPhone = screen.recreate().get();
        // After recreate, every view is looked up on the new instance, and the nickname must still
        // come prefilled from the WeChat profile.
        EditText nickname = (EditText) addPhone.findViewById(R.id.lifestyle_third_user_get_nickname_edit_text);
        assertTrue(nickname.getText().toString().startsWith("微信用户"));
        nickname.setText("微信新人");
        addPhone.findViewById(R.id.lifestyle_third_ueser_get_phone_gender_edit).performClick();
        ChooseUpGrayActivity gender = Screens.open(addPhone, ChooseUpGrayActivity.class);
        // The lower choice, which the backend later records as female.
        gender.findViewById(R.id.choose_bellow_button).performClick();
        Screens.returnResult(gender, addPhone);
        ((EditText) addPhone.findViewById(R.id.lifestyle_third_ueser_get_phone_code_edit)).setText(accounts.codes.get("86" + mobile));
        // Saves after typing the code the backend generated for this number.
        addPhone.findViewById(R.id.lifestyle_third_ueser_get_phone_save_button).performClick();
        Driver.waitFor("the add-phone screen to finish", addPhone::isFinishing);
        // Results travel back in order, from add-phone to login and then from login to the More
        // screen, which then reads the logged-in state.
        Screens.returnResult(addPhone, login);
        Screens.returnResult(login, more);

        assertTrue(LoginHelper.isLoggedIn(more));
        assertEquals(mobile, UserPrefs.getInstance().getMessage(more).get("mobile"));
        AccountApi.User user = accounts.users.get("86" + mobile);
        assertEquals("微信新人", user.name);
        assertEquals("female", user.gender);
        // Saving linked the WeChat identity as the user's first third-party entry.
        assertEquals("wechat", user.thirdParty.get(0).get("network"));

        // The identity is linked now: the next WeChat login goes straight in.
        LoginHelper.logout(more);
        // With the identity now linked, this login finishes the screen without any add-phone step.
        LifeStyleLoginOrRegisterActivity again = AccountTest.openLogin(more);
        again.findViewById(R.id.lifestyle_wechat_third_login_button).performClick();
        answerFromWeChat();
        Driver.waitFor("the login screen to finish", again::isFinishing);
        Screens.returnResult(again, more);
        assertEquals(mobile, UserPrefs.getInstance().getMessage(more).get("mobile"));
    }

    @Test
    public void aKnownWeiboUserLogsIn() throws Exception {
        String mobile = AccountTest.newNumber();
        // The user exists and is bound to the Weibo uid before the app asks, so the login screen
        // finishes by itself without a registration step.
        AccountApi.User known = PointedApp.backend.accounts.newUser("86", mobile);
        known.name = "微博老友";
        PointedApp.backend.oauth.bind(known, "weibo", weiboUid("known-" + mobile));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = AccountTest.openLogin(more);
        login.findViewById(R.id.lifestyle_weibo_third_login_button).performClick();
        Driver.waitFor("the login screen to finish", login::isFinishing);
        Screens.returnResult(login, more);

        assertTrue(LoginHelper.isLoggedIn(more));
        assertEquals(mobile, UserPrefs.getInstance().getMessage(more).get("mobile"));
        // The name shown comes from the backend user, set before binding.
        assertEquals("微博老友", UserPrefs.getInstance().getMessage(more).get("name"));
    }

    @Test
    public void aLoggedInUserBindsWeChat() throws Exception {
        String mobile = AccountTest.newNumber();
        AccountApi.User user = PointedApp.backend.accounts.newUser("86", mobile);
        MoreActivity more = AccountTest.logIn(mobile);
        // Chosen after login, so the bind is answered with this fresh WeChat account.
        StandInAccounts.useUser("bind-" + mobile);

        NextevBinderThirdUserActivity bind = switchOn(more, R.id.wechat_binder_switch);
        answerFromWeChat();
        // Success shows as RESULT_OK on the bind screen, polled because the bind completes only
        // after the backend answers.
        Driver.waitFor("the bind", () -> shadowOf(bind).getResultCode() == Activity.RESULT_OK);

        assertEquals("绑定成功   +5积分", ShadowToast.getTextOfLatestToast());
        assertEquals("wechat", user.thirdParty.get(0).get("network"));
        // The user's credit of 5 matches the +5 in the toast.
        assertEquals(5, user.credit);
        assertTrue(((Switch) bind.findViewById(R.id.wechat_binder_switch)).isChecked());
    }

    @Test
    public void aCancelledAuthorizationLeavesTheLoginScreenUsable() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        LifeStyleLoginOrRegisterActivity login = AccountTest.openLogin(more);
        StandInAccounts.setCancel(true);
        com.sina.weibo.sdk.auth.sso.StandInAccounts.setCancel(true);
        try {
            login.findViewById(R.id.lifestyle_wechat_third_login_button).performClick();
            answerFromWeChat();
            assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
            // The latest dialog must not be left showing after the cancel, and nobody may be
            // logged in.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(LoginManager.getInstance().isLoggedIn());

            login.findViewById(R.id.lifestyle_weibo_third_login_button).performClick();
            Driver.run(200);
            // Exactly two toasts, one per cancelled attempt, so the Weibo cancel was reported and
            // nothing else was shown.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInAccounts.setCancel(false);
            com.sina.weibo.sdk.auth.sso.StandInAccounts.setCancel(false);
        }
        assertFalse(login.isFinishing());
        assertFalse(LoginHelper.isLoggedIn(login));
        // The WeChat button is free again.
        login.findViewById(R.id.lifestyle_wechat_third_login_button).performClick();
        // The click starts an activity again, showing that the cancelled WeChat attempt released
        // the button.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bindingAWeiboAccountOfAnotherUserIsRefused() throws Exception {
        AccountApi.User other = PointedApp.backend.accounts.newUser("86", AccountTest.newNumber());
        // The uid belongs to an account bound to another user first, so the logged-in user's bind
        // must be refused.
        String uid = weiboUid("taken-" + other.mobile);
        PointedApp.backend.oauth.bind(other, "weibo", uid);
        String mobile = AccountTest.newNumber();
        AccountApi.User user = PointedApp.backend.accounts.newUser("86", mobile);
        MoreActivity more = AccountTest.logIn(mobile);

        NextevBinderThirdUserActivity bind = switchOn(more, R.id.weibo_binder_switch);
        // The refusal is seen through its toast text, polled because it arrives only after the
        // backend answers.
        Driver.waitFor("the refusal", () -> "该微博帐号已经被绑定".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(((Switch) bind.findViewById(R.id.weibo_binder_switch)).isChecked());
        assertTrue(user.thirdParty.isEmpty());
        // The owner under weibo/ plus the uid is still the other user.
        assertSame(other, PointedApp.backend.oauth.owners.get("weibo/" + uid));
    }
}
