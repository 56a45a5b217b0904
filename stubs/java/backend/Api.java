/*
 * Answers backend API requests from the shared Store: handle cuts the "/Api/v3/" prefix and
 * ".json" suffix off the path, splits the rest on "/", and dispatches on the first segment and the
 * segment count, returning null for paths it does not know. Handlers that need the caller call
 * auth, which maps the request token to a Store user and throws Fail when a token is required but
 * absent or does not match. Handlers read the Store's data tree and change its users, comments and
 * predictions in place, then wrap their result in the ok envelope. Server-relative URLs from the
 * data tree are made absolute against the request base by absolute.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend API server: the JSON endpoints under /Api/v3/ (and
 * /Api/member/password-reset.json). Each method checks the caller, updates the Store and builds
 * the JSON the app's parsers read. A refused call answers {"result":"failure","success":false,...}.
 */
class Api {
    static final int NEWS_PAGE = 25, PLAYER_NEWS_PAGE = 10, COMMENTS_PAGE = 10;
    static final List<String> SPORTS = Arrays.asList("NFL", "NBA", "MLB", "NHL");

    /** A refused call; its message is shown to the user. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Store st;

    Api(Store store) {
        st = store;
    }

    /** Answers an API path, or returns null when the path is not an API call. */
    JsonObject handle(BackendServer.Req r) {
        if (r.path.equals("/Api/member/password-reset.json")) {
            return passwordReset(r);
        }
        if (!r.path.startsWith("/Api/v3/") || !r.path.endsWith(".json")) {
            return null;
        }
        String[] s = r.path.substring(8, r.path.length() - 5).split("/");
        int n = s.length;
        switch (s[0]) {
            case "config": return config(r, auth(r, false));
            case "login": return r.p("service") != null ? socialLogin(r) : login(r);
            case "register": return register(r);
            case "newslist": return n == 3 || n == 4 ? newslist(r, s[1], n == 4 ? s[2] : null, s[n - 1]) : null;
            case "newsitemc": return n == 2 ? newsItem(r, s[1]) : null;
            case "playerprofile": return n == 2 ? playerProfile(r, s[1]) : null;
            case "playerprofilenews": return n == 3 ? playerNews(r, s[1], s[2]) : null;
            case "playercomments": return n == 3 || n == 4 ? playerComments(r, s[1], n == 4 ? s[2] : null, s[n - 1]) : null;
            case "postcomment": return postComment(r);
            case "flagcomment": return flag(r, true);
            case "unflagcomment": return flag(r, false);
            case "vote": return vote(r);
            case "addfavplayer": return addFollow(r);
            case "deletefavplayers": return deleteFollows(r);
            case "myfavplayers": return myFollows(r);
            case "notifications": return n == 3 ? notifications(r, s[1], s[2]) : null;
            case "userprofile": return n == 2 ? (s[1].equals("update") ? updateProfile(r) : userProfile(r, s[1])) : null;
            case "lines": return n == 2 ? linesOrExperts(r, s[1], false) : null;
            case "experts": return n == 2 ? linesOrExperts(r, s[1], true) : null;
            case "playerlist": return n == 2 ? playerList(r, s[1]) : null;
            case "resources": return n == 2 ? resources(r) : null;
            case "log": return n == 2 && s[1].equals("push_token") ? pushToken(r) : null;
            case "member": return n == 3 && s[1].equals("pro") ? pro(r, s[2]) : null;
            default: return null;
        }
    }

    // ----- JSON helpers

    /** Builds an object from key/value pairs; values are String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject ok(String type, String subtype, JsonElement data) {
        return obj("result", "success", "success", true, "return_type", "json", "type", type,
                "subtype", subtype, "duration", 0.01, "data", data);
    }

    static JsonObject ok(JsonElement data) {
        return ok("json", "", data);
    }

    static JsonObject failure(String message) {
        return obj("result", "failure", "success", false, "errorMessage", message, "error_message", message,
                "message", message);
    }

    static String s(JsonObject o, String key) {
        return Store.s(o, key);
    }

    /** Makes the server-relative URLs ("/…") of a data-file tree absolute. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), absolute(en.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x, base));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    // ----- callers

    /**
     * The user named by the token/email fields, or null for a guest call without a token. A
     * token that is unknown, or that belongs to another user than the e-mail sent with it, is
     * refused.
     */
    Store.User auth(BackendServer.Req r, boolean required) {
        String token = r.p("token"), email = r.p("email");
        if (token == null || token.isEmpty() || token.equals("nothing")) {
            if (required) {
                throw new Fail("Please log in first.");
            }
            return null;
        }
        Store.User u = st.tokens.get(token);
        if (u == null || (email != null && !email.isEmpty() && !email.equals("nothing")
                && !email.equalsIgnoreCase(u.email) && !email.equalsIgnoreCase(u.username))) {
            throw new Fail("Your session is no longer valid. Please log in again.");
        }
        return u;
    }

    JsonObject player(String pid) {
        JsonObject p = pid == null ? null : st.players.get(pid);
        if (p == null) {
            throw new Fail("Player not found.");
        }
        return p;
    }

    static String name(JsonObject p) {
        return s(p, "first_name") + " " + s(p, "last_name");
    }

    static String sport(String segment) {
        String sp = segment == null ? "" : segment.toUpperCase();
        return SPORTS.contains(sp) ? sp : "NHL";
    }

    static String playerImage(BackendServer.Req r) {
        return r.base + "/img/player.png";
    }

    static String avatar(BackendServer.Req r, Store.User u) {
        return u.avatar != null ? r.base + "/avatar/" + u.id + "?v=" + u.avatarVersion : r.base + "/img/avatar.png";
    }

    JsonObject newsById(String id) {
        for (JsonObject n : st.news) {
            if (s(n, "id").equals(id)) {
                return n;
            }
        }
        return null;
    }

    String sourceName(String key) {
        for (JsonElement e : st.data.getAsJsonArray("news_sources")) {
            if (key.equals(s(e.getAsJsonObject(), "source_name"))) {
                return s(e.getAsJsonObject(), "display_name");
            }
        }
        return key;
    }

    JsonObject range(String id) {
        for (JsonElement e : st.data.getAsJsonArray("game_ranges")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = page * size; i >= 0 && i < all.size() && i < (page + 1) * size; i++) {
            a.add(all.get(i));
        }
        return a;
    }

    /**
     * The ad slots of a list ({"insert_after":{position: "flurry" or an internal ad}}) that fall
     * within its first rows: "flurry" asks the app to fetch a Flurry ad, an object is an internal ad.
     */
    JsonObject ads(BackendServer.Req r, String list, int rows) {
        JsonObject slots = new JsonObject();
        for (Map.Entry<String, JsonElement> e : st.data.getAsJsonObject("ads").getAsJsonObject(list).entrySet()) {
            if (Integer.parseInt(e.getKey()) < rows) {
                slots.add(e.getKey(), absolute(e.getValue(), r.base));
            }
        }
        return obj("insert_after", slots);
    }

    static int nextItems(int total, int page, int size) {
        return Math.max(0, Math.min(size, total - (page + 1) * size));
    }

    static int pageNumber(String page) {
        try {
            return Math.max(0, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ----- accounts

    JsonObject loginData(Store.User u) {
        return ok("login", "user", obj("user_id", u.id, "token", st.newToken(u), "username", u.username, "email", u.email));
    }

    JsonObject login(BackendServer.Req r) {
        Store.User u = st.findAccount(r.p("email"));
        if (u == null || u.password == null || !u.password.equals(r.p("password"))) {
            throw new Fail("Invalid e-mail or password.");
        }
        return loginData(u);
    }

    JsonObject register(BackendServer.Req r) {
        String name = r.p("screenname"), email = r.p("email"), password = r.p("password");
        if (name == null || name.trim().isEmpty() || email == null || !email.contains("@") || password == null
                || password.isEmpty()) {
            throw new Fail("Please enter a screen name, a valid e-mail and a password.");
        }
        for (Store.User u : st.users.values()) {
            if (u.username.equalsIgnoreCase(name.trim())) {
                throw new Fail("The screen name " + name.trim() + " is already taken.");
            }
            if (email.trim().equalsIgnoreCase(u.email)) {
                throw new Fail("An account with the e-mail " + email.trim() + " already exists.");
            }
        }
        return loginData(st.addUser(name.trim(), email.trim(), password));
    }

    /**
     * Facebook sends the e-mail as "user"; Google (and others) send a JSON object carrying "email";
     * Twitter sends the screen name, and its account is found by that.
     */
    JsonObject socialLogin(BackendServer.Req r) {
        String authorization = r.p("authorization"), user = r.p("user"), email = null;
        if (authorization == null || authorization.isEmpty() || authorization.equals("null")) {
            throw new Fail("The sign-in with " + r.p("service") + " was not authorized.");
        }
        if ("twitter".equals(r.p("service")) && user != null && !user.trim().isEmpty()) {
            return loginData(st.twitterAccount(user.trim()));
        }
        if (user != null && user.trim().startsWith("{")) {
            try {
                JsonObject o = new JsonParser().parse(user).getAsJsonObject();
                email = s(o, "email");
                if (email == null && o.has("data") && o.get("data").isJsonObject()) {
                    email = s(o.getAsJsonObject("data"), "email");
                }
            } catch (RuntimeException e) {
                email = null;
            }
        } else {
            email = user;
        }
        if (email == null || !email.contains("@")) {
            throw new Fail("No e-mail address came with the " + r.p("service") + " account.");
        }
        Store.User u = st.findAccount(email.trim());
        if (u == null) {
            String base = email.trim().substring(0, email.trim().indexOf('@')), name = base;
            for (int i = 2; st.findAccount(name) != null; i++) {
                name = base + i;
            }
            u = st.addUser(name, email.trim(), null);
        }
        return loginData(u);
    }

    JsonObject passwordReset(BackendServer.Req r) {
        if (st.findAccount(r.p("reset_user")) == null) {
            throw new Fail("No account was found for " + r.p("reset_user") + ".");
        }
        return ok("member", "password-reset", obj("sent", true));
    }

    JsonObject pushToken(BackendServer.Req r) {
        Store.User u = auth(r, false);
        String device = r.p("device_id");
        if (device == null || r.p("push_token") == null) {
            throw new Fail("Device id and push token are required.");
        }
        st.devices.put(device, obj("app_id", r.p("app_id"), "device_name", r.p("device_name"),
                "push_token", r.p("push_token"), "user_id", u == null ? null : u.id));
        return ok(obj("device_id", device));
    }

    // ----- config

    JsonObject config(BackendServer.Req r, Store.User u) {
        JsonObject c = st.data.getAsJsonObject("config");
        JsonObject pro = absolute(c.getAsJsonObject("pro_config"), r.base).getAsJsonObject();
        boolean isPro = st.isPro(u);
        pro.addProperty("pro", isPro);
        pro.addProperty("pro_expires_dt", u != null && u.proExpires != null ? u.proExpires : "0000-00-00 00:00:00");
        pro.addProperty("membership_type", isPro ? "subscription" : "free");
        pro.addProperty("has_watched_players", u != null && !u.follows.isEmpty());
        JsonObject newslist = c.getAsJsonObject("newslist").deepCopy();
        JsonObject local = new JsonObject();
        for (String sp : SPORTS) {
            JsonObject sport = st.data.getAsJsonObject("sports").getAsJsonObject(sp);
            newslist.add(sp.toLowerCase(), obj("news_sources", absolute(st.data.get("news_sources"), r.base),
                    "player_positions", sport.get("positions")));
            local.add(sp.toLowerCase(), c.get("menu_local"));
        }
        JsonElement draft = absolute(c.get("drafttool"), r.base);
        return ok("config", "app", obj("refresh", new JsonObject(), "pro_config", pro, "newslist", newslist,
                "drafttool", draft, "notifications", c.get("notifications"), "rate", c.get("rate"),
                "networking", c.get("networking"), "menu", obj("global", obj("drafttool", draft), "local", local)));
    }

    JsonObject pro(BackendServer.Req r, String action) {
        Store.User u = auth(r, true);
        switch (action) {
            case "extend":
            case "receipt":
                throw new Fail("The store purchase could not be verified. Your membership was not changed.");
            case "cancel":
            case "expire":
                u.pro = false;
                u.proExpires = Store.time(System.currentTimeMillis());
                break;
            default:
                return null;
        }
        return ok("pro", action, obj("pro", false, "pro_expires_dt", u.proExpires));
    }

    // ----- news

    JsonObject newsJson(BackendServer.Req r, Store.User u, JsonObject n) {
        JsonObject p = st.players.get(s(n, "pid"));
        String id = s(n, "id"), time = Store.time(st.newsTime.get(id)), url = r.base + "/news/" + id;
        JsonObject o = obj("id", id, "pid", s(p, "id"), "pname", name(p), "title", s(n, "title"), "time", time, "time_pst", time,
                "is_favorite", String.valueOf(u != null && u.follows.contains(s(p, "id"))), "position", s(p, "position"),
                "details", s(n, "details"), "source", sourceName(s(n, "source")), "player_image_url", playerImage(r),
                "sms_text", s(n, "title") + " " + url, "hash_url", url);
        if (n.has("details_url")) {
            // a story told on another page: the app opens it in its browser
            o.addProperty("details_url", r.base + s(n, "details_url"));
        }
        return o;
    }

    /** The current-range line of a player, with the user's prediction on it ("higher"/"lower"). */
    JsonObject lineJson(Store.User u, JsonObject p) {
        JsonObject line = p.getAsJsonObject("line"), cur = line.getAsJsonObject(st.currentRange());
        JsonObject o = obj("type_id", s(line, "type_id"), "name", s(line, "name"), "predicted", s(cur, "predicted"),
                "actual", s(cur, "actual"));
        Store.Prediction pr = st.findPrediction(u, s(p, "id"), st.currentRange());
        if (pr != null) {
            o.add("last_member_prediction", obj("id", pr.id, "direction", "up".equals(pr.type) ? "higher" : "lower",
                    "value", pr.value));
        }
        return o;
    }

    String lineTitle(JsonObject p) {
        JsonObject line = p.getAsJsonObject("line");
        return name(p) + " vs " + s(line.getAsJsonObject(st.currentRange()), "opponent") + ": "
                + s(line, "name") + " higher or lower?";
    }

    JsonObject statistics(Store.User u, JsonObject p) {
        return obj("predictions", obj("status", "open", "require_prediction_comment", "false", "title", lineTitle(p),
                "lines", lineJson(u, p)));
    }

    JsonObject newslist(BackendServer.Req r, String sportSegment, String position, String pageSegment) {
        Store.User u = auth(r, false);
        String sport = sport(sportSegment), exclude = r.query.get("exclude_sources");
        boolean favorites = u != null && "1".equals(r.p("only_favorites"));
        List<String> excluded = exclude == null ? new ArrayList<String>() : Arrays.asList(exclude.split(","));
        List<JsonObject> items = new ArrayList<>();
        JsonObject predictionPlayer = null;
        for (JsonObject n : st.news) {
            JsonObject p = st.players.get(s(n, "pid"));
            if (s(p, "sport").equals(sport) && (position == null || position.equalsIgnoreCase(s(p, "position")))
                    && !excluded.contains(s(n, "source")) && (!favorites || u.follows.contains(s(p, "id")))) {
                items.add(newsJson(r, u, n));
                // a signed-in user gets a line he has not predicted yet, a followed player's first
                if (u != null && st.findPrediction(u, s(p, "id"), st.currentRange()) == null
                        && (predictionPlayer == null || (!u.follows.contains(s(predictionPlayer, "id"))
                        && u.follows.contains(s(p, "id"))))) {
                    predictionPlayer = p;
                }
            }
        }
        int page = pageNumber(pageSegment);
        if (items.isEmpty() && page == 0) {
            // the app shows an in-band alert as its empty feed
            return ok("news", sport.toLowerCase(), obj("newslist", new JsonArray(), "next_items", 0, "total_items", "0",
                    "alert", favorites ? obj("title", "No news", "message", "You are not following any " + sport
                            + " players with news yet.") : obj("title", "No news", "message", "No news matches your filter.")));
        }
        JsonObject data = obj("newslist", page(items, page, NEWS_PAGE), "next_items", nextItems(items.size(), page, NEWS_PAGE),
                "total_items", String.valueOf(items.size()), "newslist_ads", ads(r, "newslist", page == 0 ? Math.min(items.size(), NEWS_PAGE) : 0));
        // the first page carries one line to predict, for a followed player when there is one
        if (page == 0 && predictionPlayer != null) {
            data.add("predictions", obj("player_id", s(predictionPlayer, "id"), "player_name", name(predictionPlayer),
                    "player_image_url", playerImage(r), "position", s(predictionPlayer, "position"),
                    "title", lineTitle(predictionPlayer),
                    "is_favorite", String.valueOf(u != null && u.follows.contains(s(predictionPlayer, "id"))),
                    "lines", lineJson(u, predictionPlayer)));
        }
        return ok("news", sport.toLowerCase(), data);
    }

    JsonObject playerNews(BackendServer.Req r, String pid, String pageSegment) {
        Store.User u = auth(r, false);
        player(pid);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject n : st.news) {
            if (s(n, "pid").equals(pid)) {
                items.add(newsJson(r, u, n));
            }
        }
        int page = pageNumber(pageSegment);
        return ok("news", "player", obj("newslist", page(items, page, PLAYER_NEWS_PAGE),
                "next_items", nextItems(items.size(), page, PLAYER_NEWS_PAGE), "total_items", String.valueOf(items.size())));
    }

    JsonObject newsItem(BackendServer.Req r, String id) {
        Store.User u = auth(r, false);
        JsonObject n = newsById(id);
        if (n == null) {
            throw new Fail("This news item is not available.");
        }
        JsonObject p = st.players.get(s(n, "pid")), item = newsJson(r, u, n);
        List<JsonObject> comments = comments(r, u, s(p, "id"), id);
        String pname = name(p), url = s(item, "hash_url"), title = s(n, "title");
        for (String key : new String[] {"id", "player_image_url"}) {
            item.remove(key);
        }
        item.addProperty("newsitem_id", id);
        item.addProperty("image_url", playerImage(r));
        item.addProperty("image_url_rel", "/img/player.png");
        item.addProperty("notifications", u != null && u.notify.contains(s(p, "id")));
        item.addProperty("analysis", "This week's line: " + s(p.getAsJsonObject("line").getAsJsonObject(st.currentRange()),
                "predicted") + " " + s(p.getAsJsonObject("line"), "name") + ".");
        item.addProperty("source_name", s(n, "source"));
        item.addProperty("source_url", url);
        item.addProperty("web_email_subject", pname + ": " + title);
        item.addProperty("web_email_text", s(n, "details") + "<br/><a href=\"" + url + "\">" + url + "</a>");
        item.addProperty("web_twitter_text", title);
        item.addProperty("web_twitter_url", url);
        item.addProperty("sms_subject", pname);
        item.addProperty("share_text", title + " " + url);
        item.add("statistics", statistics(u, p));
        item.add("comments_pagination", obj("next_items", String.valueOf(nextItems(comments.size(), 0, COMMENTS_PAGE)),
                "total_items", String.valueOf(comments.size())));
        item.add("comments", page(comments, 0, COMMENTS_PAGE));
        item.add("comments_ads", ads(r, "comments", Math.min(comments.size(), COMMENTS_PAGE)));
        item.add("ads", obj("item_bottom", absolute(st.data.getAsJsonObject("ads").get("item_bottom"), r.base)));
        return ok("news", "item", item);
    }

    // ----- comments

    JsonObject commentJson(BackendServer.Req r, Store.User viewer, Store.Comment c) {
        Store.User a = st.users.get(c.userId);
        JsonObject n = newsById(c.newsId);
        String created = Store.time(n == null ? c.time : st.newsTime.get(c.newsId)), avatar = avatar(r, a);
        JsonObject o = obj("cid", c.id, "imgtag", "<img src=\"" + avatar + "\"/>", "comment", c.text,
                "user_name", a.username, "newsitem_id", n == null ? "0" : c.newsId,
                "namesource", n == null ? "" : sourceName(s(n, "source")), "is_pro", st.isPro(a), "member_id", a.id,
                "is_self", viewer != null && viewer.id.equals(a.id),
                "flagged_by_self", viewer != null && c.flaggedBy.contains(viewer.id), "user_avatar", avatar,
                "post_dt", Store.time(c.time), "newsitem_title", n == null ? "" : s(n, "title"),
                "newsitem_created", created, "newsitem_created_dt", created);
        Store.Prediction p = c.predictionId == null ? null : st.findPrediction(c.predictionId);
        if (p != null) {
            JsonObject line = st.players.get(p.pid).getAsJsonObject("line");
            o.add("prediction", obj("id", p.id, "type_id", p.typeId, "value", p.value,
                    "vs", s(line.getAsJsonObject(p.range), "opponent"), "player_id", p.pid, "game_time", "",
                    "week", String.valueOf(range(p.range).get("week").getAsInt()),
                    "year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                    "direction", "up".equals(p.type) ? "more" : "less"));
        }
        // @mentions of known users, in text order
        JsonArray entities = new JsonArray();
        Matcher m = Pattern.compile("@([A-Za-z0-9_\\-]+(?:\\.[A-Za-z0-9_\\-]+)*)").matcher(c.text);
        while (m.find()) {
            Store.User mentioned = st.findAccount(m.group(1));
            if (mentioned != null) {
                entities.add(obj("username", mentioned.username, "user_id", mentioned.id,
                        "user_avatar", avatar(r, mentioned), "pos_start", String.valueOf(m.start())));
            }
        }
        o.add("entities", entities);
        return o;
    }

    /** A player's comments, newest first; only those on one news item when newsId is given. */
    List<JsonObject> comments(BackendServer.Req r, Store.User u, String pid, String newsId) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Comment c : st.comments) {
            if (c.pid.equals(pid) && (newsId == null || newsId.equals(c.newsId))) {
                list.add(commentJson(r, u, c));
            }
        }
        return list;
    }

    JsonObject playerComments(BackendServer.Req r, String pid, String newsId, String pageSegment) {
        Store.User u = auth(r, false);
        player(pid);
        List<JsonObject> list = comments(r, u, pid, newsId);
        int page = pageNumber(pageSegment);
        return ok("comments", "player", obj("comments", page(list, page, COMMENTS_PAGE),
                "next_items", String.valueOf(nextItems(list.size(), page, COMMENTS_PAGE)),
                "total_items", String.valueOf(list.size()), "comments_ads", ads(r, "comments", page == 0 ? Math.min(list.size(), COMMENTS_PAGE) : 0)));
    }

    JsonObject postComment(BackendServer.Req r) {
        Store.User u = auth(r, true);
        String pid = r.p("playerid"), newsId = r.p("newsitem_id"), text = r.p("comment");
        player(pid);
        if (text == null || text.trim().isEmpty()) {
            throw new Fail("Please write a comment first.");
        }
        if (newsId != null && !newsId.equals("0") && newsById(newsId) == null) {
            throw new Fail("This news item is not available.");
        }
        return ok("comments", "post", obj("comment", commentJson(r, u, st.addComment(u, pid, newsId, text.trim()))));
    }

    JsonObject flag(BackendServer.Req r, boolean flag) {
        Store.User u = auth(r, true);
        Store.Comment c = st.findComment(r.p("comment_id"));
        if (c == null) {
            throw new Fail("This comment is not available.");
        }
        if (flag) {
            c.flaggedBy.add(u.id);
        } else {
            c.flaggedBy.remove(u.id);
        }
        return ok(obj("comment_id", c.id, "flagged_by_self", flag));
    }

    JsonObject vote(BackendServer.Req r) {
        Store.User u = auth(r, true);
        JsonObject p = player(r.p("player_id"));
        String type = r.p("type"), comment = r.p("comment"), newsId = r.p("news_id");
        if (!"up".equals(type) && !"down".equals(type)) {
            throw new Fail("Please predict higher or lower.");
        }
        String typeId = r.p("type_id") == null ? s(p.getAsJsonObject("line"), "type_id") : r.p("type_id");
        String value = r.p("line_value");
        try {
            Double.parseDouble(value);
        } catch (RuntimeException e) {
            value = s(p.getAsJsonObject("line").getAsJsonObject(st.currentRange()), "predicted");
        }
        Store.Prediction pr = st.vote(u, s(p, "id"), type, typeId, value);
        Store.Comment c;
        if (comment != null && !comment.trim().isEmpty()) {
            c = st.addComment(u, s(p, "id"), newsId != null && newsById(newsId) != null ? newsId : "0", comment.trim());
        } else {
            // a prediction without text is answered as an empty comment that carries it
            c = new Store.Comment();
            c.id = "0";
            c.userId = u.id;
            c.pid = s(p, "id");
            c.newsId = "0";
            c.text = "";
            c.time = pr.time;
        }
        c.predictionId = pr.id;
        return ok("prediction", "vote", obj("comment", commentJson(r, u, c)));
    }

    // ----- players, follows, notifications

    JsonObject playerProfile(BackendServer.Req r, String pid) {
        Store.User u = auth(r, false);
        JsonObject p = player(pid);
        return ok("profile", "player", obj("player_id", pid, "player_name", name(p), "position", s(p, "position"),
                "jersey_num", s(p, "jersey_num"), "team", s(p, "team"), "htwt", s(p, "htwt"),
                "birth_date", s(p, "birth_date"), "college", s(p, "college"), "experience", s(p, "experience"),
                "sport", s(p, "sport"), "image_url", playerImage(r), "stats_url", r.base + "/stats/" + pid,
                "is_favorite", u != null && u.follows.contains(pid) ? "True" : "False",
                "notifications", u != null && u.notify.contains(pid), "statistics", statistics(u, p),
                "ads", obj("item_bottom", "flurry"),
                // the player's links: videos open outside the app, the others in its browser
                "youtube_url", r.base + "/player/" + pid + "/videos", "twitter", r.base + "/player/" + pid + "/tweets",
                "google_news", r.base + "/player/" + pid + "/articles",
                "wikipedia_biography", r.base + "/player/" + pid + "/bio", "blog", r.base + "/player/" + pid + "/blogs"));
    }

    JsonObject playerList(BackendServer.Req r, String sportSegment) {
        String sport = sport(sportSegment);
        JsonArray a = new JsonArray();
        for (JsonObject p : st.players.values()) {
            if (s(p, "sport").equals(sport)) {
                a.add(obj("pid", s(p, "id"), "pname", name(p), "position", s(p, "position"), "team", s(p, "team"),
                        "image_url", playerImage(r)));
            }
        }
        return ok("players", sport.toLowerCase(), obj("players", a));
    }

    JsonObject resources(BackendServer.Req r) {
        return ok("resources", "", obj("categories", absolute(st.data.get("resources"), r.base)));
    }

    JsonObject addFollow(BackendServer.Req r) {
        Store.User u = auth(r, true);
        u.follows.add(s(player(r.p("player_id")), "id"));
        return ok(obj("player_id", r.p("player_id")));
    }

    JsonObject deleteFollows(BackendServer.Req r) {
        Store.User u = auth(r, true);
        String ids = r.p("player_ids");
        if (ids == null || ids.isEmpty()) {
            throw new Fail("No players were chosen.");
        }
        for (String id : ids.split("!")) {
            u.follows.remove(id.trim());
            u.notify.remove(id.trim());
        }
        return ok(obj("player_ids", ids));
    }

    JsonObject myFollows(BackendServer.Req r) {
        Store.User u = auth(r, true);
        String sport = r.p("sport");
        JsonArray a = new JsonArray();
        for (String pid : u.follows) {
            JsonObject p = st.players.get(pid);
            if (sport == null || sport.isEmpty() || !SPORTS.contains(sport.toUpperCase())
                    || s(p, "sport").equals(sport.toUpperCase())) {
                a.add(obj("pid", pid, "pname", name(p), "notifications", u.notify.contains(pid),
                        "position", s(p, "position"), "first_name", s(p, "first_name"), "last_name", s(p, "last_name"),
                        "sort_id", String.valueOf(a.size() + 1), "image_url", playerImage(r)));
            }
        }
        return ok("players", "followed", obj("players", a));
    }

    /** Player notifications are a Pro feature, as in the app. */
    JsonObject notifications(BackendServer.Req r, String action, String pid) {
        Store.User u = auth(r, true);
        JsonObject p = player(pid);
        if (action.equals("enable")) {
            if (!st.isPro(u)) {
                throw new Fail("Player notifications are part of Pro membership.");
            }
            u.notify.add(pid);
        } else if (action.equals("disable")) {
            u.notify.remove(pid);
        } else {
            return null;
        }
        return ok(obj("message", "Notifications " + action + "d for " + name(p) + "."));
    }

    // ----- user profiles

    JsonObject userProfile(BackendServer.Req r, String key) {
        Store.User viewer = auth(r, false), u = st.findUser(key);
        if (u == null) {
            throw new Fail("This user was not found.");
        }
        return profile(r, viewer, u);
    }

    JsonObject updateProfile(BackendServer.Req r) {
        Store.User u = auth(r, true);
        String username = r.p("username");
        if (username == null || username.trim().isEmpty()) {
            throw new Fail("Please enter a username.");
        }
        Store.User other = st.findAccount(username.trim());
        if (other != null && other != u) {
            throw new Fail("The username " + username.trim() + " is already taken.");
        }
        u.username = username.trim();
        u.firstName = r.p("first_name") == null ? "" : r.p("first_name");
        u.lastName = r.p("last_name") == null ? "" : r.p("last_name");
        // the app leaves out a location part it has no value for: the stored one stays
        u.city = r.p("city") == null ? u.city : r.p("city");
        u.state = r.p("state") == null ? u.state : r.p("state");
        u.country = r.p("country") == null ? u.country : r.p("country");
        if (r.file != null) {
            u.avatar = r.file;
            // a part sent as application/octet-stream is served by what its bytes are
            u.avatarType = r.fileType != null && r.fileType.startsWith("image/") ? r.fileType
                    : r.file.length > 1 && r.file[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            u.avatarVersion++;
        }
        return profile(r, u, u);
    }

    /** Counts [predictions, correct, graded] of the user's predictions that pass the filter. */
    int[] record(Store.User u, Predicate<Store.Prediction> filter) {
        int[] c = new int[3];
        for (Store.Prediction p : st.predictions) {
            if (p.userId.equals(u.id) && filter.test(p)) {
                String status = st.status(p);
                c[0]++;
                c[1] += status.equals("correct") ? 1 : 0;
                c[2] += status.equals("correct") || status.equals("incorrect") ? 1 : 0;
            }
        }
        return c;
    }

    static String percent(int part, int whole) {
        return (whole == 0 ? 0 : Math.round(100f * part / whole)) + "%";
    }

    JsonObject profile(BackendServer.Req r, Store.User viewer, Store.User u) {
        long now = System.currentTimeMillis(), week = 7 * 24 * 60 * Store.MINUTE;
        String current = st.currentRange();
        int[] all = record(u, p -> true);
        int comments = 0, recentComments = 0;
        for (Store.Comment c : st.comments) {
            if (c.userId.equals(u.id)) {
                comments++;
                recentComments += c.time > now - week ? 1 : 0;
            }
        }
        String topSport = "", topPercent = "0%";
        int best = 0;
        for (String sp : SPORTS) {
            int count = record(u, p -> s(st.players.get(p.pid), "sport").equals(sp))[0];
            if (count > best) {
                best = count;
                topSport = sp;
                topPercent = percent(count, all[0]);
            }
        }
        int accuracy = all[2] == 0 ? -1 : Math.round(100f * all[1] / all[2]);
        JsonObject stats = obj("prediction_total", all[0],
                "predictions_last_week", record(u, p -> !p.range.equals(current))[0],
                "predictions_last_7days", record(u, p -> p.time > now - week)[0],
                "comments_total", comments, "comments_last_7days", recentComments,
                "overall_accuracy", percent(all[1], all[2]), "top_sport", topSport, "top_sport_percent", topPercent,
                "prediction_rating", accuracy < 0 ? "-" : accuracy >= 65 ? "A" : accuracy >= 55 ? "B" : accuracy >= 45 ? "C" : "D");
        // expertise per player, most predicted first; weekly predictions, newest range first
        Map<String, int[]> byPlayer = new LinkedHashMap<>();
        Map<String, JsonArray> byWeek = new LinkedHashMap<>();
        List<Store.Prediction> mine = new ArrayList<>();
        for (Store.Prediction p : st.predictions) {
            if (p.userId.equals(u.id)) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparing((Store.Prediction p) -> p.range).reversed());
        for (Store.Prediction p : mine) {
            byPlayer.computeIfAbsent(p.pid, pid -> record(u, x -> x.pid.equals(pid)));
            JsonObject pl = st.players.get(p.pid), line = pl.getAsJsonObject("line");
            JsonObject comment = null;
            for (Store.Comment c : st.comments) {
                if (p.id.equals(c.predictionId)) {
                    comment = commentJson(r, viewer, c);
                }
            }
            byWeek.computeIfAbsent(s(pl, "sport") + "/" + p.range, k -> new JsonArray()).add(obj(
                    "player_id", p.pid, "first_name", s(pl, "first_name"), "last_name", s(pl, "last_name"),
                    "team_name", s(pl, "team"), "image_url", playerImage(r),
                    "last_member_prediction", obj("actual", s(line.getAsJsonObject(p.range), "actual"), "value", p.value,
                            "direction", "up".equals(p.type) ? "more" : "less", "stat_name", s(line, "name"),
                            "comment", comment == null ? new JsonPrimitive("") : comment, "status", st.status(p))));
        }
        JsonArray expertise = new JsonArray();
        byPlayer.entrySet().stream().sorted((a, b) -> b.getValue()[0] - a.getValue()[0]).limit(10).forEach(e -> {
            JsonObject pl = st.players.get(e.getKey());
            expertise.add(obj("id", e.getKey(), "first_name", s(pl, "first_name"), "last_name", s(pl, "last_name"),
                    "prediction_count", e.getValue()[0], "prediction_accuracy", percent(e.getValue()[1], e.getValue()[2])));
        });
        JsonArray weeks = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byWeek.entrySet()) {
            String[] key = e.getKey().split("/");
            weeks.add(obj("sport_id", st.data.getAsJsonObject("sports").getAsJsonObject(key[0]).get("id"),
                    "sport_name", key[0], "week", range(key[1]).get("week"), "players", e.getValue()));
        }
        String location = (u.city + ", " + u.state).replaceAll("^, |, $", "");
        return ok("profile", "user", obj("user", obj("user_id", u.id, "username", u.username, "first_name", u.firstName,
                "last_name", u.lastName, "city", u.city, "state", u.state, "country", u.country, "location", location,
                "image_url", avatar(r, u), "is_pro", st.isPro(u), "is_owner", viewer != null && viewer.id.equals(u.id)),
                "stats", stats, "player_expertise", expertise, "predictions_by_week", weeks));
    }

    // ----- lines and experts

    /** Experts of a position in a range: users who predicted it, ranked by accuracy there. */
    List<JsonObject> experts(BackendServer.Req r, String sport, String range, String position) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            Predicate<Store.Prediction> pos = p -> s(st.players.get(p.pid), "sport").equals(sport)
                    && s(st.players.get(p.pid), "position").equals(position);
            int inRange = record(u, p -> pos.test(p) && p.range.equals(range))[0];
            if (inRange > 0) {
                int[] rec = record(u, pos);
                list.add(obj("rank", "", "id", u.id, "username", u.username, "accuracy", percent(rec[1], rec[2]),
                        "total_predictions", rec[0], "image_url", avatar(r, u), "_score", rec[2] == 0 ? 0 : 1000 * rec[1] / rec[2]));
            }
        }
        list.sort((a, b) -> a.get("_score").getAsInt() != b.get("_score").getAsInt()
                ? b.get("_score").getAsInt() - a.get("_score").getAsInt()
                : b.get("total_predictions").getAsInt() - a.get("total_predictions").getAsInt());
        for (int i = 0; i < list.size(); i++) {
            list.get(i).addProperty("rank", String.valueOf(i + 1));
            list.get(i).remove("_score");
        }
        return list;
    }

    JsonObject linesOrExperts(BackendServer.Req r, String sportSegment, boolean expertsOnly) {
        auth(r, false);
        String sport = sport(sportSegment), rangeId = r.query.get("game_range");
        if (rangeId == null || range(rangeId) == null) {
            rangeId = st.currentRange();
        }
        JsonObject ranges = new JsonObject(), rows = new JsonObject();
        boolean anyLine = false;
        for (JsonElement e : st.data.getAsJsonArray("game_ranges")) {
            ranges.addProperty(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "name"));
        }
        JsonArray positionNames = new JsonArray();
        for (JsonElement e : st.data.getAsJsonObject("sports").getAsJsonObject(sport).getAsJsonArray("positions")) {
            String pos = s(e.getAsJsonObject(), "filter_name");
            positionNames.add(obj(pos, s(e.getAsJsonObject(), "display_name")));
            List<JsonObject> experts = experts(r, sport, rangeId, pos);
            JsonArray a = new JsonArray();
            if (expertsOnly) {
                experts.forEach(a::add);
            }
            for (JsonObject p : expertsOnly ? new ArrayList<JsonObject>() : st.players.values()) {
                // a player without a line for the range has no row in it
                if (s(p, "sport").equals(sport) && s(p, "position").equals(pos) && p.getAsJsonObject("line").has(rangeId)) {
                    anyLine = true;
                    JsonObject line = p.getAsJsonObject("line"), cur = line.getAsJsonObject(rangeId), expert = new JsonObject();
                    for (JsonObject ex : experts) {
                        Store.Prediction pr = st.findPrediction(st.users.get(s(ex, "id")), s(p, "id"), rangeId);
                        if (pr != null) {
                            expert = obj("id", s(ex, "id"), "username", s(ex, "username"), "accuracy", s(ex, "accuracy"),
                                    "total_predictions", ex.get("total_predictions"), "last_prediction_dt", Store.time(pr.time));
                            break;
                        }
                    }
                    a.add(obj("rank", String.valueOf(a.size() + 1), "opponent", s(cur, "opponent"),
                            "player", obj("id", Long.parseLong(s(p, "id")), "name", name(p), "image_url", playerImage(r),
                                    "team", s(p, "team")),
                            "line", obj("name", s(line, "name"), "predicted", s(cur, "predicted"),
                                    "actual", s(cur, "actual").isEmpty() ? "-" : s(cur, "actual")),
                            "expert", expert));
                }
            }
            rows.add(pos, a);
        }
        return ok(expertsOnly ? "experts" : "lines", sport.toLowerCase(), obj("game_range", rangeId,
                "game_ranges_available", ranges,
                "help_text", expertsOnly ? "Experts are ranked by the accuracy of their predictions at each position."
                        : "Predict whether each player finishes higher or lower than his line.",
                "empty_text", expertsOnly ? "No experts for this week yet." : "Lines not available",
                // a range without any line answers no lines at all
                "position_names", positionNames, expertsOnly ? "experts" : "lines", expertsOnly || anyLine ? rows : null));
    }
}
