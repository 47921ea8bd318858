/*
 * Part of the backend stand-in (see BackendServer): the live watch screen: detail, lottery.
 * Details come from data.json's "live_details", by content id. A lottery round is open between
 * its start_time and end_time; each user draws once per round and wins the next prize of the
 * round that has some left (the detail's prizes, whose remain goes down; a credit prize adds
 * its amount_per_unit to the user's credit).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchApi {

    private final BackendServer server;
    /** User ids that have drawn, by "lottery_id/round_index". */
    public final Map<String, Set<String>> draws = new HashMap<>();

    private WatchApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        WatchApi api = new WatchApi(server);
        server.watch = api;
        server.route("GET /api/1/livestreams/([^/]+)", api::detail);
        server.route("GET /api/1/lotteries/([0-9]+)/([0-9]+)/status", api::status);
        server.route("GET /api/1/lotteries/([0-9]+)/draw", api::draw);
    }

    private Object detail(BackendServer.Call call) {
        JsonObject details = server.data.getAsJsonObject("live_details");
        String id = call.match.group(1);
        if (!details.has(id)) {
            return BackendServer.reply("resource_not_found", null);
        }
        return BackendServer.reply("success", server.withTimes(details.get(id)));
    }

    /** The lottery with this id, as stored (times relative to the server's start). */
    private JsonObject lottery(String lotteryId) {
        for (Map.Entry<String, JsonElement> detail : server.data.getAsJsonObject("live_details").entrySet()) {
            JsonElement lottery = detail.getValue().getAsJsonObject().getAsJsonObject("live_stream").get("lottery");
            if (lottery != null && lottery.getAsJsonObject().get("lottery_id").getAsString().equals(lotteryId)) {
                return lottery.getAsJsonObject();
            }
        }
        return null;
    }

    /** The round of the lottery open now, or null. */
    private JsonObject openRound(JsonObject lottery) {
        long now = System.currentTimeMillis() / 1000 - server.startedAt;
        for (JsonElement round : lottery.getAsJsonArray("rounds")) {
            JsonObject r = round.getAsJsonObject();
            if (r.get("start_time").getAsLong() <= now && now < r.get("end_time").getAsLong()) {
                return r;
            }
        }
        return null;
    }

    /** The first prize of the round with some left, or null. */
    private JsonObject prizeLeft(JsonObject lottery, int round) {
        for (JsonElement prize : lottery.getAsJsonArray("prizes")) {
            JsonObject p = prize.getAsJsonObject();
            if (p.get("round_index").getAsInt() == round && p.get("remain").getAsInt() > 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * The draw status of the user in a round: lottery_round_unavailable (not open now),
     * lottery_has_no_chance (drawn already), lottery_prizes_empty or lottery_has_chance.
     */
    private String drawStatus(JsonObject lottery, String lotteryId, int round, AccountApi.User user) {
        JsonObject open = openRound(lottery);
        if (open == null || open.get("round_index").getAsInt() != round) {
            return "lottery_round_unavailable";
        } else if (draws.getOrDefault(lotteryId + "/" + round, new HashSet<String>()).contains(user.user_id)) {
            return "lottery_has_no_chance";
        } else if (prizeLeft(lottery, round) == null) {
            return "lottery_prizes_empty";
        }
        return "lottery_has_chance";
    }

    private Object status(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        JsonObject lottery = lottery(call.match.group(1));
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        } else if (lottery == null) {
            return BackendServer.reply("resource_not_found", null);
        }
        Map<String, Object> status = new HashMap<>();
        status.put("draw_status", drawStatus(lottery, call.match.group(1), Integer.parseInt(call.match.group(2)), user));
        return BackendServer.reply("success", status);
    }

    /** Draws in the round open now: lottery_get_prize with the prize won, else the status that stops it. */
    private Object draw(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        String lotteryId = call.match.group(1);
        JsonObject lottery = lottery(lotteryId);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        } else if (lottery == null) {
            return BackendServer.reply("resource_not_found", null);
        }
        JsonObject open = openRound(lottery);
        int round = open == null ? -1 : open.get("round_index").getAsInt();
        Map<String, Object> result = new HashMap<>();
        String status = drawStatus(lottery, lotteryId, round, user);
        if ("lottery_has_chance".equals(status)) {
            JsonObject prize = prizeLeft(lottery, round);
            prize.addProperty("remain", prize.get("remain").getAsInt() - 1);
            draws.computeIfAbsent(lotteryId + "/" + round, key -> new HashSet<>()).add(user.user_id);
            if ("credit".equals(prize.get("prize_type").getAsString())) {
                user.credit += prize.get("amount_per_unit").getAsInt();
            }
            Map<String, Object> won = new HashMap<>();
            won.put("prize_type", prize.get("prize_type").getAsString());
            won.put("lottery_id", Integer.parseInt(lotteryId));
            won.put("amount", 1);
            won.put("amount_per_unit", prize.get("amount_per_unit").getAsInt());
            won.put("round_index", round);
            List<Object> prizes = new ArrayList<>();
            prizes.add(won);
            result.put("prizes", prizes);
            status = "lottery_get_prize";
        }
        result.put("draw_status", status);
        return BackendServer.reply("success", result);
    }
}
