package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend API server: an HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that answers the app's JSON API (Api), the /about, /tos and /privacy
 * pages, the draft-tool pages and the images its JSON points at. All state lives in memory
 * (Store), seeded from /backend/data.json.
 * <p>
 * Run: {@code java backend.BackendServer [port]} (default 8080). In-process (tests):
 * {@code BackendServer.start(0)}, then {@link #getPort()}, {@link #store()}, {@link #requests()}, {@link #stop()}.
 * The app reaches it through its PREF_APP_ENDPOINT preference, http://127.0.0.1:&lt;port&gt;.
 */
public class BackendServer {
    /** The one image served for players, sources, screenshots and default avatars (48x48 PNG). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAdElEQVR42u3XgQnAIAwF0czlUN2q+/0RukChKqnG5A4HeBDQ"
            + "aO26Qx0DBAgQoCwgSSFAemsPSF8tBamvqiCNBGg7SOMxMkBcjBnesoivfdB9iBUWEL+OEhcjC5ofZYJlazT9pjNB8isjSN4B"
            + "qgXSPzGyTKAHb8gcomwjtscAAAAASUVORK5CYII=");

    /** One request as the API sees it: form fields (or multipart fields) first, then the query. */
    static class Req {
        String method, path, base;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        byte[] file;
        String fileType;

        String p(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's state, e.g. for test code to call {@link Store#setPro}. */
    public Store store() {
        return store;
    }

    /** The requests answered so far, oldest first, each as "METHOD path {form fields}". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ----- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            synchronized (requests) {
                requests.add(r.method + " " + r.path + " " + new TreeMap<>(r.form));
            }
            JsonObject json;
            try {
                synchronized (store) {
                    json = api.handle(r);
                }
            } catch (Api.Fail f) {
                json = Api.failure(f.getMessage());
            }
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (store) {
                other(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Api.failure("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    r.query.put(decode(pair), "");
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            multipart(body.toByteArray(), boundary.group(1).trim(), r);
        } else if (body.size() > 0) {
            for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads multipart/form-data: text parts become form fields, a file part becomes Req.file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        Pattern contentType = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
            Matcher m = name.matcher(headers);
            if (m.find()) {
                if (headers.contains("filename=")) {
                    Matcher t = contentType.matcher(headers);
                    r.file = content;
                    r.fileType = t.find() ? t.group(1) : "application/octet-stream";
                } else {
                    r.form.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ----- images and pages

    private void other(HttpExchange ex, Req r) throws IOException {
        String[] s = r.path.substring(1).split("/");
        JsonObject pages = store.data.getAsJsonObject("pages");
        if (s[0].equals("img") && s.length == 2) {
            send(ex, 200, "image/png", PNG);
        } else if (s[0].equals("avatar") && s.length == 2) {
            Store.User u = store.users.get(s[1]);
            boolean own = u != null && u.avatar != null;
            send(ex, 200, own ? u.avatarType : "image/png", own ? u.avatar : PNG);
        } else if (s.length == 1 && pages.has(s[0]) || s[0].equals("page") && s.length == 2 && pages.has(s[1])) {
            JsonElement page = pages.get(s[s.length - 1]);
            html(ex, page.getAsJsonArray().get(0).getAsString(), "<p>" + esc(page.getAsJsonArray().get(1).getAsString()) + "</p>");
        } else if (s[0].equals("news") && s.length == 2 && api.newsById(s[1]) != null) {
            JsonObject n = api.newsById(s[1]), p = store.players.get(Store.s(n, "pid"));
            html(ex, Store.s(n, "title"), "<p><b>" + esc(Api.name(p)) + "</b> (" + esc(Store.s(p, "position")) + ", "
                    + esc(Store.s(p, "team")) + ")</p><p>" + esc(Store.s(n, "details")) + "</p>");
        } else if (s[0].equals("stats") && s.length == 2 && store.players.containsKey(s[1])) {
            JsonObject p = store.players.get(s[1]), line = p.getAsJsonObject("line");
            StringBuilder rows = new StringBuilder("<table><tr><th>Week</th><th>Opponent</th><th>")
                    .append(esc(Store.s(line, "name"))).append(" line</th><th>Actual</th></tr>");
            for (JsonElement e : store.data.getAsJsonArray("game_ranges")) {
                JsonObject range = line.getAsJsonObject(Store.s(e.getAsJsonObject(), "id"));
                rows.append("<tr><td>").append(esc(Store.s(e.getAsJsonObject(), "name"))).append("</td><td>")
                        .append(esc(Store.s(range, "opponent"))).append("</td><td>").append(esc(Store.s(range, "predicted")))
                        .append("</td><td>").append(esc(Store.s(range, "actual"))).append("</td></tr>");
            }
            html(ex, Api.name(p) + " stats", rows.append("</table>").toString());
        } else if (s[0].equals("player") && s.length == 3 && store.players.containsKey(s[1])
                && Arrays.asList("videos", "tweets", "articles", "bio", "blogs").contains(s[2])) {
            JsonObject p = store.players.get(s[1]);
            html(ex, Api.name(p) + " - " + s[2], "<p>" + esc(Api.name(p)) + " (" + esc(Store.s(p, "position")) + ", "
                    + esc(Store.s(p, "team")) + "): no " + s[2] + " yet.</p>");
        } else if (s[0].equals("drafttool") && s.length == 2 && draftTitle(r.path) != null) {
            draftPage(ex, r);
        } else {
            send(ex, 404, "application/json; charset=utf-8",
                    Api.failure("Not found: " + r.path).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String draftTitle(String path) {
        for (JsonElement e : store.data.getAsJsonObject("config").getAsJsonObject("drafttool").getAsJsonArray("submenu")) {
            if (path.equals(Store.s(e.getAsJsonObject(), "url"))) {
                return Store.s(e.getAsJsonObject(), "display_name");
            }
        }
        return null;
    }

    /** The draft-tool page: a button that asks the app for a contact, and the contact it picked. */
    private void draftPage(HttpExchange ex, Req r) throws IOException {
        Store.User u = null;
        try {
            u = api.auth(r, false);
        } catch (Api.Fail f) {
            u = null;
        }
        String sport = r.p("sport") == null ? "" : r.p("sport");
        html(ex, draftTitle(r.path), "<p>" + (u == null ? "Not signed in." : "Signed in as " + esc(u.username) + ".")
                + (sport.isEmpty() ? "" : " Sport: " + esc(sport) + ".") + "</p>"
                + "<p>Invite a friend to your draft league.</p>"
                + "<button id=\"pick\" onclick=\"if (window.pickContacts) { window.pickContacts.onPickContactsBtnClick(); }"
                + " else { document.getElementById('picked').textContent = 'Contacts can be picked in the app only.'; }\">"
                + "Pick a contact</button>"
                + "<p id=\"picked\">No contact picked yet.</p>"
                + "<script>function contactPicked(name, _, contact) {"
                + " document.getElementById('picked').textContent = 'Picked: ' + name + (contact ? ' (' + contact + ')' : '');"
                + " }</script>");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
