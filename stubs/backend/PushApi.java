/*
 * Part of the backend stand-in (see BackendServer): MQTT client binding. msg/register (in
 * BackendServer) hands out the client ids; msg/bind keeps, per client id, the user of the token the
 * app sends, and msg/unbind drops it.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

public class PushApi {

    private final BackendServer server;
    /** The user bound to each client id. */
    public final Map<String, AccountApi.User> bindings = new HashMap<>();

    private PushApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        PushApi api = new PushApi(server);
        server.push = api;
        server.route("POST /api/1/msg/bind", api::bind);
        server.route("POST /api/1/msg/unbind", api::unbind);
    }

    /** The user of the token the call carries as its "token" parameter, or null. */
    private AccountApi.User tokenUser(BackendServer.Call call) {
        return server.accounts.user(new BackendServer.Call(call.method, call.path, call.query, call.raw, call.contentType,
                "Bearer " + call.param("token"), call.match));
    }

    private Object bind(BackendServer.Call call) {
        AccountApi.User user = tokenUser(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        if (!server.clientIds.contains(call.param("client_id"))) {
            return BackendServer.reply("invalid_param", null);
        }
        bindings.put(call.param("client_id"), user);
        return BackendServer.reply("success", null);
    }

    private Object unbind(BackendServer.Call call) {
        AccountApi.User user = tokenUser(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        if (bindings.get(call.param("client_id")) != user) {
            return BackendServer.reply("invalid_param", null);
        }
        bindings.remove(call.param("client_id"));
        return BackendServer.reply("success", null);
    }
}
