/*
 * Part of the backend stand-in (see BackendServer): the user's credit and daily check-in.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoreApi {

    private final BackendServer server;
    /** The days (yyyy-MM-dd) each user checked in, by user id. */
    public final Map<String, Set<String>> checkIns = new HashMap<>();

    private MoreApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        MoreApi api = new MoreApi(server);
        server.more = api;
        server.route("GET /api/1/credit/checkin_status", api::checkInStatus);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private Object checkInStatus(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        Set<String> days = checkIns.containsKey(user.user_id) ? checkIns.get(user.user_id) : new HashSet<String>();
        Map<String, Boolean> status = new HashMap<>();
        status.put("checked_in", days.contains(today()));
        return BackendServer.reply("success", status);
    }
}
