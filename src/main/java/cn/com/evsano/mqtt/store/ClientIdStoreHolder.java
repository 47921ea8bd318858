/*
 * Keeps the MQTT client id in a shared-preferences file through one process-wide ClientIdStore.
 * The store has no fields of its own, so every read and every write goes straight to the prefs
 * file named by PREFS_NAME.
 */
package cn.com.evsano.mqtt.store;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.helper.SharedPrefsHelper;

/**
 * Holds the store of the MQTT client id. The id is kept in its own prefs file, so clearing the
 * "NextEV" user prefs leaves it in place.
 */
public class ClientIdStoreHolder {

    private static final ClientIdStore STORE = new ClientIdStore();

    public static ClientIdStore getClientIdStore() {
        return STORE;
    }

    public static class ClientIdStore {

        private static final String PREFS_NAME = "NextEV_mqtt";
        private static final String KEY_CLIENT_ID = "client_id";

        /**
         * Returns null until an id has been saved.
         */
        public String getClientId(@NonNull Context context) {
            return SharedPrefsHelper.getPrefs(context, PREFS_NAME).getString(KEY_CLIENT_ID, null);
        }

        /**
         * A null id removes the stored one.
         */
        public void saveClientId(@NonNull Context context, String clientId) {
            // commit writes synchronously, so a getClientId right after this call already returns
            // the new value.
            SharedPrefsHelper.getPrefsEditor(context, PREFS_NAME).putString(KEY_CLIENT_ID, clientId).commit();
        }
    }
}
