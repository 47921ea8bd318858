/*
 * Shows the account summary and keeps it in step with the stored login data. Each onResume calls
 * refreshUserInfo, which reads the auth parameters from AccountPresenter and then either fills the
 * logged-in block and starts two requests, or returns the fields to their logged-out defaults. The
 * check-in status answer lands in requestCheckInStatus's Volley listener. The profile answer comes
 * back through onProfileLoaded, the ProfileCallback method this activity hands to the presenter.
 * The check-in button's text doubles as state: the status listener and onLoadingChanged write it,
 * and onClick reads it to choose between checking in and showing a toast.
 */
package cn.com.evsano.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.util.Logger;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.BaseResponse;
import cn.com.evsano.model.ProfileModel;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.presenter.AccountPresenter;
import cn.com.evsano.ui.callback.ProfileCallback;
import cn.com.evsano.widgets.fonts.LightTextView;
import cn.com.evsano.widgets.fonts.RegularButton;
import cn.com.evsano.widgets.fonts.RegularTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Account summary screen. It shows either the logged-in block (name, avatar, points, check-in) or
 * the login prompt, and routes taps to login, messages, the capture screen, My Next EV and settings.
 */
public class MoreActivity extends HostActivity implements View.OnClickListener, ProfileCallback {

    private static final String TAG = "MoreActivity";
    private RelativeLayout noLoginLayout;
    private LinearLayout loggedInLayout;
    private RegularButton checkInButton;
    private AppCompatImageButton closeButton;
    private RelativeLayout myMessageLayout;
    private RelativeLayout sweepLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout myNextEvLayout;
    private CircleImageView userHead;
    private RegularTextView userName;
    private RegularTextView integral;
    private LightTextView integralDiff;
    private LightTextView integralLevel;
    private LightTextView currentIntegral;
    private ProgressBar integralProgress;
    private RelativeLayout userInfoLayout;
    /**
     * Created in onCreate with this activity as its ProfileCallback, and replaced with a new
     * instance on every logged-out refresh.
     */
    private AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        noLoginLayout = (RelativeLayout) findViewById(R.id.layout_no_login);
        loggedInLayout = (LinearLayout)findViewById(R.id.layout_has_login);
        userInfoLayout = (RelativeLayout) findViewById(R.id.layout_user_info);
        myMessageLayout = (RelativeLayout) findViewById(R.id.more_my_message_contain);
        sweepLayout = (RelativeLayout) findViewById(R.id.more_sweep_contain);
        settingLayout = (RelativeLayout) findViewById(R.id.more_setting_contain);
        myNextEvLayout = (RelativeLayout) findViewById(R.id.more_my_nextev_contain);
        closeButton = (AppCompatImageButton) findViewById(R.id.more_close);
        checkInButton = (RegularButton) findViewById(R.id.more_check_in);
        userHead = (CircleImageView) findViewById(R.id.more_user_head);
        userName = (RegularTextView) findViewById(R.id.more_user_name);
        integral = (RegularTextView) findViewById(R.id.more_integral);
        integralLevel = (LightTextView) findViewById(R.id.more_integral_level);
        integralDiff = (LightTextView) findViewById(R.id.more_integral_diff);
        currentIntegral = (LightTextView)findViewById(R.id.more_current_integral);
        integralProgress = (ProgressBar) findViewById(R.id.more_integral_progress);

        accountPresenter = new AccountPresenter(this);
        myMessageLayout.setOnClickListener(this);
        sweepLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        myNextEvLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        noLoginLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Refreshing here rather than only in onCreate means a login or logout done in another
        // screen shows up as soon as this one is back in front.
        refreshUserInfo();
        super.onResume();
    }

    /**
     * Nothing happens while accountPresenter is null. A non-empty user info map counts as logged in. A
     * null or empty map resets every field that onProfileLoaded fills, so no points or level from
     * the previous user remain visible.
     */
    private void refreshUserInfo() {
        if(accountPresenter != null){
            HashMap<String,String> userInfo = accountPresenter.getAuthParams(this);
            if (userInfo!=null && !userInfo.isEmpty()){

                // Fired first, but its result only lands later in the Volley listener, so the name
                // and avatar below are set before the button can change.
                requestCheckInStatus();
                String head = userInfo.get("head_image_url");
                // Only a non-empty URL is loaded; without one the image view keeps whatever it
                // showed before, and the fallback is the same icon the logged-out branch sets.
                if(StringUtils.isNotEmpty(head))
                    getImageLoader().load(head).fallback(R.drawable.icon_check_in).dontAnimate().into(userHead);
                String name = userInfo.get("name");
                if(name.equals("")){
                    userName.setText(getString(R.string.default_nickname));
                }else{
                    userName.setText(name);
                }
                // Uses the activity's loading controller; the points, level and progress bar are
                // filled when onProfileLoaded is called.
                accountPresenter.loadProfile(getLoadingController());
                loggedInLayout.setVisibility(View.VISIBLE);
                noLoginLayout.setVisibility(View.GONE);
            }else{
                userHead.setImageResource(R.drawable.icon_check_in);
                accountPresenter = new AccountPresenter(this);
                userName.setText(getString(R.string.traveler));
                integral.setText(getString(R.string.integral));
                integralLevel.setText("");
                integralLevel.setVisibility(View.GONE);
                integralDiff.setText("");
                currentIntegral.setText("");
                integralProgress.setProgress(0);
                loggedInLayout.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Asks the message host for the check-in status. An auth_failed code opens the re-login
     * dialog, and success with checked_in set greys the button and gives it the already-checked-in
     * text. Any other code, or success without checked_in, leaves the button as it is. Volley
     * errors become a short toast whose text ErrorMessages builds.
     */
    public void requestCheckInStatus() {
        String url = HostConfig.getMsgHost(getApplicationContext()) + ApiConfig.CHECK_IN_STATUS;
        String params = "?app_id=10001";
        RequestManager.getInstance(MoreActivity.this).request(url + params, null, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Logger.info(TAG, "response=" + response.result_code);
                if (response.result_code.equals("auth_failed")) {
                    LoginHelper.showRebaseLoginDialog(MoreActivity.this);
                } else if (response.result_code.equals("success")) {
                    if (response.data.checked_in) {
                        // This text is exactly what onClick compares against, so after this change
                        // a tap shows the already-checked-in toast instead of calling checkIn.
                        checkInButton.setText(getString(R.string.event_already_checked_in));
                        checkInButton.setTextColor(0xffacacac);
                        checkInButton.setBackgroundResource(R.drawable.shape_round_checkin);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, MoreActivity.this);
                ToastUtils.showToast(MoreActivity.this, message, Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_no_login:
                LoginHelper.startLogin(this);
                break;

            // Tapping the user info block opens the register flow from LoginHelper, not the login
            // flow.
            case R.id.layout_user_info:

                LoginHelper.startRegister(this);
                break;

            case R.id.more_check_in:
                // The decision rests on the button's current text. nav_sign_in triggers the
                // check-in request, event_already_checked_in shows a toast, and any other text
                // does nothing.
                if(checkInButton.getText().equals(getString(R.string.nav_sign_in))){
                    accountPresenter.checkIn(getLoadingController());
                }else if(checkInButton.getText().equals(getString(R.string.event_already_checked_in))){
                    ToastUtils.showToast(this, getString(R.string.today_already_check_in));
                }
                break;

            case R.id.more_my_message_contain:
                startActivity(new Intent(this, MyMessageActivity.class));
                break;

            case R.id.more_sweep_contain:
                // The capture screen needs a login; without one the tap goes to the login flow and
                // the capture screen is not opened.
                if (!LoginHelper.isLoggedIn(this)) {
                    LoginHelper.startLogin(this);
                    break;
                }
                startActivity(new Intent(this, CaptureCustomActivity.class));
                break;

            case R.id.more_setting_contain:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.more_my_nextev_contain:
                startActivity(new Intent(this, MyNextEvActivity.class));
                break;

            case R.id.more_close:
                // The close icon behaves exactly like the back key.
                onBackPressed();
                break;

            default:
                break;
        }
    }
    @Override
    public void onProfileLoaded(@NonNull ProfileModel m) {
        integral.setText(getString(R.string.integral)+":"+m.amount);
        // The bar's maximum is the points held plus the points still needed, so its fill is the
        // share already earned: amount 300 and upgrade_experience 200 give max 500 and a 60% bar.
        integralProgress.setMax(m.upgrade_experience + m.amount);
        integralProgress.setProgress(m.amount);
        currentIntegral.setText(String.valueOf(m.amount));
        integralLevel.setText(getString(R.string.level) + m.membership_level);
        // integral_diff is a format string that receives the remaining points as its argument.
        integralDiff.setText(String.format(getString(R.string.integral_diff),String.valueOf(m.upgrade_experience)));

        // The level line is made visible here because the logged-out branch of refreshUserInfo
        // hides it.
        integralLevel.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLoadingChanged(boolean isloading) {
        if(isloading){
            checkInButton.setText(getString(R.string.event_already_checked_in));
            checkInButton.setTextColor(0xffacacac);
            checkInButton.setBackgroundResource(R.drawable.shape_round_checkin);
        }

    }
}
