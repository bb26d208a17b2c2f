/*
 * Runs the app from its launcher intent and follows the activities it starts: StartActivity, then
 * StartActivity again, then MainActivity. After each step it prints any new toast, and finally it
 * prints the tab titles and every post title in the home sections to standard output. It asserts
 * nothing itself; only Host.waitFor timeouts and Host.next's check of the started activity's type
 * can fail it. Each wait runs the main looper while the server answers on other threads.
 */
package com.lorlerix.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.news.adapter.AdUrlHelper;
import app.news.adapter.ArticleAdapter;
import app.news.adapter.HeadlineAdapter;
import app.news.adapter.PostCardAdapter;

import co.acehonline.app.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (stubs/start): runs the app from its launcher against the news-server stand-in and
 * prints what each screen shows. Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Counts the toasts already printed, so printToast reports only those shown since its last
     * call.
     */
    private int toasts;

    @Test
    public void run() {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Built the way a home screen would launch the app, with ACTION_MAIN, the launcher
        // category and an explicit StartActivity component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartActivity.class.getName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        System.out.println("StartActivity: loading dots, first sync from /bundle.app");
        // Returns once the app has started its next activity, which is when the first sync has
        // finished.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        printToast();
        // Host.next fails unless the started activity is StartActivity. It then creates, starts
        // and resumes that activity, which begins the next fetch.
        Host.next(StartActivity.class);
        System.out.println("StartActivity reopened: fetching /latest.app");
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        printToast();
        MainActivity main = Host.next(MainActivity.class);
        // The rvItem list exists only once the home page's fragment has been laid out, so the
        // sections can be read after this.
        Host.waitFor(() -> main.findViewById(R.id.rvItem) != null);
        printToast();
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Puts a separator before each title except the first, giving for example "A | B | C".
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("MainActivity tabs: " + titles);
        // The sections in the order they are printed; each one's resource entry name is printed as
        // its heading.
        int[] sections = {R.id.rvHeadline, R.id.rvList1, R.id.rvList2, R.id.rvListTop, R.id.rvList3,
                R.id.rvList4, R.id.rvPhoto, R.id.rvList5, R.id.rvVideo, R.id.rvItem};
        for (int id : sections) {
            RecyclerView list = main.findViewById(id);
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ":");
            // Sections whose adapter is not one of the three known types print no titles, because
            // items returns an empty list for them.
            for (Post post : items(list.getAdapter())) {
                // Each title is passed through AdUrlHelper.decode before it is printed.
                System.out.println("    - " + AdUrlHelper.decode(post.title));
            }
        }
    }

    private void printToast() {
        // Only the latest toast can be read, so if several appear between two calls, only the last
        // of them is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static ArrayList<Post> items(RecyclerView.Adapter<?> adapter) {
        if (adapter instanceof ArticleAdapter) {
            return ((ArticleAdapter) adapter).items;
        } else if (adapter instanceof HeadlineAdapter) {
            return ((HeadlineAdapter) adapter).items;
        } else if (adapter instanceof PostCardAdapter) {
            return ((PostCardAdapter) adapter).items;
        }
        return new ArrayList<>();
    }
}
