/*
 * Lazily created singleton that reads and writes a fixed set of user settings in one
 * SharedPreferences file obtained through SharedPrefsHelper. Each getter and setter resolves that
 * file from the Context it is given, so callers must pass a non-null Context on every call. Every
 * write uses commit, which stores the value synchronously before the call returns. The message map
 * is kept as one JSON string and rebuilt as a HashMap on read, and all key names come from the
 * nested PrefKeys class.
 */
package cn.com.evsano.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.evsano.common.json.GsonUtils;
import cn.com.evsano.helper.SharedPrefsHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserPrefs implements PrefsProvider.PreferenceSource {

    private static volatile UserPrefs instance;

    private UserPrefs() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static UserPrefs getInstance() {
        if (instance == null)
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }

        return instance;
    }

    @Override
    public SharedPreferences getPreferences(Context context) {
        // The helper is always given the application context rather than whatever Context the
        // caller passed, and the file name is fixed, so every key here lives in the same file.
        return SharedPrefsHelper.getPrefs(context.getApplicationContext(), "NextEV");
    }

    public String getDomain(@NonNull Context context) {
        // Returns null until setDomain has stored a value.
        return getPreferences(context).getString(PrefKeys.domainKey, null);
    }

    public void setDomain(@NonNull Context context, String domain) {
        getPreferences(context)
                .edit()
                .putString(PrefKeys.domainKey, domain)
                .commit();
    }

    public void setMqttDomain(@NonNull Context context, String domain) {
        getPreferences(context)
                .edit()
                .putString(PrefKeys.mqttDomainKey, domain)
                .commit();
    }

    public String getMqttDomain(@NonNull Context context) {
        return getPreferences(context).getString(PrefKeys.mqttDomainKey, null);
    }

    /**
     * Defaults to true, so it reads as a first authorization until false has been stored.
     */
    public boolean isFirstAuthorize(@NonNull Context context) {
        return getPreferences(context).getBoolean(PrefKeys.isFirstAuthorizeKey, true);
    }

    public void setFirstAuthorize(@NonNull Context context, boolean isFirst) {
        getPreferences(context)
                .edit()
                .putBoolean(PrefKeys.isFirstAuthorizeKey, isFirst)
                .commit();
    }

    public String getVhallId(@NonNull Context context) {
        return getPreferences(context).getString(PrefKeys.vhallIdKey, null);
    }

    public void setVhallId(@NonNull Context context, String vhallId) {
        getPreferences(context)
                .edit()
                .putString(PrefKeys.vhallIdKey, vhallId)
                .commit();
    }

    /**
     * Removes every key in this file, including both domains, the stored message and the boolean
     * flags, not only the ones set through this class.
     */
    public void clearAll(@NonNull Context context) {
        getPreferences(context)
                .edit()
                .clear()
                .commit();
    }

    public void saveMessage(@NonNull  Context context, Map<String, String> message ) {
        // The whole map is serialized to one JSON string, which replaces any previously saved
        // message.
        String json = GsonUtils.toJson(message);
        getPreferences(context).edit().putString(PrefKeys.messageKey,json).commit();
    }

    @Nullable
    public HashMap<String, String> getMessage(@NonNull Context context){
        String json = getPreferences(context).getString(PrefKeys.messageKey,null);
        // Both a missing key (null) and an empty stored string give null rather than an empty map.
        if (StringUtils.isEmpty(json)) {
            return null;
        } else {
            // The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds a HashMap
            // of String to String.
            return GsonUtils.fromJsonType(json, new TypeToken<HashMap<String, String>>(){}.getType());
        }
    }

    public void setFull(@NonNull Context context, boolean isFull) {
        getPreferences(context).edit().putBoolean(PrefKeys.isFullKey, isFull).commit();
    }

    public boolean isFull(@NonNull Context context) {
        // Defaults to false when never set.
        return getPreferences(context).getBoolean(PrefKeys.isFullKey, false);
    }

    /**
     * Key names for this preference file; the first three are package-private, the rest are
     * public.
     */
    public static class PrefKeys {
        static final String domainKey = "NextEV_domain";
        static final String mqttDomainKey = "NextEV_mqtt_domain";
        static final String vhallIdKey = "VhallId";
        public static final String userHeadImageUrlKey = "user_head_image_url";
        public static final String headModifyKey = "head_modify";
        public static final String nameModifyKey = "name_modify";
        public static final String messageKey = "message";
        public static final String isFullKey = "is_full";
        public static final String isFirstAuthorizeKey = "is_first_authorize";
    }
}
