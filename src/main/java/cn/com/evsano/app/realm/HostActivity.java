/*
 * A base activity that gives subclasses lazily opened Realm access, a lifecycle-bound image
 * loader, a fresh loading controller and a back action. It also stores the user when a login
 * screen returns.
 */
package cn.com.evsano.app.realm;

import android.app.Activity;
import android.content.Intent;

import cn.com.evsano.app.LoadingDialogController;
import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.common.lifecycle.LifecycleActivity;
import cn.com.evsano.helper.LoginHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import io.realm.Realm;

import java.util.HashMap;

/**
 * Base of the app's screens: the default Realm, the image loader, the loading dialog, and the
 * login result.
 */
public class HostActivity extends LifecycleActivity {

    private Realm realm;

    /**
     * Opens the default Realm on first use and reuses it afterwards; RealmInitializer.initRealm
     * must have run before this.
     */
    public Realm getRealm() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    public RequestManager getImageLoader() {
        return Glide.with(this);
    }

    public StateListener getLoadingController() {
        // Returns a new controller on every call, so start and stop must go to the same returned
        // instance.
        return new LoadingDialogController(this);
    }

    public Activity getActivity() {
        return this;
    }

    public void handleBackPressed() {
        // Calls LifecycleActivity's onBackPressed directly, which skips any override in subclasses
        // of this class.
        super.onBackPressed();
    }

    /**
     * A successful login hands the user back as extra "message": it is stored and MQTT binds it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginHelper.REQUEST_LOGIN && resultCode == RESULT_OK && data != null) {
            LoginHelper.saveUserAndConnect(this, (HashMap<String, String>) data.getSerializableExtra("message"));
        }
    }
}
