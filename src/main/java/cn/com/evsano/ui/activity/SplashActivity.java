/*
 * Gates the launch of MainActivity on the permissions PermissionManager lists as required. With
 * all of them granted, MainActivity starts after one second and the splash finishes. Otherwise a
 * stored first-authorize flag chooses between asking for the permissions and showing a
 * non-cancelable dialog whose only button kills the process. Each permission answer clears that
 * flag and re-runs the check, so a refused request leads to the dialog on the re-check.
 */
package cn.com.evsano.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.com.evsano.R;
import cn.com.evsano.app.dialog.DialogFactory;
import cn.com.evsano.app.permission.PermissionCallback;
import cn.com.evsano.app.permission.PermissionManager;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.prefs.UserPrefs;

public class SplashActivity extends HostActivity {

    private static final String TAG = "SplashActivity";
    Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing here keeps the splash out of the back stack once MainActivity is open.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkPermissionsAndStart();
    }
    private void checkPermissionsAndStart(){
        UserPrefs.getInstance().setFull(this, true);
        PermissionManager permissionManager = PermissionManager.getInstance();
        String[]permissions = permissionManager.getRequiredPermissions(this);
        if (permissionManager.hasPermissions(this, permissions)){
            new Handler().postDelayed(launchMainRunnable, 1000);
        }else {
            // A false flag is the value onRequestPermissionsResult writes after a permission
            // answer; such a check shows the exit dialog instead of asking again.
            if (!PrefsProvider.getPrefs().isFirstAuthorize(this)){
                DialogFactory.createTextDialogWithOneButton(
                        this,
                        "",
                        getString(R.string.permissions_need),
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends the app process; the dialog offers no other way out because
                                // it cannot be cancelled.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                ).setCancelable(false).show();
            }else {
                requestAppPermissions();
            }
        }
    }

    public void requestAppPermissions() {
        PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Setting the flag back to true means the next check takes the request path again.
                // The re-check in onRequestPermissionsResult has already posted the launch.
                PrefsProvider.getPrefs().setFirstAuthorize(SplashActivity.this, true);
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is cleared before the re-check, and the result is forwarded to
        // PermissionManager only afterwards, so onGranted's reset to true runs after the re-check
        // has decided.
        PrefsProvider.getPrefs().setFirstAuthorize(this, false);
        checkPermissionsAndStart();
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
