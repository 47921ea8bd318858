/*
 * Part of the backend stand-in (see BackendServer): the user's credit and daily check-in, the app
 * update with the package it serves, and each user's messages. Its settings and seeded messages
 * are data.json's "more".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

public class MoreApi {

    private final BackendServer server;
    private final JsonObject settings;
    /** The days (yyyy-MM-dd) each user checked in, by user id. */
    public final Map<String, Set<String>> checkIns = new HashMap<>();
    /** Each user's messages, newest first, by country code + mobile. */
    public final Map<String, List<Map<String, String>>> messages = new HashMap<>();
    /** Versions below this one must update. */
    public int minVersionCode;
    /** The package of the latest version: a small file built for the run, not this app. */
    private final byte[] apk;

    private MoreApi(BackendServer server) {
        this.server = server;
        this.settings = server.data.getAsJsonObject("more");
        JsonObject update = settings.getAsJsonObject("update");
        minVersionCode = update.get("min_version_code").getAsInt();
        apk = ("evsano " + update.get("new_version").getAsString() + ", built " + new Date()).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonElement> user : settings.getAsJsonObject("messages").entrySet()) {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement seed : user.getValue().getAsJsonArray()) {
                Map<String, String> message = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : seed.getAsJsonObject().entrySet()) {
                    String value = field.getValue().getAsString();
                    // The list reads publish_time as epoch milliseconds; data.json gives seconds from the start.
                    message.put(field.getKey(), field.getKey().endsWith("_time")
                            ? String.valueOf((server.startedAt + field.getValue().getAsLong()) * 1000)
                            : value.startsWith("/") ? server.url() + value : value);
                }
                list.add(message);
            }
            messages.put(user.getKey(), list);
        }
    }

    static void register(BackendServer server) {
        MoreApi api = new MoreApi(server);
        server.more = api;
        server.files.put(apkName(api.settings), api.apk);
        server.route("GET /api/1/credit/checkin_status", api::checkInStatus);
        server.route("GET /api/1/credit/profile", api::profile);
        server.route("POST /api/1/credit/checkin", api::checkIn);
        server.route("GET /api/1/app/update", api::update);
        server.route("GET /api/1/messages", api::messages);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String apkName(JsonObject settings) {
        return "evsano-" + settings.getAsJsonObject("update").get("new_version").getAsString() + ".apk";
    }

    private Set<String> days(AccountApi.User user) {
        return checkIns.computeIfAbsent(user.user_id, id -> new HashSet<String>());
    }

    private Object checkInStatus(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        Map<String, Boolean> status = new HashMap<>();
        status.put("checked_in", days(user).contains(today()));
        return BackendServer.reply("success", status);
    }

    /** The credit as a level: every level_credit points is one level. */
    private Object profile(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        int step = settings.get("level_credit").getAsInt();
        Map<String, Integer> profile = new HashMap<>();
        profile.put("membership_level", user.credit / step + 1);
        profile.put("experience", user.credit);
        profile.put("upgrade_experience", (user.credit / step + 1) * step - user.credit);
        profile.put("amount", user.credit);
        return BackendServer.reply("success", profile);
    }

    /** Once a day per user; the second time the credit limit is reached. */
    private Object checkIn(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        } else if (!days(user).add(today())) {
            return BackendServer.reply("credit_limit_reached", null);
        }
        Map<String, Integer> credit = new HashMap<>();
        credit.put("credit", settings.get("checkin_credit").getAsInt());
        user.credit += credit.get("credit");
        return BackendServer.reply("success", credit);
    }

    /** The latest version for an app older than it, else no data. */
    private Object update(BackendServer.Call call) {
        JsonObject latest = settings.getAsJsonObject("update");
        int versionCode = BackendServer.intParam(call, "version_code", 0);
        if (versionCode >= latest.get("version_code").getAsInt()) {
            return BackendServer.reply("success", null);
        }
        Map<String, Object> info = new HashMap<>();
        info.put("new_version", latest.get("new_version").getAsString());
        info.put("update_notes", latest.get("update_notes").getAsString());
        info.put("download_url", server.url() + "/files/" + apkName(settings));
        info.put("package_md5", DigestUtils.md5Hex(apk));
        info.put("package_size", String.valueOf(apk.length));
        info.put("force_update", versionCode < minVersionCode);
        return BackendServer.reply("success", info);
    }

    /** The user's messages from offset, at most limit of them. */
    private Object messages(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        List<Map<String, String>> all = messages.getOrDefault(user.country_code + user.mobile, new ArrayList<Map<String, String>>());
        int offset = Math.min(BackendServer.intParam(call, "offset", 0), all.size());
        int limit = BackendServer.intParam(call, "limit", 20);
        return BackendServer.reply("success", new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit))));
    }
}
