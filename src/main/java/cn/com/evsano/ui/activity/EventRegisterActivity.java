/*
 * Shows an event registration form whose visible inputs are chosen by the "fields" list in the
 * launching intent, prefills name, mobile and gender from the stored user message, and posts the
 * filled values to the event's register endpoint. onCreate reads the intent extras first and then
 * builds the views, since initViews needs them. submit relies on each input having been looked up
 * in the same branch that made its row visible. When occur_type is "recurrence", a spinner of
 * dates built from attend_times adds an attend_time parameter. The server's result_code decides
 * whether to open login, close the screen or show a toast.
 */
package cn.com.evsano.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.util.Logger;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.DateUtil;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.BaseResponse;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.widgets.fonts.RegularButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EventRegisterActivity extends HostActivity {

    private static final String LOG_TAG = "EventRegisterActivity";
    /**
     * Event identifier from the "id" extra; it becomes the path segment before "/register" in the
     * submit URL.
     */
    private String eventId;
    /**
     * Read from the "occur_type" extra; only the exact value "recurrence" shows the date spinner
     * and adds attend_time to the request.
     */
    private String occurType = "";
    /**
     * These four start as "" and are replaced only by non-empty values from the stored user
     * message, so the later equals checks, switch and setText calls get a string rather than null.
     */
    private String userName = "";
    private String mobile = "";
    /**
     * Also updated by the radio group listener; submit reads this field, not the radio buttons,
     * when the gender row is visible.
     */
    private String gender = "";
    private String countryCode = "";

    /**
     * fields lists which form rows to show, by key; attendTimes holds raw timestamp strings whose
     * order must match the spinner entries built from them.
     */
    private ArrayList<String> fields, labels, attendTimes;
    private LinearLayout registerLayout, nameLayout, mobileLayout, ageLayout, addressLayout, genderLayout,
        attendTimeLayout, salaryLayout, drivingAgeLayout, ownVehicleLayout, withFriendsLayout, withChildrenLayout, cityLayout;
    private EditText nameEdit, mobileEdit, ageEdit, addressEdit, salaryEdit, drivingAgeEdit, ownVehicleEdit, withFriendsEdit, withChildrenEdit, cityEdit;

    private TextView resultText;
    private RegularButton registerButton;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Spinner attendTimeSpinner;

    /**
     * Raw entry of attendTimes at the spinner's selected position; stays null until the spinner
     * reports a selection.
     */
    private String selectedAttendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_register);

        // All extras are read before initViews, which dereferences fields, occurType and
        // attendTimes.
        eventId = getIntent().getStringExtra("id");
        occurType = getIntent().getStringExtra("occur_type");
        attendTimes = getIntent().getStringArrayListExtra("attend_times");
        fields = getIntent().getStringArrayListExtra("fields");
        labels = getIntent().getStringArrayListExtra("labels");

        initViews();
    }

    /**
     * Sets up the toolbar, finds every optional row, prefills values from the stored user message,
     * reveals one row per recognised key in fields, and wires the date spinner and the register
     * button.
     */
    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        registerButton= (RegularButton) findViewById(R.id.btn_event_register);
        resultText = (TextView) findViewById(R.id.txt_register_result);
        registerLayout = (LinearLayout) findViewById(R.id.layout_register);
        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        mobileLayout = (LinearLayout) findViewById(R.id.layout_mobile);
        ageLayout = (LinearLayout) findViewById(R.id.layout_age);
        addressLayout = (LinearLayout) findViewById(R.id.layout_address);
        genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
        attendTimeLayout = (LinearLayout) findViewById(R.id.layout_attend_time);
        salaryLayout = (LinearLayout) findViewById(R.id.layout_salary);
        drivingAgeLayout = (LinearLayout) findViewById(R.id.layout_driving_age);
        ownVehicleLayout = (LinearLayout) findViewById(R.id.layout_own_vehicle);
        withFriendsLayout = (LinearLayout) findViewById(R.id.layout_with_friends);
        withChildrenLayout = (LinearLayout) findViewById(R.id.layout_with_children);
        cityLayout = (LinearLayout) findViewById(R.id.layout_city);

        //用户信息
        Map<String, String> message = UserPrefs.getInstance().getMessage(this);
        // Each stored value replaces its default only when non-empty, so a missing or empty key
        // leaves the field as "".
        if(StringUtils.isNotEmpty((String) message.get("name"))){
            userName = (String) message.get("name");
        }
        if(StringUtils.isNotEmpty((String) message.get("gender"))){
            gender = (String) message.get("gender");
        }
        if(StringUtils.isNotEmpty((String) message.get("mobile"))){
            mobile = (String) message.get("mobile");
        }
        if(StringUtils.isNotEmpty((String) message.get("country_code"))){
            countryCode = (String) message.get("country_code");
        }

        // Keys are matched exactly: an unrecognised key shows nothing, and a repeated key only
        // repeats the same lookup. Each EditText is found only inside the branch that makes its
        // row visible, which is why submit checks row visibility before reading it.
        for(int i=0;i<fields.size();i++){
            //姓名
            if(fields.get(i).equals("name")){
                nameLayout.setVisibility(View.VISIBLE);
                nameEdit = (EditText) findViewById(R.id.edit_name);
                // Only name and mobile are prefilled; the other inputs start with whatever the
                // layout defines.
                nameEdit.setText(userName);
            }
            //手机号
            if(fields.get(i).equals("mobile")){
                mobileLayout.setVisibility(View.VISIBLE);
                mobileEdit = (EditText) findViewById(R.id.edit_mobile);
                mobileEdit.setText(mobile);
            }
            //年龄
            if(fields.get(i).equals("age")){
                ageLayout.setVisibility(View.VISIBLE);
                ageEdit = (EditText) findViewById(R.id.edit_age);
            }
            //城市
            if(fields.get(i).equals("city")){
                cityLayout.setVisibility(View.VISIBLE);
                cityEdit = (EditText) findViewById(R.id.edit_city);
            }
            //居住地点
            if(fields.get(i).equals("address")){
                addressLayout.setVisibility(View.VISIBLE);
                addressEdit = (EditText) findViewById(R.id.edit_address);
            }
            //薪资要求
            if(fields.get(i).equals("salary")){
                salaryLayout.setVisibility(View.VISIBLE);
                salaryEdit = (EditText) findViewById(R.id.edit_salary);
            }
            //驾车龄
            if(fields.get(i).equals("driving_age")){
                drivingAgeLayout.setVisibility(View.VISIBLE);
                drivingAgeEdit = (EditText) findViewById(R.id.edit_driving_age);
            }
            //拥有车型
            if(fields.get(i).equals("own_vehicle")){
                ownVehicleLayout.setVisibility(View.VISIBLE);
                ownVehicleEdit = (EditText) findViewById(R.id.edit_own_vehicle);
            }
            //是否和朋友共同参加
            if(fields.get(i).equals("with_friends")){
                withFriendsLayout.setVisibility(View.VISIBLE);
                withFriendsEdit = (EditText) findViewById(R.id.edit_with_friends);
            }
            //是否带孩子参加
            if(fields.get(i).equals("with_children")){
                withChildrenLayout.setVisibility(View.VISIBLE);
                withChildrenEdit = (EditText) findViewById(R.id.edit_with_children);
            }
            //性别
            if(fields.get(i).equals("gender")){
                genderLayout.setVisibility(View.VISIBLE);
                genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
                maleRadio = (RadioButton) findViewById(R.id.radio_male);
                femaleRadio = (RadioButton) findViewById(R.id.radio_female);
                // Pre-checks the stored gender. For "unknown" or any other value, both buttons
                // stay unchecked while gender keeps that value, so submit sends it unless the user
                // picks a button.
                switch (gender){
                    case "male":
                        genderGroup.check(R.id.radio_male);
                        break;
                    case "female":
                        genderGroup.check(R.id.radio_female);
                        break;
                    case "unknown":
                       break;
                }
                // The listener is attached after the pre-check, so the programmatic check above
                // does not trigger it; gender already holds the stored value in that case.
                genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.radio_male:
                                maleRadio.setChecked(true);
                                gender = "male";
                                break;
                            case R.id.radio_female:
                                femaleRadio.setChecked(true);
                                gender = "female";
                                break;
                        }
                    }
                });
            }
        }

        //固定周期活动当选择时间
        if(occurType.equals("recurrence")){
            attendTimeLayout.setVisibility(View.VISIBLE);
            ArrayList<String> newAttendTimes = new ArrayList<>();
            for(int i=0;i<attendTimes.size();i++){
                String result = DateUtil.formatTimestampWith(Integer.parseInt(attendTimes.get(i)), "yyyy-MM-dd");
                newAttendTimes.add(result);
            }
            attendTimeSpinner = (Spinner) findViewById(R.id.spinner_attend_time);
            // The adapter shows newAttendTimes, built in the same order as attendTimes, so a
            // spinner position indexes both lists alike.
            ArrayAdapter<String> attendTimeAdapter = new ArrayAdapter<>(EventRegisterActivity.this, R.layout.item_spinner_time, R.id.txt_attend_time, newAttendTimes);
            attendTimeSpinner.setAdapter(attendTimeAdapter);
            attendTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the raw timestamp string, not the displayed date. For example,
                    // position 1 picks attendTimes.get(1), the entry whose formatted text is
                    // listed second.
                    selectedAttendTime = attendTimes.get(position);
                    parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    /**
     * Builds the request parameters by checking visible rows in a fixed order: name, mobile, age,
     * city, address, salary, driving age, own vehicle, with friends, with children, then gender.
     * The first visible row that is empty shows its hint toast and returns before any request is
     * sent. Otherwise the POST is made, and its result_code drives the outcome.
     */
    private void submit() {
        Map<String, String> params = new HashMap<>();
        //可选的时间
        if(occurType.equals("recurrence")){
            // selectedAttendTime is put as it is, including null if the spinner never reported a
            // selection.
            params.put("attend_time", selectedAttendTime);
        }
        // Always sent, even as "" when the stored message had no country code.
        params.put("country_code", countryCode);
        if(nameLayout.getVisibility()==View.VISIBLE){
            // Only the exact empty string counts as missing; text made of spaces passes and is
            // sent unchanged.
            if(nameEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_name_hint), 0);
                return;
            }else {
                params.put("name", nameEdit.getText().toString());
            }
        }
        if(mobileLayout.getVisibility()==View.VISIBLE){
            if(mobileEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_mobile_hint), 0);
                return;
            }else {
                params.put("mobile", mobileEdit.getText().toString());
            }
        }
        if(ageLayout.getVisibility()==View.VISIBLE){
            if(ageEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_age_hint), 0);
                return;
            }else {
                params.put("age", ageEdit.getText().toString());
            }
        }
        if(cityLayout.getVisibility()==View.VISIBLE){
            if(cityEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_city_hint), 0);
                return;
            }else {
                params.put("city", cityEdit.getText().toString());
            }
        }
        if(addressLayout.getVisibility()==View.VISIBLE){
            if(addressEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_address_hint), 0);
                return;
            }else {
                params.put("address", addressEdit.getText().toString());
            }
        }
        if(salaryLayout.getVisibility()==View.VISIBLE){
            if(salaryEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_salary_hint), 0);
                return;
            }else {
                params.put("salary", salaryEdit.getText().toString());
            }
        }
        if(drivingAgeLayout.getVisibility()==View.VISIBLE){
            if(drivingAgeEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_driving_age_hint), 0);
                return;
            }else {
                params.put("driving_age", drivingAgeEdit.getText().toString());
            }
        }
        if(ownVehicleLayout.getVisibility()==View.VISIBLE){
            if(ownVehicleEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_own_vehicle_hint), 0);
                return;
            }else {
                params.put("own_vehicle", ownVehicleEdit.getText().toString());
            }
        }
        if(withFriendsLayout.getVisibility()==View.VISIBLE){
            if(withFriendsEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_with_friends_hint), 0);
                return;
            }else {
                params.put("with_friends", withFriendsEdit.getText().toString());
            }
        }
        if(withChildrenLayout.getVisibility()==View.VISIBLE){
            if(withChildrenEdit.getText().toString().equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_with_children_hint), 0);
                return;
            }else {
                params.put("with_children", withChildrenEdit.getText().toString());
            }
        }
        if(genderLayout.getVisibility()==View.VISIBLE){
            // Tests the gender field rather than the radio group, so a non-empty stored value
            // passes even when no button is checked.
            if(gender.equals("")){
                ToastUtils.showToast(EventRegisterActivity.this,
                    getResources().getString(R.string.event_register_gender_hint), 0);
                return;
            }else {
                params.put("gender", gender);
            }
        }

        // The URL is the host, EVENT_PATH, the event id, "/register" and a fixed app_id query;
        // with eventId "42" the tail is "42/register?app_id=10001".
        StringBuilder eventSubmit = new StringBuilder();
        eventSubmit.append(HostConfig.getMsgHost(getApplicationContext()));
        eventSubmit.append(ApiConfig.EVENT_PATH);
        eventSubmit.append(eventId+"/register");
        eventSubmit.append("?app_id=10001");
        Logger.info2(LOG_TAG, "event register url == " + eventSubmit.toString());
        Logger.info2(LOG_TAG, "event register params == " + params.toString());
        // params is sent as the POST body map; the second argument is passed as null.
        RequestManager.getInstance(this).executePost(eventSubmit.toString(), null, params, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Logger.info2(LOG_TAG, "result_code="+response.result_code);
                // auth_failed opens login and does not finish this activity.
                if (response.result_code.equals("auth_failed")) {
                    LoginHelper.startLogin(EventRegisterActivity.this);
                }else if(response.result_code.equals("success")){
                    if (response.data.credit!=0) {
                        ToastUtils.showToast(EventRegisterActivity.this,
                            String.format(getResources().getString(R.string.event_register_in_success), String.valueOf(response.data.credit)), 0);
                    }
                    EventRegisterActivity.this.finish();
                }else if(response.result_code.equals("already_registered")){
                    ToastUtils.showToast(EventRegisterActivity.this,
                        getResources().getString(R.string.event_already_registered), 0);
                }else{
                    ToastUtils.showToast(EventRegisterActivity.this,
                        getResources().getString(R.string.event_register_fail), 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers request failures here; the text from ErrorMessages is only
                // shown, and there is no automatic retry.
                String errorMessage = ErrorMessages.getErrorMessage(error, EventRegisterActivity.this);
                ToastUtils.showToast(EventRegisterActivity.this,
                    errorMessage, 0);
            }
        });
    }

    /**
     * Only defers to the HostActivity handling; the toolbar's navigation click also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
