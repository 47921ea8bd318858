/*
 * Provides a hidden debug bottom sheet for switching the HTTP and MQTT hosts, clearing stored
 * data, restarting the app and showing build details. bindDebugTrigger installs a click listener
 * that counts quick taps, and a long-click listener that opens showDebugDialog only after exactly
 * five such taps; both share the instance's tap counters. The sheet's buttons share one click
 * listener that dispatches on view id. The host fields are prefilled from HostConfig and can be
 * refilled from a spinner of environment names. They are written back only when a save button is
 * pressed.
 */
package cn.com.evsano.debug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.evsano.AppConfig;
import cn.com.evsano.R;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.dialog.DialogFactory;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.system.PackageUtils;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.mqtt.store.ClientIdStoreHolder;
import cn.com.evsano.statistics.model.ReportBatch;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 测试用功能
 * 连续点击5次后长按,弹出DebugMenu
 */
public class DebugMenu {

    /**
     * Number of taps in the current run, where each tap came within 500 ms of the one before;
     * reset to 0 by each long press that comes soon enough.
     */
    private int clickCount = 0;
    /**
     * elapsedRealtime of the latest tap, used both for the 500 ms tap gap and for the 2000 ms
     * limit before the long press.
     */
    private long lastClickTime = 0L;

    /**
     * Holds the adapter most recently built by showDebugDialog; each spinner keeps its own adapter
     * once set.
     */
    private ArrayAdapter<String> adapter = null;

    /**
     * @param view 触发显示DebugMemu的view
     */
    public void bindDebugTrigger(@NonNull View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = SystemClock.elapsedRealtime();
                    // A gap over 500 ms starts a new run at 1 instead of adding to it. Example:
                    // taps at 0, 300, 600, 900 and 1200 ms give 5; a sixth tap at 1500 ms gives 6,
                    // and a tap at 2100 ms restarts at 1.
                    if (clickTime - lastClickTime > 500) {
                        clickCount = 1;
                    } else {
                        clickCount++;
                    }
                    lastClickTime = clickTime;

                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Measured when the long press fires: more than 2000 ms after the last tap
                    // clears the run. Otherwise only a count of exactly 5 opens the menu, and the
                    // count is cleared either way, so six taps followed by a long press do
                    // nothing.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) > 2000) {
                        clickCount = 0;
                    } else {
                        if (clickCount == 5) {
                            showDebugDialog(view.getContext());
                        }
                        clickCount = 0;
                    }
                    // Returning true consumes the long press, so releasing it is not also handled
                    // as a click and does not add a tap.
                    return true;
                }
            });
        }
    }

    /**
     * Shows a text input and passes its contents to HostConfig.setMsgEnv on confirm; an empty
     * input changes nothing, and cancel only closes the dialog.
     */
    private void showDomainDialog(@NonNull final Context context) {
        final AppCompatEditText domainInput = new AppCompatEditText(context);

        new AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle("自定义domain环境")
                .setView(domainInput)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(domainInput.getText().toString())) {
                            HostConfig.setMsgEnv(context.getApplicationContext(),
                                    domainInput.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showAboutDialog(@NonNull final Context context) {
        // The channel is read under the key APP_CHANNEL and the client id comes from the MQTT
        // singleton; both are joined with the version name into a three-line message.
        String channel = PackageUtils.getMetaData(context, "APP_CHANNEL");
        String clientId = NextEvMqtt.getInstance().getClientId(context);
        String message = "版本号：" + AppConfig.VERSION_NAME + "\n渠道号：" + channel + "\nClientID:" + clientId;

        DialogFactory.createTextDialogWithOneButton(context,
                "debug", message, "确定", null).create().show();
    }


    private void showDebugDialog(final Context context) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = View.inflate(context, R.layout.bottom_sheet_debug, null);
        final AppCompatEditText debugHttp = (AppCompatEditText) view.findViewById(R.id.debug_http);
        // Prefilled with the current message host, so pressing save without editing stores the
        // same value.
        debugHttp.setText(HostConfig.getMsgHost(context.getApplicationContext()));
        AppCompatSpinner debugHttpSwitch = (AppCompatSpinner) view.findViewById(R.id.debug_http_switch);
        List<String> list = new ArrayList<>();
        // The blank first entry is the default selection; onItemSelected ignores empty text, so it
        // leaves the prefilled host in place.
        list.add("");
        list.add("production");
        list.add("test");
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debugHttpSwitch.setAdapter(adapter);
        debugHttpSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing production or test only rewrites the field with HostConfig's host for
                // that name; nothing is stored until debug_http_save is pressed.
                CharSequence text = ((TextView) view).getText();
                if (!StringUtils.isEmpty(text)) {
                    debugHttp.setText(HostConfig.getMsgHostForEnv(String.valueOf(text)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final AppCompatEditText debugMqtt = (AppCompatEditText) view.findViewById(R.id.debug_mqtt);
        // This field is filled from getAppHost and saved through setAppEnv, while the HTTP field
        // pairs getMsgHost with setMsgEnv.
        debugMqtt.setText(HostConfig.getAppHost(context.getApplicationContext()));
        AppCompatSpinner debugMqttSwitch = (AppCompatSpinner) view.findViewById(R.id.debug_mqtt_switch);
        List<String> mqttList = new ArrayList<>();
        mqttList.add("");
        mqttList.add("production");
        mqttList.add("test");
        // Reassigns the shared field; debugHttpSwitch already holds the first adapter, so the two
        // spinners keep separate lists.
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mqttList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debugMqttSwitch.setAdapter(adapter);
        debugMqttSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CharSequence text = ((TextView) view).getText();
                if (!StringUtils.isEmpty(text)) {
                    // Works like the HTTP spinner, using the app host for the chosen environment;
                    // storing it needs debug_mqtt_save.
                    debugMqtt.setText(HostConfig.getAppHostForEnv(String.valueOf(text)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.debug_about:
                        showAboutDialog(v.getContext());
                        break;

                    case R.id.debug_clean_all:
                        // Preferences and the stored client id are always reset. The Realm step
                        // runs only when the dialog was opened from a HostActivity.
                        PrefsProvider.getPrefs().clearAll(context);
                        ClientIdStoreHolder.getClientIdStore().saveClientId(context, null);
                        if (context instanceof HostActivity) {
                            ((HostActivity) context).getRealm().executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Deletes every stored ReportBatch record inside one
                                    // transaction.
                                    realm.where(ReportBatch.class).findAll().deleteAllFromRealm();
                                }
                            });
                        }
                        // The toast shows even when the Realm step was skipped.
                        ToastUtils.showToast(context, "clearAll finish");
                        break;

                    case R.id.debug_reset:
                        // The sheet is closed before the process is killed below.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        // Restarts the app by wrapping the package's launch intent in a one-shot
                        // PendingIntent and scheduling it on AlarmManager one second of wall-clock
                        // time ahead, then killing the current process. The alarm must be set
                        // first, since no code after killProcess runs in this process.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                                context.getPackageName());
                        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                                intent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                        Process.killProcess(Process.myPid());
                        break;

                    case R.id.debug_cancel:
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        break;

                    case R.id.debug_http_save:
                        // Empty fields are ignored, so a blank input never overwrites the stored
                        // host; a toast confirms each save.
                        if (StringUtils.isNotEmpty(debugHttp.getText().toString())) {
                            HostConfig.setMsgEnv(context.getApplicationContext(),
                                    debugHttp.getText().toString());
                            ToastUtils.showToast(context,"修改httphost成功");
                        }
                        break;

                    case R.id.debug_mqtt_save:
                        if (StringUtils.isNotEmpty(debugMqtt.getText().toString())) {
                            HostConfig.setAppEnv(context.getApplicationContext(),
                                    debugMqtt.getText().toString());
                            ToastUtils.showToast(context,"修改MqttHost成功");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // One listener serves all six buttons; its switch picks the action by view id, and any
        // other id does nothing.
        view.findViewById(R.id.debug_about).setOnClickListener(listener);
        view.findViewById(R.id.debug_clean_all).setOnClickListener(listener);
        view.findViewById(R.id.debug_reset).setOnClickListener(listener);
        view.findViewById(R.id.debug_http_save).setOnClickListener(listener);
        view.findViewById(R.id.debug_mqtt_save).setOnClickListener(listener);
        view.findViewById(R.id.debug_cancel).setOnClickListener(listener);

        // The content view is set before show() so the sheet opens with its fields and listeners
        // already bound.
        dialog.setContentView(view);
        dialog.show();
    }
}
