/*
 * These tests drive NewsRepository against the local news server that Host.prepare starts on port
 * 8080. Each request's callback writes its result into the shared status field. Before each
 * asynchronous call a test sets status back to null, and waitForStatus then runs the main looper
 * until a result arrives. Some calls, such as handleResponse or an offline request, report before
 * they return, so those tests assert without waiting. The stored result is checked through a
 * separate DatabaseHelper.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.lorlerix.news.Host;

import internal.ClientHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.ConnectionQuality;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the repository's requests and answers that every sync, search and reload rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsRepositoryTest {
    private Application app;
    /**
     * A boxed Boolean so that null can mean no answer yet, apart from a true or false result.
     */
    private Boolean status;

    @Before
    public void setUp() {
        // This runs before the application is fetched because it clears the static state left by
        // earlier tests and makes sure the server is running.
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens its own DatabaseHelper and counts the rows that getPostList returns for "last".
     * Because the limit is 100, any count above 100 reads as 100.
     */
    private int storedPosts() {
        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        int count = database.getPostList("last", null, 100, 0).size();
        database.openHelper.close();
        return count;
    }

    private void waitForStatus() {
        // This only works if status was set back to null before the call; a value left from the
        // previous call would end the wait at once.
        Host.waitFor(() -> status != null);
    }

    @Test
    public void failedAnswersReportFailureExceptForReload() throws Exception {
        // The server does not serve this path, so the callback reports false.
        new NewsRepository(app).request("/missing.app", "last", (success, posts) -> status = success);
        waitForStatus();
        assertFalse(status);

        // A body the server refuses: the reload is still reported as done, the search is not
        status = null;
        new NewsRepository(app).send(new JSONObject().put("action", "reload"), "reload", (success, posts) -> status = success);
        waitForStatus();
        assertTrue(status);
        status = null;
        new NewsRepository(app).send(new JSONObject().put("action", "search"), "search", (success, posts) -> status = success);
        waitForStatus();
        assertFalse(status);
    }

    @Test
    public void oneRepositoryHandlesEachAnswerWithTheSameAgent() {
        NewsRepository repository = new NewsRepository(app);
        List<String> agents = new ArrayList<>();
        // Replaces the shared client that the repository's requests go through with one whose
        // interceptor records each outgoing User-Agent, then passes the request on unchanged.
        ClientHolder.client = ClientHolder.client.newBuilder().addInterceptor(chain -> {
            agents.add(chain.request().header("User-Agent"));
            return chain.proceed(chain.request());
        }).build();
        for (int i = 0; i < 2; i++) {
            status = null;
            repository.request("/bundle.app", "all", (success, posts) -> status = success);
            waitForStatus();
            assertTrue(status);
        }
        // The expected agent is the fixed prefix followed by the Base64 of the http.agent property
        // that Host.prepare sets. NO_WRAP keeps the encoding free of line breaks.
        String agent = "Acme/1.1 Apps " + Base64.encodeToString(System.getProperty("http.agent").getBytes(), Base64.NO_WRAP);
        assertEquals(Arrays.asList(agent, agent), agents);
    }

    @Test
    public void anAnswerWithoutItsListsFailsASyncButNotASearch() {
        NewsRepository repository = new NewsRepository(app);
        // handleResponse runs synchronously, so status is already set when it returns. An empty
        // object has none of the lists a full sync needs.
        repository.handleResponse(new JSONObject(), "all", (success, posts) -> status = success);
        assertFalse(status);
        // A new repository makes sure nothing from the failed sync carries into the search.
        repository = new NewsRepository(app);
        repository.handleResponse(new JSONObject(), "search", (success, posts) -> status = success);
        assertTrue(status);
    }

    @Test
    public void offlineOnlyTheFirstSyncStops() {
        // A null active network makes the connectivity service report that the device is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new NewsRepository(app).request("/bundle.app", "all", (success, posts) -> status = success);
        // No wait is needed here, because the offline request reports false before it returns.
        assertFalse(status);
        assertEquals(0, storedPosts());

        status = null;
        // With the network still off, fetchLatest shows the offline notice, reports success
        // anyway, and leaves 30 posts stored.
        new NewsRepository(app).fetchLatest("", (success, posts) -> status = success);
        assertEquals("Akses internet tidak tersedia, konten tidak dapat diperbaharui!", ShadowToast.getTextOfLatestToast());
        waitForStatus();
        assertTrue(status);
        assertEquals(30, storedPosts());
    }

    @Test
    public void onlyAPoorConnectionIsShown() {
        ConnectionQualityListener listener = new ConnectionQualityListener(new NewsRepository(app));
        // A GOOD quality shows nothing, so the toast count stays at zero. Only the POOR change
        // produces the notice.
        listener.onQualityChanged(ConnectionQuality.GOOD);
        assertEquals(0, ShadowToast.shownToastCount());
        listener.onQualityChanged(ConnectionQuality.POOR);
        assertEquals("Sedang menghubungkan... Koneksi internet kurang stabil.", ShadowToast.getTextOfLatestToast());
    }
}
