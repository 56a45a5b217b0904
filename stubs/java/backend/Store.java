package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the app's backend API server: the in-memory state (users, tokens, follows,
 * notifications, predictions, comments, push tokens, avatars, Pro memberships), seeded from the
 * data file /backend/data.json on the class path. Nothing is written to disk.
 */
public class Store {
    static final long MINUTE = 60000L;

    static class User {
        String id, username, email, password, firstName = "", lastName = "", city = "", state = "", country = "";
        String twitter; // the screen name of the Twitter account it signs in with
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> notify = new HashSet<>();
        boolean pro;
        String proExpires;
        byte[] avatar;
        String avatarType;
        int avatarVersion;
    }

    static class Comment {
        String id, userId, pid, newsId, text, predictionId;
        long time;
        final Set<String> flaggedBy = new HashSet<>();
    }

    static class Prediction {
        String id, userId, pid, range, type, value, typeId;
        long time;
    }

    final JsonObject data;
    final long started = System.currentTimeMillis();
    final Map<String, JsonObject> players = new LinkedHashMap<>();
    final List<JsonObject> news = new ArrayList<>();
    final Map<String, Long> newsTime = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Prediction> predictions = new ArrayList<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    private int lastUserId, lastCommentId, lastPredictionId;

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/data.json");
        if (in == null) {
            throw new IllegalStateException("/backend/data.json is not on the class path");
        }
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("players")) {
            players.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        // news and comments are listed newest first; their ages are spread back from start-up
        int i = 0;
        for (JsonElement e : data.getAsJsonArray("news")) {
            news.add(e.getAsJsonObject());
            newsTime.put(s(e.getAsJsonObject(), "id"), started - (20 + 45L * i++) * MINUTE);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "id");
            u.username = s(o, "username");
            u.email = s(o, "email");
            u.password = s(o, "password");
            u.firstName = s(o, "first_name");
            u.lastName = s(o, "last_name");
            u.city = s(o, "city");
            u.state = s(o, "state");
            u.country = s(o, "country");
            if (o.has("follows")) {
                for (JsonElement f : o.getAsJsonArray("follows")) {
                    u.follows.add(f.getAsString());
                }
            }
            users.put(u.id, u);
            lastUserId = Math.max(lastUserId, Integer.parseInt(u.id));
        }
        for (JsonElement e : data.getAsJsonArray("predictions")) {
            JsonArray a = e.getAsJsonArray();
            JsonObject line = players.get(a.get(1).getAsString()).getAsJsonObject("line");
            Prediction p = new Prediction();
            p.id = String.valueOf(++lastPredictionId);
            p.userId = a.get(0).getAsString();
            p.pid = a.get(1).getAsString();
            p.range = a.get(2).getAsString();
            p.type = a.get(3).getAsString();
            p.typeId = s(line, "type_id");
            p.value = s(line.getAsJsonObject(p.range), "predicted");
            p.time = started - a.get(4).getAsLong() * MINUTE;
            predictions.add(p);
        }
        i = 0;
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = s(o, "id");
            c.userId = s(o, "user");
            c.pid = s(o, "pid");
            c.newsId = s(o, "news_id");
            c.text = s(o, "comment");
            c.time = started - (30 + 70L * i++) * MINUTE;
            comments.add(c);
            lastCommentId = Math.max(lastCommentId, Integer.parseInt(c.id));
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Server time as the client reads it: "yyyy-MM-dd HH:mm:ss", Pacific time. */
    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return f.format(new Date(millis));
    }

    static long parseTime(String value) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            return f.parse(value).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ----- users and tokens

    /** Finds a user by id, or else by e-mail or username. */
    User findUser(String key) {
        return key != null && users.containsKey(key) ? users.get(key) : findAccount(key);
    }

    /** Finds a user by e-mail or username, case-insensitively. */
    User findAccount(String key) {
        if (key == null) {
            return null;
        }
        for (User u : users.values()) {
            if (key.equalsIgnoreCase(u.email) || key.equalsIgnoreCase(u.username)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String username, String email, String password) {
        User u = new User();
        u.id = String.valueOf(++lastUserId);
        u.username = username;
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** The user who signs in with this Twitter screen name; made (without an e-mail) on the first log-in. */
    User twitterAccount(String screenName) {
        for (User u : users.values()) {
            if (screenName.equalsIgnoreCase(u.twitter)) {
                return u;
            }
        }
        String name = screenName;
        for (int i = 2; findAccount(name) != null; i++) {
            name = screenName + i;
        }
        User u = addUser(name, null, null);
        u.twitter = screenName;
        return u;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    /**
     * Marks the user with this e-mail as a Pro member or not. The server never sets this itself,
     * because it cannot verify a store purchase; only test code calls it.
     */
    public synchronized void setPro(String email, boolean pro, String expiresDt) {
        User u = findAccount(email);
        if (u == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        u.pro = pro;
        u.proExpires = expiresDt;
    }

    /**
     * The push token last registered for the user with this e-mail, or null; for test code.
     */
    public synchronized String pushTokenOf(String email) {
        User u = findAccount(email);
        String token = null;
        for (JsonObject device : devices.values()) {
            if (u != null && u.id.equals(s(device, "user_id"))) {
                token = s(device, "push_token");
            }
        }
        return token;
    }

    boolean isPro(User u) {
        return u != null && u.pro && (u.proExpires == null || parseTime(u.proExpires) > System.currentTimeMillis());
    }

    // ----- comments and predictions

    Comment addComment(User u, String pid, String newsId, String text) {
        Comment c = new Comment();
        c.id = String.valueOf(++lastCommentId);
        c.userId = u.id;
        c.pid = pid;
        c.newsId = newsId == null ? "0" : newsId;
        c.text = text;
        c.time = System.currentTimeMillis();
        comments.add(0, c);
        return c;
    }

    Comment findComment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The user's prediction on a player's line in a game range, or null. */
    Prediction findPrediction(User u, String pid, String range) {
        if (u == null) {
            return null;
        }
        for (Prediction p : predictions) {
            if (p.userId.equals(u.id) && p.pid.equals(pid) && p.range.equals(range)) {
                return p;
            }
        }
        return null;
    }

    Prediction findPrediction(String id) {
        for (Prediction p : predictions) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Stores (or replaces) the user's prediction on the player's line of the current range. */
    Prediction vote(User u, String pid, String type, String typeId, String value) {
        String range = currentRange();
        Prediction p = findPrediction(u, pid, range);
        if (p == null) {
            p = new Prediction();
            p.id = String.valueOf(++lastPredictionId);
            p.userId = u.id;
            p.pid = pid;
            p.range = range;
            predictions.add(p);
        }
        p.type = type;
        p.typeId = typeId;
        p.value = value;
        p.time = System.currentTimeMillis();
        return p;
    }

    String currentRange() {
        return data.get("current_range").getAsString();
    }

    /** "correct", "incorrect", "inactive" (a push) or "active" (no result yet). */
    String status(Prediction p) {
        String actual = s(players.get(p.pid).getAsJsonObject("line").getAsJsonObject(p.range), "actual");
        if (actual == null || actual.isEmpty()) {
            return "active";
        }
        double a = Double.parseDouble(actual), v = Double.parseDouble(p.value);
        if (a == v) {
            return "inactive";
        }
        return (a > v) == "up".equals(p.type) ? "correct" : "incorrect";
    }
}
