/*
 * Finishes sign-up for a user who arrived through a WeChat or Weibo login. It reads the
 * third-party profile and the platform name from the launching intent, then prefills nickname,
 * gender and avatar. It then asks for a phone number and a verification code. The send button
 * starts a countdown shown through codeHandler and asks the platform API for a code. Save copies
 * the edited nickname and gender into the profile and calls registerThirdParty with loginCallback.
 * On success, the result intent carries a bundle built from the first returned user entry and the
 * API's login response, and the activity finishes. The nickname watcher keeps the measured length
 * within MAX_NICKNAME_LENGTH by resizing the length filter.
 */
package cn.com.evsano.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.account.login.AccountManager;
import cn.com.evsano.account.login.CountdownController;
import cn.com.evsano.account.login.WeChatLogin;
import cn.com.evsano.account.login.WeiboLogin;
import cn.com.evsano.account.util.BitmapUtil;
import cn.com.evsano.account.util.NetworkUtils;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.account.model.Constants;
import cn.com.evsano.account.model.SelfHandler;
import cn.com.evsano.account.model.ThirdUserProfileResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.model.UserMessageData;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;

public class ThirdUserAddPhoneMessageActivity extends AccountBaseActivity {
    private Activity activity;
    /**
     * Budget for the measured nickname length. It is the initial length filter, the value restored
     * when the field empties, and the base that afterTextChanged subtracts from.
     */
    private final static int MAX_NICKNAME_LENGTH = 20;

    private LinearLayout parentLayout;
    private Button backButton;
    private ImageView headerImage;
    private EditText nicknameEdit;
    private Button nicknameClearButton;
    private TextView genderView;
    private Button chooseGenderButton;
    private EditText phoneEdit;
    private Button phoneClearButton;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button saveButton;
    private WeChatLogin wechatApi;
    private WeiboLogin weiboApi;
    private AccountManager currentApi;

    /**
     * lastPhone remembers the last complete 11-character number. lastNickname and currentNickname
     * hold the text before and after each edit. originalGender is the gender text shown after
     * prefill, restored when the picker returns no data.
     */
    private String platform, lastPhone, lastNickname, currentNickname, originalGender;
    private ThirdUserProfileResponse profile;
    /**
     * Matched in onActivityResult to recognise the gender picker's reply.
     */
    private final static int REQUEST_GENDER = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_user_get_phone_num_layout);
        initViews();
        activity = this;
        // Paired with setAlive(false) in onDestroy.
        codeHandler.setAlive(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent has to carry extras. "user_profile" must hold a
        // ThirdUserProfileResponse and "position" the platform name, otherwise a toast appears and
        // setup stops.
        ThirdUserProfileResponse userProfile = (ThirdUserProfileResponse) bundle
                .getSerializable("user_profile");
        String position = bundle.getString("position");
        if (userProfile == null || position == null) {
            ToastHelper.showToast(activity, "获取第三方信息失败");
            finish();
            // Returning here means the text watchers and the gender click listener are never
            // attached.
            return;
        } else {
            platform = position;
            profile = userProfile;
            nicknameEdit.setText(userProfile.name);
            // The filters may have dropped or cut the name, so the selection follows the field.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            // Only "male" and "female" map to display labels. Any other value, including null,
            // leaves the view empty, so originalGender then records "".
            if ("male".equals(userProfile.gender)) {
                genderView.setText("男");
            }
            if ("female".equals(userProfile.gender)) {
                genderView.setText("女");
            }
            originalGender = genderView.getText().toString();

            // The avatar loads only for a non-empty URL with a network available. The bitmap
            // arrives in headerTarget.
            if (!TextUtils.isEmpty(userProfile.head_image_url)) {
                if (NetworkUtils.isNetworkUnavailable(activity)) {
                    ToastHelper.showToast(activity, "未检测到可用网络");
                } else {
                    Glide.with(this).load(userProfile.head_image_url).asBitmap().into(headerTarget);
                }
            }
            // Only the API matching position is created and the other stays null, so each later
            // use is guarded by a platform check. A position other than these two creates neither.
            if (position.equals("wechat")) {
                wechatApi = new WeChatLogin();
                wechatApi.initialize(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
            }
            if (position.equals("weibo")) {
                weiboApi = new WeiboLogin();
                weiboApi.initialize(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
            }
        }

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the pre-edit text for comparison in afterTextChanged. When the field was
                // empty, slot 1 goes back to the plain MAX_NICKNAME_LENGTH cap, dropping any limit
                // set by earlier edits, for example after the clear button is used.
                if (TextUtils.isEmpty(s)) {
                    nicknameClearButton.setVisibility(View.INVISIBLE);
                }
                lastNickname = s.toString();
                if (TextUtils.isEmpty(lastNickname)) {
                    filters[1] = new InputFilter.LengthFilter(MAX_NICKNAME_LENGTH);
                    nicknameEdit.setFilters(filters);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nicknameClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    nicknameClearButton.setVisibility(View.INVISIBLE);
                }
                currentNickname = s.toString();
                // When the text grew, the length filter (slot 1, beside the emoji filter) caps the
                // total at what the remaining budget allows. For example, "ab中文" measures 6, so the
                // field may hold 4 + 14 = 18 characters. Recomputed on every addition, this stops
                // typing at a measured 20.
                if (currentNickname.length() > lastNickname.length() && measureLength(currentNickname) > 0) {
                    int length = currentNickname.length() + MAX_NICKNAME_LENGTH - measureLength(currentNickname);
                    filters[1] = new InputFilter.LengthFilter(length);
                    nicknameEdit.setFilters(filters);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (TextUtils.isEmpty(s)) {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneClearButton.setVisibility(View.VISIBLE);
                // Exactly 11 characters switches the send button to its lighter background, and
                // any other length, longer or shorter, restores the gray one.
                if (s.toString().length() == 11) {
                    sendCodeButton.setBackgroundResource(R.drawable.lifestyle_verify_code_light_gray_background_shape);
                } else {
                    sendCodeButton.setBackgroundResource(R.drawable.lifestyle_verify_code_gray_background_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
                // The first complete number is only remembered. When a later complete number
                // differs from it, the button text returns to the send label, replacing "send
                // again" or a countdown value.
                if (s.toString().length() == 11) {
                    if (!TextUtils.isEmpty(lastPhone) && !lastPhone.equals(s.toString())) {
                        sendCodeButton.setText("发送验证码");
                    }
                    lastPhone = s.toString();
                }
            }
        });

        // Does the same as chooseGenderButton in onButtonClick: it hides the keyboard, then opens
        // the picker with content "gender" under REQUEST_GENDER.
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent intent = new Intent(activity, ChooseUpGrayActivity.class);
                intent.putExtra("content", "gender");
                startActivityForResult(intent, REQUEST_GENDER);
            }
        });
        expandTouchArea(parentLayout, backButton);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_phone_back_button);
        headerImage = (ImageView) findViewById(R.id.lifestyle_third_ueser_get_phone_header_image);
        nicknameEdit = (EditText) findViewById(R.id.lifestyle_third_user_get_nickname_edit_text);
        nicknameEdit.setText("");
        nicknameClearButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_nickename_delete_button);
        genderView = (TextView) findViewById(R.id.lifestyle_third_ueser_get_phone_gender_edit);
        genderView.setText("");
        chooseGenderButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_phone_choose_gender_button);
        phoneEdit = (EditText) findViewById(R.id.lifestyle_third_ueser_get_phone_edit);
        phoneEdit.setText("");
        phoneClearButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_phone_delete_button);
        codeEdit = (EditText) findViewById(R.id.lifestyle_third_ueser_get_phone_code_edit);
        codeEdit.setText("");
        sendCodeButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_phone_code_button);
        saveButton = (Button) findViewById(R.id.lifestyle_third_ueser_get_phone_save_button);
        parentLayout = (LinearLayout) findViewById(R.id.third_add_phone_back_parent);
        headerImage.setClickable(true);
        // Slot 1 of the inherited filters array starts as the plain cap, and the nickname watcher
        // later replaces only this slot.
        filters[1] = new InputFilter.LengthFilter(MAX_NICKNAME_LENGTH);
        nicknameEdit.setFilters(filters);
        phoneClearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onButtonClick(View button) {
        if (button == backButton) {
            finish();
        }
        if (button == nicknameClearButton) {
            nicknameEdit.setText("");
        }
        if (button == chooseGenderButton) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            Intent intent = new Intent(activity, ChooseUpGrayActivity.class);
            intent.putExtra("content", "gender");
            startActivityForResult(intent, REQUEST_GENDER);
        }
        if (button == phoneClearButton) {
            phoneEdit.setText("");
        }
        if (button == sendCodeButton) {
            String phone = phoneEdit.getText().toString();
            // An empty number is ignored silently, while an invalid number or no network shows a
            // toast. All three return before the countdown starts, so the button stays clickable.
            if (TextUtils.isEmpty(phone)) {
                return;
            } else if (!isValidPhone(phone)) {
                ToastHelper.showToast(this, "请输入正确的手机号");
                return;
            } else if (NetworkUtils.isNetworkUnavailable(activity)) {
                ToastHelper.showToast(activity, "未检测到可用网络");
                return;
            }
            // The countdown starts and the button is disabled before the request is sent. Only
            // codeHandler receiving 0 makes the button clickable again.
            CountdownController.startCountdown(codeHandler);
            sendCodeButton.setClickable(false);
            if (platform.equals("wechat")) {
                wechatApi.sendVerificationCode(phone, Constants.COUNTRYCODE);
                currentApi = wechatApi;
            }
            if (platform.equals("weibo")) {
                weiboApi.sendVerificationCode(phone, Constants.COUNTRYCODE);
                currentApi = weiboApi;
            }
            // Focus moves to the code field so the user can type the code as soon as it arrives.
            codeEdit.requestFocus();
        }
        if (button == saveButton) {
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            // Checks run in order: phone, then code, then network. The profile is modified only
            // after all three pass.
            if (!isValidPhone(phoneEdit.getText().toString())) {
                ToastHelper.showToast(this, "请输入正确的手机号");
            } else if (TextUtils.isEmpty(codeEdit.getText())) {
                ToastHelper.showToast(this, "请输入验证码");
            } else if (NetworkUtils.isNetworkUnavailable(activity)) {
                ToastHelper.showToast(activity, "未检测到可用网络");
            } else {
                // An empty nickname keeps the third-party name. A gender text other than the two
                // labels, such as the empty prefill, leaves profile.gender as received.
                if (!TextUtils.isEmpty(nicknameEdit.getText())) {
                    profile.name = nicknameEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(genderView.getText())) {
                    if (genderView.getText().toString().equals("男")) {
                        profile.gender = "male";
                    }
                    if (genderView.getText().toString().equals("女")) {
                        profile.gender = "female";
                    }
                }
                // loginCallback reads the login response from currentApi.
                if (platform.equals("wechat")) {
                    currentApi = wechatApi;
                    wechatApi.registerThirdParty(profile, phone, code, loginCallback);
                }
                if (platform.equals("weibo")) {
                    currentApi = weiboApi;
                    weiboApi.registerThirdParty(profile, phone, code, loginCallback);
                }
            }
        }
    }

    @Override
    protected void onImageClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK reply with extras sets the returned gender string. A reply without data or extras
        // restores originalGender, whatever its result code. A non-OK reply that does carry extras
        // leaves the view unchanged.
        if (requestCode == REQUEST_GENDER && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String sex = data.getStringExtra("gender");
            genderView.setText(sex);
        }
        if (requestCode == REQUEST_GENDER && (data == null || data.getExtras() == null)) {
            genderView.setText(originalGender);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeHandler.setAlive(false);
        wechatApi = null;
        weiboApi = null;
    }

    /**
     * msg.what is shown with an "s" suffix, so 37 becomes "37s". A value of 0 ends the countdown
     * by showing the resend label and making the button clickable again.
     */
    private SelfHandler codeHandler = new SelfHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendCodeButton.setText("再次发送");
                sendCodeButton.setClickable(true);
            } else {
                sendCodeButton.setText(msg.what + "s");
            }
        }
    };

    /**
     * Clears the placeholder background resource so that only the bitmap processed by
     * BitmapUtil.toHeadBitmap is shown.
     */
    private SimpleTarget<Bitmap> headerTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation transition) {
            headerImage.setBackgroundResource(0);
            headerImage.setImageBitmap(BitmapUtil.toHeadBitmap(resource));
        }
    };

    /**
     * Only a UserMessageData success is acted on. It sets RESULT_OK with a bundle from the first
     * returned entry and currentApi's login response, then finishes. Any other object type leaves
     * the screen open.
     */
    private UserMessageCallBack loginCallback = new UserMessageCallBack() {
        @Override
        public void getMessageSuccess(Object obj) {
            if (obj instanceof UserMessageData) {
                UserMessageData data = (UserMessageData) obj;
                Intent intent = new Intent();
                intent.putExtras(buildResultBundle(data.data.get(0), currentApi.getLoginResponse()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void getMessageFail(final String toast) {
            if (!TextUtils.isEmpty(toast)) {
                // Only a non-empty failure message replaces the inherited saveStatus, so an empty
                // message keeps the previous value.
                saveStatus = toast;
            }
        }

        @Override
        public boolean activityRunning() {
            return false;
        }
    };
}
