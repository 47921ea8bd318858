/*
 * Part of the backend stand-in (see BackendServer): third-party login and account binding (issue: WeChat/Weibo).
 * A WeChat code or a Weibo access token is resolved to its openid or uid through the stand-in
 * apps (their StandInAccounts). An identity nobody owns answers its profile and a
 * third_access_token that user/register takes to link it to the new account; an owned one logs
 * its owner in; a caller with a Bearer token binds it to its own account.
 */
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OauthApi {

    /** Credit for binding a third-party account. */
    static final int BIND_CREDIT = 5;

    private final BackendServer server;
    /** The owner of each identity, by "network/id". */
    public final Map<String, AccountApi.User> owners = new HashMap<>();
    /** The identity ("network/id") each third_access_token stands for. */
    private final Map<String, String> thirdTokens = new HashMap<>();
    /** WeChat codes already exchanged; each is good once. */
    private final Set<String> usedCodes = new HashSet<>();

    private OauthApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        OauthApi api = new OauthApi(server);
        server.oauth = api;
        server.route("POST /api/1/account/oauth", api::oauth);
    }

    private static String key(String network, String id) {
        return network + "/" + id;
    }

    /** Links the identity to the user; user/register does it for a new third-party user. */
    public void link(AccountApi.User user, String network, String id) {
        owners.put(key(network, id), user);
    }

    /** Whether user/register may link the identity: its token was issued for it and it is still free. */
    public boolean canLink(String network, String id, String thirdAccessToken) {
        return key(network, id).equals(thirdTokens.get(thirdAccessToken)) && !owners.containsKey(key(network, id));
    }

    /** Binds the identity to an existing account, which then lists it among its profiles. */
    public void bind(AccountApi.User user, String network, String id) {
        user.thirdParty.add(profile(network, id));
        link(user, network, id);
    }

    /** What the platform tells about one of its users; the stand-in apps know only the id. */
    private static Map<String, String> profile(String network, String id) {
        Map<String, String> profile = new HashMap<>();
        profile.put("network", network);
        profile.put("profile_id", id);
        profile.put("name", ("wechat".equals(network) ? "微信用户" : "微博用户") + id.substring(id.length() - 4));
        profile.put("gender", "");
        profile.put("head_image_url", "");
        return profile;
    }

    /** The openid of a WeChat code or the uid of a Weibo access token, or null. */
    private String identity(String network, BackendServer.Call call) {
        if ("wechat".equals(network)) {
            String code = call.param("code");
            if (code == null || !usedCodes.add(code)) {
                return null;
            }
            return com.tencent.mm.sdk.openapi.StandInAccounts.openIdForCode(code);
        } else if ("weibo".equals(network)) {
            String token = call.param("access_token");
            String uid = token == null ? null : com.sina.weibo.sdk.auth.sso.StandInAccounts.uidForToken(token);
            return uid != null && uid.equals(call.param("profile_id")) ? uid : null;
        }
        return null;
    }

    private Object oauth(BackendServer.Call call) {
        String network = call.param("network");
        String id = identity(network, call);
        AccountApi.User caller = server.accounts.user(call);
        if (id == null) {
            return BackendServer.reply("invalid_param", null);
        } else if (call.authorization != null && caller == null) {
            return BackendServer.reply("auth_failed", null);
        }
        AccountApi.User owner = owners.get(key(network, id));
        Map<String, Object> data = new HashMap<>();
        if (caller != null) {
            if (owner != null && owner != caller) {
                return BackendServer.reply("bound_differently", null);
            }
            if (owner == null) {
                bind(caller, network, id);
                caller.credit += BIND_CREDIT;
            }
            data.put("credit", owner == null ? BIND_CREDIT : 0);
        } else if (owner != null) {
            data.put("login_info", server.accounts.login(owner, 0));
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            thirdTokens.put(token, key(network, id));
            data.put("third_access_token", token);
            data.put("user_profile", profile(network, id));
        }
        return BackendServer.reply("success", data);
    }
}
