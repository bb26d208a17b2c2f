package com.lorlerix.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.news.NewsRepository;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.NewsServer;

/**
 * The host's part that a device does for the app: the Picasso provider, the news-server stand-in
 * on 127.0.0.1:8080, the main looper and the activities the app starts.
 */
public final class Host {
    private static NewsServer server;

    /** Call first in each test: the app's static state is left over from the test before. */
    public static void prepare() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity.database = null;
        MainActivity.categories = null;
        NewsApp.tracker = null;
        // A device sets the HTTP agent that NewsRepository sends; the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        if (server == null) {
            server = NewsServer.start(8080);
        }
    }

    /** Runs the main looper, 10 ms of its clock a step, until the condition holds, while the network threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fills the database from the server, as the first start does. */
    public static void sync() {
        final boolean[] done = {false};
        new NewsRepository(RuntimeEnvironment.getApplication())
                .request("/bundle.app", "all", (success, posts) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Creates, starts and resumes the next activity the app started, which must be of the given type. */
    public static <A extends Activity> A next(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
