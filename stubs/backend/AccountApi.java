/*
 * Part of the backend stand-in (see BackendServer): accounts. Verification codes are random and
 * kept per number, users and their tokens live in memory, and a bad token answers auth_failed.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountApi {

    /** One app user: the account's own profile, and the third-party profiles bound to it. */
    public static class User {
        public String user_id;
        public String profile_id;
        public String network = "nextev";
        public String country_code;
        public String mobile;
        public String name = "";
        public String gender = "";
        public String head_image_url = "";
        public String misc = "";
        public int credit;
        public boolean profileRewarded;
        public final List<Map<String, String>> thirdParty = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendServer server;
    /** Users by country code + mobile. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** The last code sent to each country code + mobile. */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();

    private AccountApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        AccountApi api = new AccountApi(server);
        server.accounts = api;
        if (server.data.has("users")) {
            for (JsonElement element : server.data.getAsJsonArray("users")) {
                JsonObject seed = element.getAsJsonObject();
                User user = api.newUser(seed.get("country_code").getAsString(), seed.get("mobile").getAsString());
                user.name = seed.get("name").getAsString();
                user.gender = seed.get("gender").getAsString();
            }
        }
        server.route("POST /api/1/account/user/send_verification_code", api::sendCode);
        server.route("POST /api/1/account/user/login", api::login);
        server.route("POST /api/1/account/user/register", api::registerUser);
        server.route("GET /api/1/user/profiles", api::profiles);
        server.route("POST /api/1/user/profile", api::updateProfile);
        server.route("POST /api/1/user/head_image", api::headImage);
    }

    /** The user whose Bearer token the call carries, or null. */
    public User user(BackendServer.Call call) {
        String auth = call.authorization;
        return auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring("Bearer ".length()));
    }

    /** A new token for the user, in the shape the app's login parsing reads. */
    public Map<String, Object> login(User user, int credit) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> login = new HashMap<>();
        login.put("access_token", token);
        login.put("token_type", "Bearer");
        login.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        login.put("expires_in", "2592000");
        login.put("user_id", user.user_id);
        login.put("credit", credit);
        return login;
    }

    public User newUser(String countryCode, String mobile) {
        User user = new User();
        user.user_id = String.valueOf(users.size() + 1);
        user.profile_id = UUID.randomUUID().toString();
        user.country_code = countryCode;
        user.mobile = mobile;
        users.put(countryCode + mobile, user);
        return user;
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Takes the code sent to the number; false when none was sent or it differs. */
    private boolean useCode(BackendServer.Call call) {
        String key = call.param("country_code") + call.param("mobile");
        String code = call.param("verification_code");
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Object sendCode(BackendServer.Call call) {
        if (!validMobile(call.param("mobile"))) {
            return BackendServer.reply("invalid_mobile", null);
        }
        String key = call.param("country_code") + call.param("mobile");
        codes.put(key, String.format("%06d", RANDOM.nextInt(1000000)));
        Map<String, Boolean> existed = new HashMap<>();
        existed.put("existed", users.containsKey(key));
        return BackendServer.reply("success", existed);
    }

    private Object login(BackendServer.Call call) {
        User user = users.get(call.param("country_code") + call.param("mobile"));
        if (!useCode(call)) {
            return BackendServer.reply("invalid_verification_code", null);
        } else if (user == null) {
            return BackendServer.reply("invalid_user", null);
        }
        return BackendServer.reply("success", login(user, 0));
    }

    /**
     * A new account for a verified number, with a third-party profile when one is sent: its
     * identity is linked if the third_access_token OauthApi issued for it comes along.
     */
    private Object registerUser(BackendServer.Call call) {
        if (!validMobile(call.param("mobile"))) {
            return BackendServer.reply("invalid_mobile", null);
        } else if (!useCode(call)) {
            return BackendServer.reply("invalid_verification_code", null);
        } else if (users.containsKey(call.param("country_code") + call.param("mobile"))) {
            return BackendServer.reply("duplicate_mobile", null);
        } else if (call.param("network") != null
                && !server.oauth.canLink(call.param("network"), call.param("profile_id"), call.param("third_access_token"))) {
            return BackendServer.reply("invalid_param", null);
        }
        User user = newUser(call.param("country_code"), call.param("mobile"));
        if (call.param("network") != null) {
            user.name = call.param("name");
            user.gender = call.param("gender");
            user.head_image_url = call.param("head_image_url");
            Map<String, String> third = new HashMap<>();
            third.put("network", call.param("network"));
            third.put("profile_id", call.param("profile_id"));
            third.put("name", call.param("name"));
            third.put("head_image_url", call.param("head_image_url"));
            user.thirdParty.add(third);
            server.oauth.link(user, call.param("network"), call.param("profile_id"));
        }
        user.credit += 10;
        return BackendServer.reply("success", login(user, 10));
    }

    private Object profiles(BackendServer.Call call) {
        User user = user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        List<Object> profiles = new ArrayList<>();
        Map<String, Object> own = new HashMap<>();
        own.put("network", user.network);
        own.put("profile_id", user.profile_id);
        own.put("country_code", user.country_code);
        own.put("mobile", user.mobile);
        own.put("name", user.name);
        own.put("gender", user.gender);
        own.put("head_image_url", user.head_image_url);
        own.put("misc", user.misc);
        profiles.add(own);
        profiles.addAll(user.thirdParty);
        return BackendServer.reply("success", profiles);
    }

    /** Name, gender and misc; completing the profile the first time earns credit. */
    private Object updateProfile(BackendServer.Call call) {
        User user = user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        } else if (!user.profile_id.equals(call.param("profile_id"))) {
            return BackendServer.reply("invalid_param", null);
        }
        user.name = call.param("name");
        user.gender = call.param("gender");
        user.misc = call.param("misc");
        Map<String, Integer> credit = new HashMap<>();
        credit.put("credit", user.profileRewarded ? 0 : 5);
        user.credit += credit.get("credit");
        user.profileRewarded = true;
        return BackendServer.reply("success", credit);
    }

    /** Keeps the uploaded image and serves it back at the URL the profile now names. */
    private Object headImage(BackendServer.Call call) {
        User user = user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        byte[] image = Multipart.file(call.contentType, call.raw, "file");
        if (image == null) {
            return BackendServer.reply("invalid_param", null);
        }
        String name = "head-" + user.user_id + "-" + UUID.randomUUID() + ".png";
        server.files.put(name, image);
        user.head_image_url = server.url() + "/files/" + name;
        return BackendServer.reply("success", null);
    }
}
