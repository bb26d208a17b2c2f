// Stand-in for the news server behind host_url: a small HTTP server on 127.0.0.1 that answers
// /bundle.app, /latest.app?s=... and /send.app from the data in stubs/server/news.json, in the form
// NewsRepository.handleResponse reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsServer {
    private final HttpServer http;
    // Categories, authors, settings and posts; the posts' hits grow with each reload
    private final JSONObject data;

    private NewsServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    /** Loads stubs/server/news.json from the working directory and listens on 127.0.0.1:port. */
    public static NewsServer start(int port) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/news.json")),
                    StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            NewsServer server = new NewsServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            if (path.equals("/bundle.app")) {
                answer = bundle("").toString();
            } else if (path.equals("/latest.app")) {
                // s = Base64(last stored modified date + 5 random characters)
                String query = exchange.getRequestURI().getRawQuery();
                String s = query != null && query.startsWith("s=") ? query.substring(2) : "";
                String last = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
                answer = bundle(last.substring(0, Math.max(0, last.length() - 5))).toString();
            } else if (path.equals("/send.app") && exchange.getRequestMethod().equals("POST")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                answer = body.getString("action").equals("search") ? search(body.getString("keyword")).toString()
                        : reload(new JSONObject(body.getString("hits")), body.getLong("post")).toString();
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** cates, names, confg and the posts modified after the given date ("" gives all). */
    private JSONObject bundle(String after) throws JSONException {
        JSONArray posts = new JSONArray();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            // Dates are "yyyy-MM-dd HH:mm:ss", so text order is time order
            if (all.getJSONObject(i).getString("modified").compareTo(after) > 0) {
                posts.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("cates", data.getJSONArray("cates")).put("names", data.getJSONArray("names"))
                .put("confg", data.getJSONArray("confg")).put("posts", posts);
    }

    /** The posts whose title contains the keyword, ignoring case. */
    private JSONObject search(String keyword) throws JSONException {
        JSONArray posts = new JSONArray();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            String title = all.getJSONObject(i).getString("title").toLowerCase(Locale.ROOT);
            if (title.contains(keyword.toLowerCase(Locale.ROOT))) {
                posts.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("posts", posts);
    }

    /** Adds the read counts {"serverId":"count"} to the posts; answers the ids counted and the post. */
    private JSONObject reload(JSONObject counts, long id) throws JSONException {
        JSONArray hits = new JSONArray();
        Iterator<String> keys = counts.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject post = find(Long.parseLong(key));
            if (post != null) {
                post.put("hits", post.getLong("hits") + Long.parseLong(counts.getString(key)));
                hits.put(Long.parseLong(key));
            }
        }
        JSONArray post = new JSONArray().put(new JSONObject().put("id_post", id));
        if (find(id) != null) {
            post.put(find(id));
        }
        return new JSONObject().put("hits", hits).put("post", post);
    }

    private JSONObject find(long id) throws JSONException {
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id_post") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
