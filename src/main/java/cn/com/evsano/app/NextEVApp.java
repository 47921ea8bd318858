/*
 * Wires up process-wide services at startup. Networking, the Realm database, statistics, the MQTT
 * connection and a profile-change receiver are set up only in the main process. The file
 * downloader, the Vhall SDK and the share-platform keys are configured in every process. The
 * static appContext is filled in at the end of onCreate, and MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package cn.com.evsano.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import cn.com.evsano.app.database.RealmInitializer;
import cn.com.evsano.common.network.http.HttpClient;
import cn.com.evsano.common.network.http.cookie.PersistentCookieJar;
import cn.com.evsano.common.network.http.cookie.cache.CookieCache;
import cn.com.evsano.common.network.http.cookie.persistence.SharedPrefsCookiePersistor;
import cn.com.evsano.common.util.DeviceUtils;
import cn.com.evsano.common.util.FileUtils;
import cn.com.evsano.helper.UserProfileUpdater;
import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.statistics.StatisticsManager;

import com.liulishuo.filedownloader.connection.FileDownloadOkHttp3Connection;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vhall.business.VhallSDK;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NextEVApp extends BaseApplication {

    public static Context appContext;
    public static String sessionToken = "";
    public static String deviceId = "";

    @Override
    public void onCreate() {
        final String processName = DeviceUtils.getProcessName(this, android.os.Process.myPid());
        // The main process is matched by its process name; other processes of the app skip this
        // block.
        switch (processName) {
            case "cn.com.evsano":
                HttpClient.getInstance().init(this);
                RealmInitializer.initRealm(this);
                StatisticsManager.getInstance().init(this);
                NextEvMqtt.getInstance().init(this).connectFromStore();
                // Avatar and nickname changes from the account screens are passed on to Vhall.
                IntentFilter profileChanges = new IntentFilter("nextev.broadcast.action.HEAD_MODIFY");
                profileChanges.addAction("nextev.broadcast.action.NAME_MODIFY");
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // An intent with a head_modify extra updates the avatar; any other intent
                        // on these two actions is taken as a name change.
                        if (intent.hasExtra("head_modify")) {
                            UserProfileUpdater.getInstance(context).updateAvatar(intent.getStringExtra("head_modify"));
                        } else {
                            UserProfileUpdater.getInstance(context).updateName(intent.getStringExtra("name_modify"));
                        }
                    }
                }, profileChanges);
                break;
            default:
                break;
        }

        // The downloader gets its own OkHttp client, with timeouts, cache and cookies set here.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadOkHttp3Connection.Creator(new FileDownloadOkHttp3Connection.ClientMaker() {
            @Override
            public OkHttpClient customMake() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS);

                try {
                    File externalCacheDirectory = FileUtils.getDownloadCacheDir(NextEVApp.this, "download");
                    // The response cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes; if
                    // the cache directory cannot be obtained, the client is built without one.
                    builder.cache(new Cache(externalCacheDirectory, 100 * 1024 * 1024));
                } catch (IOException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Cookies are kept in an in-memory cache and persisted through SharedPreferences.
                builder.cookieJar(new PersistentCookieJar(new CookieCache(), new SharedPrefsCookiePersistor(NextEVApp.this)));

                return builder.build();
            }
        })).commit();
        VhallSDK.init(this, "YOUR_VHALL_APP_KEY",
                "YOUR_VHALL_APP_SECRET_KEY");
        //分享
        UMShareAPI.get(this);
        {
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            //微信 appid appsecret
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
            //新浪微博的key和secret
        }

        // Set only here, so code earlier in onCreate sees appContext as null.
        appContext = this;
        super.onCreate();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate, so classes used there can be loaded from secondary dex files.
        MultiDex.install(base);
    }
}
