/*
 * Signs a user in by phone number and one-time code, or through WeChat or Weibo, and returns the
 * account data to the caller as a result bundle. Each login button makes its own manager
 * LoginManager's HTTP client again and records loginType. Every route reports to the shared
 * callBack, which uses loginType to pick where the login response comes from. The callback either
 * finishes with a result or opens a follow-up screen, whose reply arrives in onActivityResult. A
 * countdown drives the code button's label through handler.
 */
package cn.com.evsano.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.evsano.R;
import cn.com.evsano.account.login.CountdownController;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.login.PhoneLoginManager;
import cn.com.evsano.account.login.RegisterManager;
import cn.com.evsano.account.login.WeChatLogin;
import cn.com.evsano.account.login.WeiboLogin;
import cn.com.evsano.account.model.Constants;
import cn.com.evsano.account.model.SelfHandler;
import cn.com.evsano.account.model.ThirdUserProfileResponse;
import cn.com.evsano.account.model.UserLoginResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.model.UserMessageData;
import cn.com.evsano.account.util.NetworkUtils;
import cn.com.evsano.account.util.ToastHelper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class LifeStyleLoginOrRegisterActivity extends AccountBaseActivity {

    private PhoneLoginManager phoneLoginManager;
    private RegisterManager registerManager;
    private WeChatLogin wechatLogin;
    private WeiboLogin weiboLogin;
    private Activity activity;
    private UserMessageData userMessageData;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button backButton;
    private Button wechatButton;
    private Button weiboButton;
    private Button deleteButton;
    private LinearLayout backParent;
    private SsoHandler ssoHandler;
    private Button loginButton;
    /**
     * Last full-length number typed. Switching to a different full number resets the code button's
     * label, so a fresh code can be requested.
     */
    private String lastPhone;
    /**
     * Which route started the current login. The shared callback reads it to decide how to read
     * the reply, so each login branch sets it when starting.
     */
    private LoginType loginType;
    /**
     * Blocks repeated WeChat taps while a WeChat login is under way. It is set back to true by a
     * failure callback and in onRestart.
     */
    private boolean wechatAvailable;
    /**
     * Login response kept while the new-user details screen is open, so its reply can still be
     * turned into a result.
     */
    private UserLoginResponse userLoginResponse;
    /**
     * Length at which the number counts as complete. It is used for the code button's background
     * and for resetting its label.
     */
    private static final int PHONE_DIGITS = 11;
    /**
     * Request codes for the third-party add-phone screen (100) and the new-user details screen
     * (200).
     */
    private static final int REQUEST_THIRD_PARTY = 100;
    private static final int REQUEST_NEXTEV_UPDATE = 200;

    private enum LoginType {
        NEXTEV, WECHAT, WEIBO
    }


    /**
     * Receives countdown ticks where what holds the seconds left, so a what of 5 shows "5s". A
     * what of 0 restores the retry label and makes the button clickable again after onButtonClick
     * disabled it.
     */
    private SelfHandler handler = new SelfHandler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                codeButton.setText("再次获取");
                codeButton.setClickable(true);
            } else {
                codeButton.setText(msg.what + "s");
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifestyle_login_or_register_layout);

        initViews();

        activity = this;


        // All managers get the same activity and credentials. The last useHttp call here passes
        // weiboLogin, and each login tap below calls useHttp again with its own manager.
        phoneLoginManager = new PhoneLoginManager();
        phoneLoginManager.initialize(activity,  "YOUR_CLIENT_ID",  "YOUR_CLIENT_SECRET");
        registerManager = new RegisterManager();
        registerManager.initialize(activity, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        LoginManager.getInstance().useHttp(phoneLoginManager);

        wechatLogin = new WeChatLogin();
        wechatLogin.initialize(activity,  "YOUR_CLIENT_ID",  "YOUR_CLIENT_SECRET");

        LoginManager.getInstance().useHttp(wechatLogin);


        weiboLogin = new WeiboLogin();
        weiboLogin.initialize(activity,  "YOUR_CLIENT_ID",  "YOUR_CLIENT_SECRET");
        LoginManager.getInstance().useHttp(weiboLogin);

        // Kept so onActivityResult can hand results to the Weibo SDK's sign-on flow.
        ssoHandler = weiboLogin.getSsoHandler();


        loginType = LoginType.NEXTEV;
        // Paired with setAlive(false) in onDestroy.
        handler.setAlive(true);
        wechatAvailable = true;

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (TextUtils.isEmpty(s)){
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change shows the delete button. afterTextChanged hides it again if the field
                // ends up empty.
                deleteButton.setVisibility(View.VISIBLE);


                // A full-length number gets the lighter background. For example, 10 digits keep
                // the grey one.
                if (s.toString().length() == PHONE_DIGITS) {
                    codeButton.setBackgroundResource(R.drawable.lifestyle_verify_code_light_gray_background_shape);


                } else {
                    codeButton.setBackgroundResource(R.drawable.lifestyle_verify_code_gray_background_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s)){
                    deleteButton.setVisibility(View.INVISIBLE);
                }

                if (s.toString().length() == PHONE_DIGITS) {

                    // Only a switch from one full number to another resets the label. The first
                    // full number has nothing to compare against.
                    if (!TextUtils.isEmpty(lastPhone) && !lastPhone.equals(s.toString())) {
                        codeButton.setText("发送验证码");
                    }

                    lastPhone = s.toString();

                }
            }
        });

        expandTouchArea(backParent, backButton);
    }

    /**
     * Returning after the screen was stopped unlocks the WeChat button, so an abandoned WeChat
     * login can be retried.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        wechatAvailable = true;
    }


    private void initViews() {

        backButton = (Button) findViewById(R.id.lifestyle_login_or_register_back_button);
        phoneEdit = (EditText) findViewById(R.id.lifestyle_login_or_register_phone_edit);
        phoneEdit.setText("");
        codeEdit = (EditText) findViewById(R.id.lifestyle_login_or_register_code_edit);
        codeEdit.setText("");
        codeButton = (Button) findViewById(R.id.lifestyle_login_or_register_code_button);
        wechatButton = (Button) findViewById(R.id.lifestyle_wechat_third_login_button);
        weiboButton = (Button) findViewById(R.id.lifestyle_weibo_third_login_button);
        loginButton = (Button) findViewById(R.id.lifestyle_login_or_regitser_button);
        deleteButton = (Button) findViewById(R.id.lifestyle_login_or_register_delete_button);
        backParent = (LinearLayout) findViewById(R.id.login_or_register_back_parent);
        deleteButton.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onButtonClick(View v) {

        // Each branch below is checked in turn rather than as else-if. Only the code and login
        // branches use the number.
        String phone = phoneEdit.getText().toString();

        if (v == backButton) {
            finish();

        }

        if (v == deleteButton) {
            phoneEdit.setText("");
            deleteButton.setVisibility(View.INVISIBLE);
        }


        if (v == codeButton) {

            // An empty field is ignored silently. A non-empty but invalid number gets a toast.
            if (TextUtils.isEmpty(phone)) {
                return;
            }


            if (!isValidPhone(phone)) {
                ToastHelper.showToast(this, "请输入正确的手机号");
                return;
            }


            if (NetworkUtils.isNetworkUnavailable(activity)) {
                ToastHelper.showToast(activity, "未检测到可用网络");
                return;
            }


            phoneLoginManager.sendVerificationCode(phone, Constants.COUNTRYCODE);
            CountdownController.startCountdown(handler);
            // Stays unclickable until the handler receives the countdown's 0 tick.
            codeButton.setClickable(false);
            codeEdit.requestFocus();


        }


        if (v == wechatButton) {

            if (!wechatAvailable){
                return;
            }

            wechatLogin.setProgressDialog(progressDialog);
            showProgress();
            LoginManager.getInstance().useHttp(wechatLogin);
            wechatLogin.setCallback(callBack);
            // WeChat answers through wxapi.WXEntryActivity, which hands the reply to the login
            // registered here. Registered on each tap, because every account screen's onDestroy
            // resets LoginManager.
            LoginManager.getInstance().setWeChatLogin(wechatLogin);
            wechatLogin.login();
            wechatLogin.setLoggedIn(false);
            loginType = LoginType.WECHAT;
            LoginManager.getInstance().setLoggedIn(true);
            LoginManager.getInstance().useHttp(wechatLogin);
            // Locks further WeChat taps until a failure callback or onRestart unlocks them.
            wechatAvailable = false;
        }


        if (weiboButton == v) {

            weiboLogin.setProgressDialog(progressDialog);
            LoginManager.getInstance().useHttp(weiboLogin);
            weiboLogin.setLoggedIn(false);
            weiboLogin.setCallback(callBack);
            weiboLogin.login();
            // The Weibo reply reaches the callback after onActivityResult forwards the sign-on
            // result to ssoHandler.
            loginType = LoginType.WEIBO;

        }

        // Any tap reaches this line because the branches above do not return. Only the login
        // branch uses the code.
        String code = codeEdit.getText().toString();

        if (v == loginButton) {

            phoneLoginManager.setProgressDialog(progressDialog);

            if (!isValidPhone(phone)) {
                ToastHelper.showToast(this, "请输入正确的手机号");
                return;
            }


            if (TextUtils.isEmpty(code)) {
                ToastHelper.showToast(this, "请输入验证码");
                return;
            }


            if (NetworkUtils.isNetworkUnavailable(activity)) {
                ToastHelper.showToast(activity, "未检测到可用网络");
                return;
            }

            // Set before the request so the callback treats the reply as a phone login.
            loginType = LoginType.NEXTEV;
            LoginManager.getInstance().useHttp(phoneLoginManager);

            // isMobileRegistered chooses between registering by binding the phone and logging in with
            // the code. The success callback repeats the same check to pick where the login
            // response comes from.
            if (!phoneLoginManager.isMobileRegistered()) {
                showProgress();
                // Only this registering path shows the spinner before its request. callBack hides
                // it on both success and failure.
                registerManager.bindMobile(phone, "", Constants.COUNTRYCODE, code, callBack);
            } else {
                phoneLoginManager.loginWithCode(phone, Constants.COUNTRYCODE, code, callBack);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded on every result so the Weibo SDK sees its own replies. The checks below only
        // act on this screen's two request codes.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // A follow-up screen that returns extras has its result passed straight on to this
        // screen's caller.
        if (requestCode == REQUEST_THIRD_PARTY && resultCode == RESULT_OK && data.getExtras() != null) {
            setResult(RESULT_OK, data);
            finish();
        }

        else if (requestCode == REQUEST_NEXTEV_UPDATE && resultCode == RESULT_OK && data.getExtras() != null) {
            setResult(RESULT_OK, data);
            finish();
        }

        // If the details screen comes back with no data, sign-in still completes, using the data
        // and login response stored when that screen was opened.
        if (requestCode == REQUEST_NEXTEV_UPDATE && data == null) {
            Intent intentForNextev = new Intent();
            intentForNextev.putExtras(buildResultBundle(userMessageData.data.get(0), userLoginResponse));
            setResult(RESULT_OK, intentForNextev);
            finish();
        }

        // A third-party follow-up closed without data leaves this screen open and asks the user to
        // log in again.
        if (requestCode == REQUEST_THIRD_PARTY && data == null) {
            ToastHelper.showToast(activity, "第三方登录未操作成功,请重新登陆");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the managers and the Weibo handler, and marks the handler not alive as the
        // counterpart of onCreate.
        phoneLoginManager = null;
        wechatLogin = null;
        weiboLogin = null;
        registerManager = null;
        handler.setAlive(false);
        ssoHandler = null;
    }


    /**
     * Shared by every login route. Success branches first on loginType, then on the reply's type.
     * UserMessageData finishes with a result. ThirdUserProfileResponse opens the add-phone screen,
     * with the route's name in "position".
     */
    private UserMessageCallBack callBack = new UserMessageCallBack() {

        @Override
        public void getMessageSuccess(Object object) {
            hideProgress();

            if (loginType == LoginType.NEXTEV) {

                if (object instanceof UserMessageData) {

                    userMessageData = ((UserMessageData) object);

                    // Same registration check as in onButtonClick. An unregistered number opens
                    // the details screen with the register manager's response. A registered one
                    // finishes at once with the phone manager's response.
                    if (!phoneLoginManager.isMobileRegistered()) {

                        userLoginResponse = registerManager.getLoginResponse();

                        Intent intentForRegister = new Intent(activity, UpdateNextevUserMessageActivity.class);
                        startActivityForResult(intentForRegister, REQUEST_NEXTEV_UPDATE);

                    } else {

                        userLoginResponse = phoneLoginManager.getLoginResponse();

                        Intent intentForLogin = new Intent();
                        // Only the first entry of the returned user data goes into the result.
                        intentForLogin.putExtras(buildResultBundle(userMessageData.data.get(0), userLoginResponse));
                        setResult(RESULT_OK, intentForLogin);
                        finish();
                    }
                }
            }

            else if(loginType == LoginType.WECHAT) {

                if (object instanceof UserMessageData) {

                    UserMessageData userMessageData = (UserMessageData) object;
                    Intent intentForWechatLogin = new Intent();
                    UserLoginResponse response = wechatLogin.getLoginResponse();
                    intentForWechatLogin.putExtras(buildResultBundle(userMessageData.data.get(0), response));
                    setResult(RESULT_OK, intentForWechatLogin);

                    finish();
                }


                if (object instanceof ThirdUserProfileResponse) {

                    ThirdUserProfileResponse userProfileResponse = (ThirdUserProfileResponse) object;
                    Intent intent = new Intent(activity, ThirdUserAddPhoneMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_profile", userProfileResponse);
                    bundle.putString("position", "wechat");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_THIRD_PARTY);
                }
            }


            else if (loginType == LoginType.WEIBO) {

                if (object instanceof UserMessageData) {

                    UserMessageData userMessageData = (UserMessageData) object;
                    Intent weiboIntent = new Intent();
                    weiboIntent.putExtras(buildResultBundle(userMessageData.data.get(0), weiboLogin.getLoginResponse()));
                    setResult(RESULT_OK, weiboIntent);
                    finish();
                }

                if (object instanceof ThirdUserProfileResponse) {

                    ThirdUserProfileResponse userProfileResponse = (ThirdUserProfileResponse) object;
                    Intent intent = new Intent(activity, ThirdUserAddPhoneMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_profile", userProfileResponse);
                    bundle.putString("position", "weibo");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_THIRD_PARTY);

                }
            }

        }


        @Override
        public boolean activityRunning() {

            return false;
        }

        /**
         * A refused or failed login leaves this screen usable again: no spinner, and the WeChat
         * button unlocked.
         */
        @Override
        public void getMessageFail(String errorMessage) {
            hideProgress();
            wechatAvailable = true;
        }
    };


}
