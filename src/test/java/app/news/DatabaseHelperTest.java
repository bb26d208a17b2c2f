/*
 * Drives DatabaseHelper the way the app does. A made-up sync answer goes through
 * NewsRepository.handleResponse, which fills the tables, and the tests then open their own helper
 * on the same file to check the stored rows and the paged queries. The helpers build one post
 * object with every field a sync sends, run a sync and assert that it succeeded, open a helper,
 * and read either a single value or a list of titles.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import model.NoticePost;
import model.Post;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store as a sync fills it and the home and category screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Optional text fields get their name plus the id, such as subtitle10 for post 10; put returns
     * the object itself, so the required fields chain on.
     */
    private static JSONObject post(long id, int cat, String datetime, String modified, long hits, String title)
            throws Exception {
        JSONObject p = new JSONObject();
        for (String f : new String[]{"subtitle", "image", "caption", "file", "tags", "source", "picked", "comment",
                "created", "editor"}) {
            p.put(f, f + id);
        }
        // id_cat is given as text, which addPost stores into an INTEGER column.
        return p.put("id_post", id).put("id_cat", "" + cat).put("datetime", datetime).put("modified", modified)
                .put("recent", "0").put("hits", hits).put("title", title).put("alias_url", "/p/" + id)
                .put("text", "<p>text " + id + "</p>").put("type", "post").put("author", "4");
    }

    /** Runs a sync answer through the repository, as the app does; returns the posts it reports. */
    private ArrayList<Post> sync(JSONObject... posts) throws Exception {
        // Two categories with only id 1 in the menu, author 4, whom every post names, and one
        // email setting; the posts follow in the order given.
        JSONObject response = new JSONObject()
                .put("cates", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("position", 1).put("name", "Headline").put("in_menu", "1"))
                        .put(new JSONObject().put("id", 2).put("position", 2).put("name", "Nasional").put("in_menu", "0")))
                .put("names", new JSONArray().put(new JSONObject().put("id", 4).put("name", "Ana").put("photo", "a.jpg")))
                .put("confg", new JSONArray().put(new JSONObject().put("email", "desk@news.id")))
                .put("posts", new JSONArray(java.util.Arrays.asList(posts)));
        // One-element array and list so that the lambda, which can capture only effectively final
        // locals, can hand back its results.
        final boolean[] ok = {false};
        final ArrayList<Post> got = new ArrayList<>();
        new NewsRepository(context).handleResponse(response, "all", (success, items) -> {
            ok[0] = success;
            got.addAll(items);
        });
        // Asserted right after the call, so this relies on the callback having run before
        // handleResponse returns.
        assertTrue(ok[0]);
        return got;
    }

    /**
     * A fresh helper on the same news.db that the sync wrote.
     */
    private DatabaseHelper open() {
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.open();
        return helper;
    }

    /**
     * First column of the first row; the query must return a row.
     */
    private static String one(DatabaseHelper h, String sql) {
        Cursor c = h.db.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Joins the titles, which the tests use as readable ids.
     */
    private static String ids(ArrayList<Post> posts) {
        StringBuilder s = new StringBuilder();
        for (Post p : posts) {
            s.append(p.title).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void syncStoresEverythingAndResyncKeepsReadAndFavorite() throws Exception {
        ArrayList<Post> first = sync(post(10, 2, "2024-05-01 08:00:00", "2024-05-01 08:00:00", 5, "Old"),
                post(11, 1, "2024-05-02 08:00:00", "2024-05-02 08:00:00", 1, "Head"));
        // The sync reports the posts in the order they were sent.
        assertEquals("Old Head", ids(first));

        DatabaseHelper h = open();
        // Only categories with in_menu '1' count, so Nasional is left out.
        Cursor c = h.db.query("n_cates", h.categoryColumns, "in_menu = '1'", null, null, null, "position ASC");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Headline", DatabaseHelper.cursorToCategory(c).name);
        c.close();
        assertEquals("Ana a.jpg", one(h, "SELECT name || ' ' || photo FROM n_auths WHERE id = 4"));
        assertEquals("email desk@news.id", one(h, "SELECT name || ' ' || vale FROM n_setts"));
        c = h.db.query("n_posts", h.detailColumns, "id_post = 10", null, null, null, null);
        c.moveToFirst();
        NoticePost stored = DatabaseHelper.cursorToNoticePost(c);
        c.close();
        assertEquals(first.get(0).id, stored.id);
        assertEquals("Old /p/10 <p>text 10</p> 5 4 0 0", stored.title + " " + stored.alias + " " + stored.content
                + " " + stored.hits + " " + stored.authorId + " " + stored.favorite + " " + stored.isRead);
        assertEquals("Nasional", h.getCategoryOfPost(stored.id).name);
        // A local id with no post gives the empty default category.
        assertEquals("", h.getCategoryOfPost(999).name);

        // The reader opened it three times and marked it
        h.db.execSQL("UPDATE n_posts SET read = 3, is_read = '1', favorite = '1' WHERE id_post = 10");
        // Closed before the next sync, which stores through its own helper.
        h.openHelper.close();

        // Same id_post with new modified, hits and title: the post must be updated in place.
        ArrayList<Post> second = sync(post(10, 2, "2024-05-01 08:00:00", "2024-05-03 09:00:00", 9, "New"));
        assertEquals(stored.id, second.get(0).id);
        h = open();
        assertEquals("1", one(h, "SELECT COUNT(*) FROM n_posts WHERE id_post = 10"));
        // Title and hits take the new values, while the id, the read count 3, is_read and favorite
        // survive, because addPost never writes those columns.
        assertEquals(stored.id + " New 9 3 1 1", one(h, "SELECT id || ' ' || title || ' ' || hits || ' ' || read"
                + " || ' ' || is_read || ' ' || favorite FROM n_posts WHERE id_post = 10"));
        h.openHelper.close();
    }

    @Test
    public void homeAndCategoryWindows() throws Exception {
        // Three headlines and six others, stored out of date order; hits give the "top" order
        sync(post(1, 1, "2024-05-08 10:00:00", "m", 1, "h1"), post(2, 1, "2024-05-09 10:00:00", "m", 2, "h2"),
                post(3, 2, "2024-05-03 10:00:00", "m", 60, "n3"), post(4, 2, "2024-05-07 10:00:00", "m", 10, "n4"),
                post(5, 1, "2024-05-01 10:00:00", "m", 3, "h5"), post(6, 2, "2024-05-05 10:00:00", "m", 40, "n6"),
                post(7, 2, "2024-05-06 10:00:00", "m", 50, "n7"), post(8, 2, "2024-05-04 10:00:00", "m", 20, "n8"),
                post(9, 2, "2024-05-02 10:00:00", "m", 30, "n9"));
        DatabaseHelper h = open();
        // Category 1 holds h1, h2 and h5; newest first gives h2 h1 h5.
        ArrayList<Post> headlines = h.getPostsByCategory(1, 3, 0);
        assertEquals("h2 h1 h5", ids(headlines));
        assertEquals("Headline", headlines.get(0).category);
        assertEquals("0 0", headlines.get(0).read + " " + headlines.get(0).favorite);

        // Without the headlines, the others run n4 n7 n6 n8 n3 n9 by date. Pages of 2 at offsets 0
        // and 2 give the first four, and a page of 8 at offset 5 finds only n9.
        assertEquals("n4 n7", ids(h.getPostList("last", headlines, 2, 0)));
        assertEquals("n6 n8", ids(h.getPostList("last", headlines, 2, 2)));
        assertEquals("n9", ids(h.getPostList("last", headlines, 8, 5)));
        // With no exclusion the headlines take part, and h2 and h1 are newer than n4.
        assertEquals("h2 h1 n4", ids(h.getPostList("last", null, 3, 0)));
        assertEquals("Nasional", h.getPostList("last", headlines, 1, 0).get(0).category);
        // Ordered by hits: 60, 50, 40, 30.
        assertEquals("n3 n7 n6 n9", ids(h.getPostList("top", null, 4, 0)));

        // Offset 1 skips n4; offset 6 is past all six posts of category 2, so that page is empty.
        assertEquals("n7 n6 n8", ids(h.getPostsByCategory(2, 3, 1)));
        assertEquals("", ids(h.getPostsByCategory(2, 8, 6)));
        h.openHelper.close();
    }

    @Test
    public void latestDateIsEmptyBeforeTheFirstSyncThenTheNewestModified() throws Exception {
        // Opened before the sync and kept open; it still sees the rows the sync stores.
        DatabaseHelper h = open();
        assertEquals("", h.getLatestPostDate());
        sync(post(1, 2, "2024-05-01 10:00:00", "2024-06-02 10:00:00", 1, "a"),
                post(2, 2, "2024-05-03 10:00:00", "2024-06-10 09:30:00", 1, "b"),
                post(3, 2, "2024-05-02 10:00:00", "2024-06-09 23:00:00", 1, "c"));
        // The newest modified belongs to b, not to the last post sent, so the order comes from the
        // query.
        assertEquals("2024-06-10 09:30:00", h.getLatestPostDate());
        h.openHelper.close();
    }
}
