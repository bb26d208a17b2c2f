package com.lorlerix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.news.DatabaseHelper;

import co.acehonline.app.R;

import com.onesignal.OneSignal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that run through the stand-ins of stubs/: the app's own screens against the news-server
 * stand-in on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {
    private Application app;

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    private void offline() {
        // A null active NetworkInfo lasts for the rest of the test and is never restored, so a
        // test calls this only after its online steps.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The first column of the first row, null when there is none. */
    private String query(String sql, String... args) {
        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        Cursor c = database.db.rawQuery(sql, args);
        // moveToFirst() is false on an empty result, which gives null. Aggregates such as COUNT or
        // MAX always return one row. Every value is read as text, which is why counts are compared
        // as strings like "30".
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        database.openHelper.close();
        return value;
    }

    private void execute(String sql) {
        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        database.db.execSQL(sql);
        database.openHelper.close();
    }

    private void waitForStart() {
        // peek leaves the intent queued, so a following Host.next still finds it.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void firstStartFetchesTheBundleRestartsAndOpensTheMainScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForStart();
        assertTrue(start.isFinishing());
        // A first start with an empty database stores the whole bundle: 30 posts, 7 categories
        // and, as the stored date, the newest modified value.
        assertEquals("30", query("SELECT COUNT(*) FROM n_posts"));
        assertEquals("7", query("SELECT COUNT(*) FROM n_cates"));
        assertEquals("2024-05-28 08:10:00", query("SELECT MAX(modified) FROM n_posts"));
        // Reopened with the stored date: /latest.app, then the main screen
        Host.next(StartActivity.class);
        waitForStart();
        Host.next(MainActivity.class);
    }

    @Test
    public void firstStartOfflineShowsItsToastAndStays() {
        // The network is cut before the activity is built, so the very first fetch already has
        // none.
        offline();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The dots turning GONE is the sign that the failed fetch has ended, and only then is the
        // toast checked.
        Host.waitFor(() -> start.findViewById(R.id.dots).getVisibility() == View.GONE);
        assertEquals("Gagal memperbaharui konten, akses internet tidak tersedia!", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        // getNextStartedActivity consumes the queue, and null here means no screen was started at
        // all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private SearchActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsMatchesAndRefusesShortOrOfflineQueries() {
        // The mixed case still finds two titles because the server lowercases both the title and
        // the keyword with Locale.ROOT.
        SearchActivity found = search("KOPI gayo");
        Host.waitFor(() -> found.adapter != null);
        assertEquals(2, found.adapter.items.size());
        assertEquals("Ekspor Kopi Gayo Meningkat Tajam", found.adapter.items.get(0).title);
        assertEquals(View.GONE, found.emptyView.getVisibility());

        // The count is taken first because the latest toast may already be an earlier one. Waiting
        // for the count to grow ensures the toast read is the new one.
        int toasts = ShadowToast.shownToastCount();
        SearchActivity none = search("kapal selam");
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Tidak ditemukan. Silahkan dicoba dengan kata kunci lain!", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.no_search), ((TextView) none.findViewById(R.id.empty)).getText().toString());
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());

        // Two characters is below the minimum, and the toast is read straight away without any
        // wait.
        search("ab");
        assertEquals("Maaf, kata kunci minimal 3 karakter. Silahkan dicoba kembali!", ShadowToast.getTextOfLatestToast());

        offline();
        search("gempa");
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Tidak bisa terhubung, akses internet tidak tersedia."));
    }

    private DetailActivity open(long idPost) {
        // The screen takes the local row id from n_posts.id, so the server's id_post is first
        // mapped to it. "" + idPost turns the number into a query argument.
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("id", Long.parseLong(query("SELECT id FROM n_posts WHERE id_post = ?", "" + idPost)))
                .putExtra("fav", "0");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void articleReloadSendsTheReadCountsAndClosesOnAPostGoneFromTheServer() {
        Host.sync();
        // The stored count is read before opening, so the wait below can expect exactly one more.
        long hits = Long.parseLong(query("SELECT hits FROM n_posts WHERE id_post = 112"));
        DetailActivity article = open(112);
        // The server adds the one read to its hits and answers the post, whose count was reset
        Host.waitFor(() -> Long.parseLong(query("SELECT hits FROM n_posts WHERE id_post = 112")) == hits + 1);
        // After the reload answer arrives, the local read counter is back at 0.
        assertEquals("0", query("SELECT read FROM n_posts WHERE id_post = 112"));
        assertFalse(article.isFinishing());

        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        // Post 9999 exists only locally. The server's reload answer for it therefore carries just
        // {"id_post": 9999}, with no post body.
        database.addPost(9999, "2", "2024-05-30 10:00:00", "2024-05-30 10:00:00", "2024-05-30 10:00:00", 0,
                "Berita Terhapus", "", "berita-terhapus", "", "", "", "<p>x</p>", "post", "", "", "0", "0", "1",
                "2024-05-30 10:00:00", "1");
        database.openHelper.close();
        DetailActivity gone = open(9999);
        Host.waitFor(gone::isFinishing);
        assertEquals("Maaf, konten ini sudah tidak tersedia.", ShadowToast.getTextOfLatestToast());
        // The local row is removed along with closing the screen.
        assertNull(query("SELECT id FROM n_posts WHERE id_post = 9999"));
    }

    @Test
    public void backgroundRefreshFetchesThePostsNewerThanTheStoredDate() {
        Host.sync();
        // Posts 101 and 102 stay on the server. A count of 2, with a total of 30 again, shows the
        // refresh restored exactly those rows.
        execute("DELETE FROM n_posts WHERE id_post IN (101, 102)");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The refresh runs 30 minutes after the main screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Host.waitFor(() -> "2".equals(query("SELECT COUNT(*) FROM n_posts WHERE id_post IN (101, 102)")));
        assertEquals("30", query("SELECT COUNT(*) FROM n_posts"));
    }

    private void openNotification(long id) throws Exception {
        // The call goes through whatever opened-notification handler the app registered. The url
        // points at the local server.
        OneSignal.openNotification(new JSONObject().put("id", id).put("url", "http://127.0.0.1:8080/news/x/index.html"));
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // The handler starts an activity carrying the notification id as openID.
        assertEquals(id, intent.getLongExtra("openID", 0));
        Host.next(StartActivity.class);
        waitForStart();
    }

    @Test
    public void openedNotificationEndsOnThePostOrOnTheMainScreensToast() throws Exception {
        Host.sync();
        // Post 116 exists on the server, so the flow runs through start and main before ending on
        // its detail screen.
        openNotification(116);
        Host.next(MainActivity.class);
        DetailActivity detail = Host.next(DetailActivity.class);
        assertEquals("Gempa Susulan Terasa Simeulue",
                ((TextView) detail.findViewById(R.id.articleTitle)).getText().toString());

        // Id 4242 matches no post in the server data. The flow stops on the main screen with a
        // toast, and no detail screen is started.
        openNotification(4242);
        MainActivity main = Host.next(MainActivity.class);
        assertEquals("Gagal memperbaharui konten, silahkan dicoba kembali!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
