/*
 * Runs the settings list: profile, account binding, feedback, update check and the login or logout
 * row. Rows that depend on a login send logged-out users to the login flow instead. An update
 * check goes to UpdateCheckPresenter, whose answer arrives in onUpdateInfo. Confirming that dialog
 * downloads the APK with FileDownloader, and the completed callback installs the file only if
 * matchesInstalledPackage accepts it, otherwise it deletes it. downloadId is the state shared by
 * the dialog, the download callbacks and onDestroy, which pauses a download still running when the
 * screen goes away.
 */
package cn.com.evsano.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.evsano.R;
import cn.com.evsano.account.util.DialogHelper;
import cn.com.evsano.app.dialog.DialogFactory;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.notification.DownloadNotificationItem;
import cn.com.evsano.common.util.ApkInstaller;
import cn.com.evsano.common.util.FileUtils;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.debug.DebugMenu;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.UpdateInfo;
import cn.com.evsano.presenter.UpdateCheckPresenter;
import cn.com.evsano.ui.callback.UpdateInfoCallback;
import cn.com.evsano.widgets.fonts.LightTextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class SettingsActivity extends HostActivity implements View.OnClickListener,UpdateInfoCallback {

    /**
     * Login row; initViews and onActivityResult show it when a login exists, and otherwise it
     * keeps the layout's own visibility.
     */
    private RelativeLayout loginLayout;
    private LightTextView loginText;

    private UpdateCheckPresenter updateChecker;
    /**
     * Kept in a field so both dialog buttons can dismiss it; each showLogoutDialog replaces it
     * with a new Dialog.
     */
    private Dialog logoutDialog;

    // Id of the running update download, 0 when none is running
    private int downloadId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

    }



    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.layout_personal_info);
        RelativeLayout accountLayout = (RelativeLayout) findViewById(R.id.layout_account_bind);
        RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
        RelativeLayout checkUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
        RelativeLayout cleanCache = (RelativeLayout) findViewById(R.id.layout_clean_cache);
        loginLayout = (RelativeLayout) findViewById(R.id.layout_login);
        LightTextView version = (LightTextView) findViewById(R.id.txt_version);

        loginText = (LightTextView) findViewById(R.id.txt_login);
        if(LoginHelper.isLoggedIn(this)){
            loginLayout.setVisibility(View.VISIBLE);
        }

        // The version text comes from this package's versionName; if the lookup throws, the stack
        // trace is printed and the text keeps the layout's value.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version label is also the view DebugMenu binds its trigger to.
        new DebugMenu().bindDebugTrigger(version);

        infoLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        cleanCache.setOnClickListener(this);
        // Passing this activity as UpdateInfoCallback is how update results reach onUpdateInfo.
        updateChecker = new UpdateCheckPresenter(this);
        loginLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_personal_info:
                // Personal info opens the register flow when logged in and the login flow
                // otherwise; account binding below follows the same pattern.
                if (LoginHelper.isLoggedIn(this)) {
                    LoginHelper.startRegister(this);
                } else {
                    LoginHelper.startLogin(this);
                }
                break;

            case R.id.layout_account_bind:
                if (LoginHelper.isLoggedIn(this)) {
                    LoginHelper.startBind(this);
                } else {
                    LoginHelper.startLogin(this);
                }
                break;

            case R.id.layout_feedback:
                startActivity(new Intent(SettingsActivity.this, FeedBackActivity.class));
                break;

            case R.id.layout_check_update:
                updateChecker.checkUpdate(getLoadingController());
                break;

            case R.id.layout_login:

                // The same row logs out through a confirmation dialog when logged in, and starts
                // the login flow otherwise.
                if(LoginHelper.isLoggedIn(this)){
                    showLogoutDialog();
                }else{
                    LoginHelper.startLogin(this);
                }

                break;


            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a download still in flight is paused; completed and error reset downloadId to 0, so
        // finished downloads are left alone.
        if (downloadId != 0) {
            FileDownloader.getImpl().pause(downloadId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after any returning activity, such as the login flow. Only a logged-in state
        // changes the row, switching it to the exit-login text; a logged-out state leaves the row
        // unchanged.
        if(LoginHelper.isLoggedIn(this)){
            loginLayout.setVisibility(View.VISIBLE);
            loginText.setText(getResources().getString(R.string.set_exit_login));
        }
    }

    private void showLogoutDialog() {
        logoutDialog = new Dialog(this);
        DialogHelper.showDialog(this,
                logoutDialog,
                getString(R.string.cancel),
                getString(R.string.confirm),
                getString(R.string.if_sign_out),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        // Logging out before starting MainActivity means the main screen opens
                        // already logged out; this activity is not finished here.
                        LoginHelper.logout(SettingsActivity.this);
                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onUpdateInfo(@NonNull final UpdateInfo updateInfo) {
        // Shows the update notes in a dialog whose confirm button starts the download.
        final AlertDialog.Builder builder = DialogFactory.createTextDialogWithOneButton(this,
                getString(R.string.app_name),
                updateInfo.update_notes,
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The downloading toast appears before the path is resolved, so it also
                        // shows when the path lookup fails and nothing is downloaded.
                        ToastUtils.showToast(SettingsActivity.this, R.string.downloading);
                        String apkDir = null;
                        try {
                            // The target is always lifestyle.apk in the app's download storage
                            // directory, so every download writes to the same path.
                            apkDir = FileUtils.getStorageDir(SettingsActivity.this, "download").getAbsolutePath() + FileUtils.SEPARATOR + "lifestyle.apk";
                        } catch ( IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (apkDir == null) {
                            return;
                        }

                        // Repeated confirms while a download runs start nothing new, since
                        // downloadId stays non-zero until completion or an error.
                        if (downloadId == 0) {
                            // start returns the task id, which is stored in downloadId for
                            // onDestroy and for the check above.
                            downloadId = FileDownloader.getImpl().create(updateInfo.download_url)
                                    .setPath(apkDir)
                                    .setListener(new com.liulishuo.filedownloader.notification.FileDownloadNotificationListener(new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>()) {
                                        @Override
                                        protected DownloadNotificationItem create(BaseDownloadTask task) {
                                            // Each task gets its own notification item keyed by
                                            // the task id, titled with the app name and the
                                            // downloading text.
                                            return new DownloadNotificationItem(task.getId(),
                                                    SettingsActivity.this.getString(R.string.app_name),
                                                    SettingsActivity.this.getString(R.string.downloading), SettingsActivity.this);
                                        }

                                        @Override
                                        public void completed(BaseDownloadTask task) {
                                            super.completed(task);
                                            // Cleared before the file checks, so a new confirm can
                                            // start another download whether or not this file gets
                                            // installed.
                                            downloadId = 0;
                                            File apkFile = new File(task.getTargetFilePath());
                                            // An APK from another package, or one with different
                                            // signatures, is deleted instead of installed.
                                            if (matchesInstalledPackage(apkFile)) {
                                                ApkInstaller.install(SettingsActivity.this, apkFile);
                                            } else {
                                                apkFile.delete();
                                            }
                                        }

                                        @Override
                                        protected void error(BaseDownloadTask task, Throwable e) {
                                            super.error(task, e);
                                            // Reset on failure too, so the next confirm starts a
                                            // fresh download.
                                            downloadId = 0;
                                        }
                                    })
                                    .start();
                        }
                    }
                });
        // A forced update gets no cancel button, leaving confirm as the only button the dialog
        // adds.
        if (!updateInfo.force_update) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Accepts the downloaded file only when it parses as a package archive, carries signatures,
     * has this app's package name, and has a signature array equal to the installed app's.
     * Arrays.equals compares element by element in order, so the same certificates listed in
     * another order do not match. A failed lookup of the installed package returns false.
     */
    private boolean matchesInstalledPackage(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
