/*
 * Part of the backend stand-in (see BackendServer): content and event details, comments, votes, sign-up, check-in.
 * A detail is the feed's item (data.json "streams") with its entry of data.json "details" laid over
 * it; comments, likes, votes, registrations and check-ins are kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailApi {

    /** A comment, or a reply when parent is set. */
    public static class Comment {
        public String id;
        public AccountApi.User user;
        public String comment;
        public long create_time;
        public String reply_to_name;
        public Comment parent;
        public final List<Comment> replies = new ArrayList<>();
        public final Set<String> likes = new HashSet<>();
    }

    /** One user's sign-up: the slot, the form as sent, and whether they checked in. */
    public static class Registration {
        public long attend_time;
        public Map<String, String> form = new HashMap<>();
        public boolean checked_in;
    }

    private final BackendServer server;
    /** Comments by "contents/{id}" or "events/{id}", oldest first. */
    public final Map<String, List<Comment>> comments = new HashMap<>();
    private final Map<String, Comment> commentsById = new HashMap<>();
    /** Votes by content id: each user's chosen option ids, by user id. */
    public final Map<String, Map<String, Set<String>>> votes = new HashMap<>();
    /** Registrations by event id, by user id. */
    public final Map<String, Map<String, Registration>> registrations = new HashMap<>();

    private DetailApi(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        DetailApi api = new DetailApi(server);
        server.details = api;
        server.route("GET /api/1/contents/([^/]+)", api::content);
        server.route("POST /api/1/contents/([^/]+)/vote", api::vote);
        server.route("GET /api/1/events/([^/]+)", api::event);
        server.route("POST /api/1/events/([^/]+)/register", api::register);
        server.route("POST /api/1/events/([^/]+)/checkin", api::checkIn);
        server.route("GET /api/1/(contents|events)/([^/]+)/comments", api::comments);
        server.route("POST /api/1/(contents|events)/([^/]+)/comments", api::postComment);
        server.route("POST /api/1/comments/([^/]+)/like", api::like);
    }

    /** The feed's "content" or "event" item with its details, times and paths made absolute; null when there is none. */
    private JsonObject item(String kind, String id) {
        for (JsonElement element : server.data.getAsJsonArray("streams")) {
            JsonObject item = element.getAsJsonObject().getAsJsonObject(kind);
            if (item != null && item.get("id").getAsString().equals(id)) {
                JsonObject detail = item.deepCopy();
                JsonObject extra = server.data.getAsJsonObject("details").getAsJsonObject(kind + "s").getAsJsonObject(id);
                if (extra != null) {
                    for (Map.Entry<String, JsonElement> entry : extra.entrySet()) {
                        detail.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
                return server.withTimes(detail).getAsJsonObject();
            }
        }
        return null;
    }

    private List<Comment> thread(String key) {
        return comments.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private Map<String, Registration> registrations(String eventId) {
        return registrations.computeIfAbsent(eventId, k -> new LinkedHashMap<>());
    }

    private static int commentCount(List<Comment> thread) {
        int count = thread.size();
        for (Comment comment : thread) {
            count += comment.replies.size();
        }
        return count;
    }

    /** A content by id, when its type is the one asked for; a collection carries its items as feed rows. */
    private Object content(BackendServer.Call call) {
        String id = call.match.group(1);
        JsonObject content = item("content", id);
        if (content == null || !content.get("content_type").getAsString().equals(call.param("content_type"))) {
            return BackendServer.reply("resource_not_found", null);
        }
        AccountApi.User user = server.accounts.user(call);
        content.addProperty("comment_count", commentCount(thread("contents/" + id)));
        if (content.has("vote_questions")) {
            countVotes(content, user);
        }
        if (content.has("items")) {
            JsonArray items = new JsonArray();
            for (JsonElement itemId : content.getAsJsonArray("items")) {
                for (JsonElement row : server.data.getAsJsonArray("streams")) {
                    JsonObject stream = row.getAsJsonObject();
                    JsonObject inner = stream.getAsJsonObject(stream.get("resource_type").getAsString());
                    if (inner.get("id").getAsString().equals(itemId.getAsString())) {
                        items.add(server.withTimes(stream));
                    }
                }
            }
            content.add("items", items);
        }
        return BackendServer.reply("success", content);
    }

    /** Each option's votes, each question's voters, and whether the user voted. */
    private void countVotes(JsonObject content, AccountApi.User user) {
        Map<String, Set<String>> byUser = votes.computeIfAbsent(content.get("id").getAsString(), k -> new HashMap<>());
        content.addProperty("is_voted", user != null && byUser.containsKey(user.user_id));
        for (JsonElement element : content.getAsJsonArray("vote_questions")) {
            JsonObject question = element.getAsJsonObject();
            Set<String> voters = new HashSet<>();
            for (JsonElement optionElement : question.getAsJsonArray("option_list")) {
                JsonObject option = optionElement.getAsJsonObject();
                int count = 0;
                for (Map.Entry<String, Set<String>> vote : byUser.entrySet()) {
                    if (vote.getValue().contains(option.get("id").getAsString())) {
                        count++;
                        voters.add(vote.getKey());
                    }
                }
                option.addProperty("vote_count", count);
            }
            question.addProperty("vote_count", voters.size());
        }
    }

    /** One vote per user: "options" holds the chosen option ids, at least one and at most max_allowed per question. */
    private Object vote(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        JsonObject content = item("content", call.match.group(1));
        if (content == null || !content.has("vote_questions")) {
            return BackendServer.reply("resource_not_found", null);
        }
        Map<String, Set<String>> byUser = votes.computeIfAbsent(content.get("id").getAsString(), k -> new HashMap<>());
        if (byUser.containsKey(user.user_id)) {
            return BackendServer.reply("already_voted", null);
        }
        Set<String> chosen = new HashSet<>(Arrays.asList(String.valueOf(call.param("options")).split(",")));
        int valid = 0;
        for (JsonElement element : content.getAsJsonArray("vote_questions")) {
            JsonObject question = element.getAsJsonObject();
            int picked = 0;
            for (JsonElement option : question.getAsJsonArray("option_list")) {
                picked += chosen.contains(option.getAsJsonObject().get("id").getAsString()) ? 1 : 0;
            }
            int max = "single".equals(question.get("type").getAsString()) ? 1 : question.get("max_allowed").getAsInt();
            if (picked == 0 || picked > max) {
                return BackendServer.reply("invalid_param", null);
            }
            valid += picked;
        }
        if (valid != chosen.size()) {
            return BackendServer.reply("invalid_param", null);
        }
        byUser.put(user.user_id, chosen);
        countVotes(content, user);
        return BackendServer.reply("success", content);
    }

    /** An event with each slot's count, the total, and whether the user signed up. */
    private Object event(BackendServer.Call call) {
        String id = call.match.group(1);
        JsonObject event = item("event", id);
        if (event == null) {
            return BackendServer.reply("resource_not_found", null);
        }
        AccountApi.User user = server.accounts.user(call);
        Map<String, Registration> registered = registrations(id);
        for (JsonElement slot : event.getAsJsonArray("register_slots")) {
            slot.getAsJsonObject().addProperty("count", slotCount(registered, slot.getAsJsonObject().get("attend_time").getAsLong()));
        }
        event.addProperty("register_count", registered.size());
        event.addProperty("has_registered", user != null && registered.containsKey(user.user_id));
        event.addProperty("comment_count", commentCount(thread("events/" + id)));
        event.remove("checkin_token");
        event.remove("checkin_credit");
        return BackendServer.reply("success", event);
    }

    private static int slotCount(Map<String, Registration> registered, long attendTime) {
        int count = 0;
        for (Registration registration : registered.values()) {
            count += registration.attend_time == attendTime ? 1 : 0;
        }
        return count;
    }

    /**
     * Signs the user up for the slot named by attend_time (the only slot when none is named) while
     * it has room, with every registration field filled; the event's credit is earned.
     */
    private Object register(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        JsonObject event = item("event", call.match.group(1));
        if (event == null) {
            return BackendServer.reply("resource_not_found", null);
        }
        Map<String, Registration> registered = registrations(event.get("id").getAsString());
        if (registered.containsKey(user.user_id)) {
            return BackendServer.reply("already_registered", null);
        }
        JsonArray slots = event.getAsJsonArray("register_slots");
        String attendTime = call.param("attend_time");
        Long slot = null;
        for (JsonElement element : slots) {
            long time = element.getAsJsonObject().get("attend_time").getAsLong();
            if (attendTime == null ? slots.size() == 1 : String.valueOf(time).equals(attendTime)) {
                slot = time;
            }
        }
        if (slot == null) {
            return BackendServer.reply("invalid_param", null);
        } else if (slotCount(registered, slot) >= event.get("register_limit").getAsInt()) {
            return BackendServer.reply("registration_full", null);
        }
        for (JsonElement field : event.getAsJsonArray("registration_fields")) {
            String value = call.param(field.getAsJsonObject().get("field").getAsString());
            if (value == null || value.isEmpty()) {
                return BackendServer.reply("invalid_param", null);
            }
        }
        Registration registration = new Registration();
        registration.attend_time = slot;
        registration.form.putAll(call.form);
        registered.put(user.user_id, registration);
        Map<String, Integer> credit = new HashMap<>();
        credit.put("credit", event.get("credit").getAsInt());
        user.credit += credit.get("credit");
        return BackendServer.reply("success", credit);
    }

    /** The code's event_id and token; the user must have signed up and not yet checked in. */
    private Object checkIn(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        JsonObject event = item("event", call.match.group(1));
        if (event == null) {
            return BackendServer.reply("resource_not_found", null);
        } else if (!event.get("checkin_token").getAsString().equals(call.param("token"))) {
            return BackendServer.reply("invalid_token", null);
        }
        Registration registration = registrations(event.get("id").getAsString()).get(user.user_id);
        if (registration == null) {
            return BackendServer.reply("no_registration", null);
        } else if (registration.checked_in) {
            return BackendServer.reply("already_checked_in", null);
        }
        registration.checked_in = true;
        Map<String, Object> result = new HashMap<>();
        result.put("credit", event.get("checkin_credit").getAsInt());
        result.put("checked_in", true);
        user.credit += event.get("checkin_credit").getAsInt();
        return BackendServer.reply("success", result);
    }

    private boolean exists(BackendServer.Call call) {
        return item(call.match.group(1).equals("contents") ? "content" : "event", call.match.group(2)) != null;
    }

    /** The comments of a content or event, oldest first, each with its replies and likes as the caller sees them. */
    private Object comments(BackendServer.Call call) {
        if (!exists(call)) {
            return BackendServer.reply("resource_not_found", null);
        }
        AccountApi.User user = server.accounts.user(call);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment comment : thread(call.match.group(1) + "/" + call.match.group(2))) {
            list.add(shape(comment, user));
        }
        return BackendServer.reply("success", list);
    }

    private static Map<String, Object> shape(Comment comment, AccountApi.User viewer) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", comment.id);
        Map<String, String> profile = new HashMap<>();
        profile.put("name", comment.user.name);
        profile.put("head_image", comment.user.head_image_url);
        row.put("profile", profile);
        row.put("comment", comment.comment);
        row.put("create_time", comment.create_time);
        row.put("like_count", comment.likes.size());
        row.put("has_liked", viewer != null && comment.likes.contains(viewer.user_id));
        if (comment.parent != null) {
            row.put("is_reply", true);
            row.put("reply_to_name", comment.reply_to_name);
        } else {
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Comment reply : comment.replies) {
                replies.add(shape(reply, viewer));
            }
            row.put("replies", replies);
        }
        return row;
    }

    /** A comment, or with reply_to a reply in the thread of that comment, named after its author. */
    private Object postComment(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        } else if (!exists(call)) {
            return BackendServer.reply("resource_not_found", null);
        }
        String text = call.param("comment");
        if (text == null || text.trim().isEmpty()) {
            return BackendServer.reply("invalid_param", null);
        }
        Comment comment = new Comment();
        comment.id = "cm" + (commentsById.size() + 1);
        comment.user = user;
        comment.comment = text;
        comment.create_time = System.currentTimeMillis() / 1000;
        String replyTo = call.param("reply_to");
        if (replyTo == null || replyTo.isEmpty()) {
            thread(call.match.group(1) + "/" + call.match.group(2)).add(comment);
        } else {
            Comment target = commentsById.get(replyTo);
            if (target == null) {
                return BackendServer.reply("resource_not_found", null);
            }
            comment.parent = target.parent != null ? target.parent : target;
            comment.reply_to_name = target.user.name;
            comment.parent.replies.add(comment);
        }
        commentsById.put(comment.id, comment);
        Map<String, String> id = new HashMap<>();
        id.put("comment_id", comment.id);
        return BackendServer.reply("success", id);
    }

    /** Likes a comment, or takes the user's like back. */
    private Object like(BackendServer.Call call) {
        AccountApi.User user = server.accounts.user(call);
        if (user == null) {
            return BackendServer.reply("auth_failed", null);
        }
        Comment comment = commentsById.get(call.match.group(1));
        if (comment == null) {
            return BackendServer.reply("resource_not_found", null);
        }
        if (!comment.likes.remove(user.user_id)) {
            comment.likes.add(user.user_id);
        }
        return BackendServer.reply("success", null);
    }
}
