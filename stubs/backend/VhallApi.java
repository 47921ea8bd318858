/*
 * Part of the backend stand-in (see BackendServer): the Vhall web API the app calls, giving each
 * app user (third_user_id) one Vhall user id and keeping its name and head image.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VhallApi {

    /** Vhall users by the app's profile id: user_id, name, head. */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();

    static void register(BackendServer server) {
        VhallApi api = new VhallApi();
        server.vhall = api;
        server.route("POST /api/vhallapi/v2/user/register", api::save);
        server.route("POST /api/vhallapi/v2/user/update", api::save);
    }

    /** Registers or updates the Vhall user of third_user_id; answers in the VhallRegister shape. */
    private Object save(BackendServer.Call call) {
        Map<String, Object> reply = new HashMap<>();
        String thirdUserId = call.param("third_user_id");
        if (thirdUserId == null || thirdUserId.isEmpty() || call.param("account") == null || call.param("password") == null) {
            reply.put("code", 10001);
            reply.put("msg", "missing parameter");
            return reply;
        }
        Map<String, String> user = users.get(thirdUserId);
        if (user == null) {
            user = new HashMap<>();
            user.put("user_id", String.valueOf(10000 + users.size() + 1));
            users.put(thirdUserId, user);
        }
        for (String field : new String[]{"name", "head"}) {
            if (call.param(field) != null) {
                user.put(field, call.param(field));
            }
        }
        Map<String, Integer> data = new HashMap<>();
        data.put("user_id", Integer.parseInt(user.get("user_id")));
        reply.put("code", 200);
        reply.put("msg", "success");
        reply.put("data", data);
        return reply;
    }
}
