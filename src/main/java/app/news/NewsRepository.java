/*
 * Fetches news data from the server, stores it in a local SQLite database through DatabaseHelper
 * and hands post summaries back through ResultListener. The constructor sets up the shared HTTP
 * client, the request queue and the request cache. request and send check connectivity, issue GET
 * or POST calls and route JSON replies into handleResponse, directly or through ResponseHandler.
 * handleResponse rewrites tables and refills the public lists, which every call shares and clears,
 * so each listener receives the same results list object. Each outgoing call also replaces the
 * single listener held by ConnectionQualityManager.
 */
package app.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.news.adapter.AdUrlHelper;

import callback.JsonResponseListener;
import callback.QualityChangeListener;

import config.Setting;

import internal.ClientHolder;
import internal.RequestCache;
import internal.RequestQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.Author;
import model.Category;
import model.NoticePost;
import model.Post;

import network.ConnectionQuality;
import network.ConnectionQualityManager;
import network.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsRepository {

    /**
     * Used for toasts, system services, the cache directory and the database helper;
     * ConnectionQualityListener and ResponseHandler read it too.
     */
    public final Context context;
    /**
     * Replaced in the constructor by the http.agent system property; its bytes are Base64-encoded
     * into the User-Agent header of every request.
     */
    public String userAgent = "";

    // Database helper
    public DatabaseHelper database = null;

    // Data collections
    public final ArrayList<NoticePost> posts = new ArrayList<>();
    /**
     * Rebuilt from the cates array on every response whose mode is neither reload nor search.
     */
    public final ArrayList<Category> categories = new ArrayList<>();
    /**
     * Rebuilt from the names array under the same rule as categories.
     */
    public final ArrayList<Author> authors = new ArrayList<>();
    /**
     * Rebuilt from the confg array, one Setting per entry built from its email value alone.
     */
    public final ArrayList<Setting> settings = new ArrayList<>();
    /**
     * Summaries handed to ResultListener; the same list object is passed every time and cleared at
     * the start of the next call, so a listener that keeps it will see it change.
     */
    public final ArrayList<Post> results = new ArrayList<>();

    /**
     * Receives a success flag and the repository's results list; after a network failure the list
     * has been cleared.
     */
    public interface ResultListener {
        void onResult(boolean success, ArrayList<Post> posts);
    }

    public NewsRepository(Context context) {
        this.context = context;
        // User agent
        this.userAgent = System.getProperty("http.agent");
        // Network setup
        // All three timeouts are 30 seconds.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
        // A freshly built client has no cache, so this branch always runs and attaches a 10 MiB
        // disk cache (10 × 1024 × 1024 = 10,485,760 bytes) in the cache_an folder of the app's
        // cache directory.
        if (client.cache() == null) {
            File cache = context.getApplicationContext().getCacheDir();
            client = client.newBuilder().cache(new okhttp3.Cache(new File(cache, "cache_an"), 10 * 1024 * 1024)).build();
        }
        // Stored in the static ClientHolder field, replacing any client set by an earlier
        // repository, before the request queue is initialized.
        ClientHolder.client = client;
        RequestQueue.initialize();

        // Initialize a sized cache for request
        if (RequestCache.instance == null) {
            // Double-checked locking: the second null test inside the lock stops two threads from
            // each creating a cache.
            synchronized (RequestCache.class) {
                if (RequestCache.instance == null) {
                    // A non-positive maxSize aborts construction with IllegalArgumentException
                    // before any cache exists.
                    if (RequestCache.maxSize <= 0) {
                        throw new IllegalArgumentException("maxSize <= 0");
                    }
                    RequestCache.instance = new RequestCache();
                }
            }
        }
    }

    /**
     * Appends a five-character string from AdUrlHelper.randomString to the search text,
     * Base64-encodes the whole without line breaks and requests it in mode last; an empty search
     * therefore encodes just those five characters.
     */
    public final void fetchLatest(String search, ResultListener listener) {
        String all = search + AdUrlHelper.randomString(5);
        all = Base64.encodeToString(all.getBytes(), Base64.NO_WRAP);
        final String url = "/latest.app?s=" + all;
        request(url, "last", listener);
    }

    /**
     * Checks connectivity, then issues a GET whose reply goes to handleResponse with the same mode
     * and listener.
     */
    public final void request(final String url, final String mode, final ResultListener listener) {
        ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an offline "all" request is skipped; other modes still try
        boolean isSuccess = true;
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo activeNetwork = (connService != null) ? connService.getActiveNetworkInfo() : null;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Only mode all shows a waiting toast when online.
            if (mode.equalsIgnoreCase("all")) {
                Toast.makeText(context, "Mohon tunggu!", Toast.LENGTH_LONG).show();
            }
        } else {
            if (mode.equalsIgnoreCase("all")) {
                Toast toast = Toast.makeText(context, "Gagal memperbaharui konten, akses internet tidak tersedia!", Toast.LENGTH_LONG);
                toast.show();

                results.clear();
                if (listener != null) {
                    listener.onResult(false, results);
                }
                // Clearing the flag skips the request below; the listener has already been told
                // about the failure.
                isSuccess = false;
            } else {
                Toast.makeText(context, "Akses internet tidak tersedia, konten tidak dapat diperbaharui!", Toast.LENGTH_LONG).show();
            }
        }
        if (isSuccess) {
            String agent = Base64.encodeToString(userAgent.getBytes(), Base64.NO_WRAP);
            String tmpUrl = AdUrlHelper.buildUrl(context, url);
            Request.GetBuilder builder = new Request.GetBuilder<>(tmpUrl);
            builder.tag = "request";
            builder.priority = 3;
            // The header is a fixed app prefix followed by the Base64 form of the system agent
            // string.
            builder.userAgent = "Acme/1.1 Apps " + agent;
            Request result = new Request<>(builder);
            result.getAsJsonObject(new JsonResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response, mode, listener);
                }

                @Override
                public void onError() {
                    // With no listener the user is told by toast; with one, the listener instead
                    // gets false and the emptied results list.
                    if (listener == null) {
                        Toast.makeText(context, "Gangguan koneksi, silahkan dicoba kembali!", Toast.LENGTH_LONG).show();
                    }
                    results.clear();
                    if (listener != null) {
                        listener.onResult(false, results);
                    }
                }
            });
            // Behaves like ConnectionQualityListener, but captures the context directly.
            QualityChangeListener qualityListener = new QualityChangeListener() {
                @Override
                public void onQualityChanged(ConnectionQuality quality) {
                    if (quality == ConnectionQuality.POOR) {
                        Toast.makeText(context, "Sedang menghubungkan... Koneksi internet kurang stabil.", Toast.LENGTH_LONG).show();
                    }
                }
            };
            // Assignment replaces whatever listener an earlier request or send installed, so only
            // the latest one reacts to quality changes.
            ConnectionQualityManager.getInstance().listener = qualityListener;
        }
    }

    /**
     * Handles every reply from request or send. status starts true and turns false only when a
     * reload finds fewer than two post entries, or when a JSON error happens in a mode other than
     * reload or search.
     */
    public final void handleResponse(JSONObject response, final String mode, ResultListener listener) {
        boolean status = true;
        // The helper is made on first use and opened on every call; it is closed again at the end.
        if (database == null) {
            database = new DatabaseHelper(context);
        }
        database.open();
        try {
            JSONArray hits, post;
            JSONObject data;
            long id;
            // Both lists are emptied even in reload mode, which never refills them, so a reload
            // always reports an empty results list.
            posts.clear();
            results.clear();
            if (mode.equalsIgnoreCase("reload")) {
                // Reset the read flag of the listed posts
                hits = response.getJSONArray("hits");
                // Each hit is a post id whose row gets read reset to 0; an empty hits array
                // changes nothing.
                if (hits.length() > 0) {
                    for (int i = 0; i < hits.length(); i++) {
                        id = hits.getLong(i);
                        database.db.execSQL("UPDATE n_posts SET read = 0 WHERE id_post = " + id);
                    }
                }
                // Update post
                post = response.getJSONArray("post");
                // With two or more entries only the one at index 1 is written back. With one
                // entry, that post's row is deleted and false is reported: post = [{id_post: 7}]
                // deletes row 7. An empty array makes getJSONObject(0) throw, and the catch turns
                // that into success because the mode is reload.
                if (post.length() > 1) {
                    data = post.getJSONObject(1);
                    database.updatePost(
                        data.getLong("id_post"),
                        data.getString("id_cat"),
                        data.getString("datetime"),
                        data.getString("modified"),
                        data.getString("recent"),
                        data.getLong("hits"),
                        data.getString("title"),
                        data.getString("subtitle"),
                        data.getString("alias_url"),
                        data.getString("image"),
                        data.getString("caption"),
                        data.getString("file"),
                        data.getString("text"),
                        data.getString("type"),
                        data.getString("tags"),
                        data.getString("source"),
                        data.getString("picked"),
                        data.getString("comment"),
                        data.getString("author"),
                        data.getString("created"),
                        data.getString("editor")
                    );
                } else {
                    data = post.getJSONObject(0);
                    database.db.delete("n_posts", "id_post = ?", new String[]{"" + data.getLong("id_post")});
                    status = false;
                }
            } else {
                // Modes other than reload and search also refresh categories, authors and settings
                // before reading the posts.
                if (!mode.equalsIgnoreCase("search")) {
                    // Menu categories
                    categories.clear();
                    post = response.getJSONArray("cates");
                    // Tables are dropped and recreated only when the array has entries; an empty
                    // array keeps the old table while the in-memory list stays cleared.
                    if (post.length() > 0) {
                        database.db.execSQL("DROP TABLE IF EXISTS n_cates");
                        database.db.execSQL("CREATE TABLE n_cates(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL, in_menu VARCHAR(1), position INTEGER NOT NULL DEFAULT 0);");
                        for (int i = 0; i < post.length(); i++) {
                            data = post.getJSONObject(i);
                            categories.add(database.addCategory(
                                data.getInt("id"),
                                data.getInt("position"),
                                data.getString("name"),
                                data.getString("in_menu")
                            ));
                        }
                    }
                    // Authors
                    authors.clear();
                    post = response.getJSONArray("names");
                    if (post.length() > 0) {
                        database.db.execSQL("DROP TABLE IF EXISTS n_auths");
                        database.db.execSQL("CREATE TABLE n_auths(id INTEGER PRIMARY KEY AUTOINCREMENT, photo VARCHAR(200), name VARCHAR(50) NOT NULL);");
                        for (int i = 0; i < post.length(); i++) {
                            data = post.getJSONObject(i);
                            authors.add(database.addAuthor(
                                data.getInt("id"),
                                data.getString("name"),
                                data.getString("photo")
                            ));
                        }
                    }
                    // Settings
                    settings.clear();
                    post = response.getJSONArray("confg");
                    if (post.length() > 0) {
                        database.db.execSQL("DROP TABLE IF EXISTS n_setts");
                        database.db.execSQL("CREATE TABLE n_setts(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL, vale VARCHAR(200) NOT NULL);");
                        for (int i = 0; i < post.length(); i++) {
                            data = post.getJSONObject(i);
                            settings.add(database.addSetting(
                                data.getString("email")
                            ));
                        }
                    }
                }
                // Results
                post = response.getJSONArray("posts");
                // Each post is stored through addPost, and the returned NoticePost is kept in full
                // in posts and as a summary in results, in response order.
                if (post.length() > 0) {
                    for (int i = 0; i < post.length(); i++) {
                        data = post.getJSONObject(i);
                        NoticePost item = database.addPost(
                            data.getLong("id_post"),
                            data.getString("id_cat"),
                            data.getString("datetime"),
                            data.getString("modified"),
                            data.getString("recent"),
                            data.getLong("hits"),
                            data.getString("title"),
                            data.getString("subtitle"),
                            data.getString("alias_url"),
                            data.getString("image"),
                            data.getString("caption"),
                            data.getString("file"),
                            data.getString("text"),
                            data.getString("type"),
                            data.getString("tags"),
                            data.getString("source"),
                            data.getString("picked"),
                            data.getString("comment"),
                            data.getString("author"),
                            data.getString("created"),
                            data.getString("editor")
                        );
                        // Full post data
                        posts.add(item);

                        // Summary passed to the listener
                        Post el = new Post();
                        el.id = item.id;
                        el.modified = item.modified;
                        el.recent = item.recent;
                        el.datetime = item.datetime;
                        el.title = item.title;
                        el.image = item.image;
                        el.type = item.type;
                        el.tags = item.tags;
                        el.subtitle = item.subtitle;
                        // favorite and read come from the NoticePost returned by addPost, not from
                        // fields read off the JSON entry.
                        el.favorite = item.favorite;
                        el.read = item.isRead;
                        results.add(el);
                    }
                }
            }
        } catch (JSONException ex) {
            // A missing key or wrong type stops processing at that point, so the lists may be
            // partly filled. Success is reported only for reload and search; for example, a last
            // reply without cates reports false.
            status = mode.equalsIgnoreCase("reload") || mode.equalsIgnoreCase("search");
            Log.e("Acme.news", "JSON Exception: " + ex.toString() + ", Response: " + response);
        }
        if (database != null) {
            // The helper is closed; the next call opens it again above.
            database.openHelper.close();
        }
        // Called after the helper is closed, with whatever results holds at this point.
        if (listener != null) {
            listener.onResult(status, results);
        }
    }

    /**
     * Posts the JSON item as a string body to /send.app and hands the reply to a ResponseHandler
     * that carries the mode and listener.
     */
    public final void send(JSONObject item, final String mode, final ResultListener listener) {
        ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = (connService != null) ? connService.getActiveNetworkInfo() : null;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String agent = Base64.encodeToString(userAgent.getBytes(), Base64.NO_WRAP);
            final String url = AdUrlHelper.buildUrl(context, "/send.app");
            Request.PostBuilder builder = new Request.PostBuilder<>(url);
            builder.body = item.toString();
            builder.tag = "send";
            builder.priority = 3;
            builder.userAgent = "Acme/1.1 Apps " + agent;
            Request result = new Request<>(builder);
            result.getAsJsonObject(new ResponseHandler(this, mode, listener));
            // Connection quality listener
            ConnectionQualityListener qualityListener = new ConnectionQualityListener(this);
            // Replaces any quality listener installed by an earlier request or send.
            ConnectionQualityManager.getInstance().listener = qualityListener;
        } else {
            // Offline, only search mode reports back, with false and a cleared results list; other
            // modes get no callback at all.
            if (mode.equalsIgnoreCase("search")) {
                Toast.makeText(context, "Tidak bisa terhubung, akses internet tidak tersedia.", Toast.LENGTH_LONG).show();

                results.clear();
                listener.onResult(false, results);
            }
        }
    }
}
