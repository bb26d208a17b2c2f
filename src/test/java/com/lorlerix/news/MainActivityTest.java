/*
 * Starts MainActivity after Host.sync has filled the database from the server, then checks the
 * home page's sections, paging at the bottom, pull to refresh, the category tabs, back handling
 * and the drawer. Expected lists come from SQL run on MainActivity.database, the database the
 * activity itself reads; actual lists come from the adapters' items. page waits for a pager
 * fragment's view to exist, and idle advances the main looper's clock without waiting on the
 * network.
 */
package com.lorlerix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.DatabaseHelper;
import app.news.adapter.ArticleAdapter;
import app.news.adapter.PostCardAdapter;

import co.acehonline.app.R;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen against the server stand-in's data: the home sections, the category tabs, back
 * and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        Host.sync();
    }

    @Test
    public void homeShowsSectionsAndLoadsMoreToTheEnd() {
        View home = page(start(), 0);
        List<String> headlines = titles(home, R.id.rvHeadline);
        // The headlines are category 1, newest first, and three of them are stored.
        assertEquals(expected("SELECT title FROM n_posts WHERE id_cat = 1 ORDER BY datetime DESC"), headlines);
        assertEquals(3, headlines.size());
        // Newest first without the headlines, tiled over the sections without overlap.
        List<String> latest = expected("SELECT title FROM n_posts ORDER BY datetime DESC");
        // The headline titles are removed from the newest list so that the other sections can be
        // compared against it by index.
        latest.removeAll(headlines);
        // The sections take slices of 2, 2, 1, 1, 2 and 8 posts, covering indexes 0 to 15 with no
        // gap or overlap.
        assertEquals(latest.subList(0, 2), titles(home, R.id.rvList1));
        assertEquals(latest.subList(2, 4), titles(home, R.id.rvList2));
        assertEquals(latest.subList(4, 5), titles(home, R.id.rvList3));
        assertEquals(latest.subList(5, 6), titles(home, R.id.rvList4));
        assertEquals(latest.subList(6, 8), titles(home, R.id.rvList5));
        assertEquals(latest.subList(8, 16), titles(home, R.id.rvItem));
        // hits is cast because it is stored as text, and text order would put "9" before "10".
        assertEquals(expected("SELECT title FROM n_posts ORDER BY CAST(hits AS INTEGER) DESC LIMIT 5"),
                titles(home, R.id.rvListTop));
        assertEquals(View.VISIBLE, home.findViewById(R.id.boxPhoto).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.boxVideo).getVisibility());
        // The photo box holds a single post.
        assertEquals(1, titles(home, R.id.rvPhoto).size());

        // Scrolling to the bottom loads the next 8 after 500 ms, then the rest, then stops.
        ArticleAdapter more = (ArticleAdapter) ((RecyclerView) home.findViewById(R.id.rvItem)).getAdapter();
        // Records the start position of each insertion the adapter announces.
        List<Integer> inserted = new ArrayList<>();
        more.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        NestedScrollView scroll = home.findViewById(R.id.nScrollView);
        // The first scroll should grow the list to 24 rows, 8 more than the first 16. The second
        // should bring in the rest, and the third should add nothing.
        for (int size : new int[]{24, latest.size(), latest.size()}) {
            // On a device the new rows' images lay the page out again; Robolectric loads none.
            home.findViewById(R.id.rvItem).requestLayout();
            idle(100);
            // Scrolling to the content's full height reaches the bottom, which triggers loading.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            // Advancing 600 ms covers the 500 ms delay before more rows are added.
            idle(600);
            assertEquals(latest.subList(8, size), titles(home, R.id.rvItem));
        }
        assertTrue(more.ended);
        // Each new row is announced at its own index, before the loading row
        for (int i = 0; i < inserted.size(); i++) {
            // Rows arrive one at a time at the end of the list, so the first lands at 8, the
            // second at 9, and so on.
            assertEquals(8 + i, (int) inserted.get(i));
        }
        // Every row after the first 16 titles arrives through an insertion, so for example 30
        // newer posts would give 14 insertions.
        assertEquals(latest.size() - 16, inserted.size());
    }

    @Test
    public void homeHidesEmptyPhotoAndVideoBoxes() {
        // The database is set before the activity starts so that these deletions are in place when
        // the sections are built.
        MainActivity.database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        MainActivity.database.open();
        // With no posts left in categories 5 and 6, both boxes are expected to hide.
        MainActivity.database.db.delete("n_posts", "id_cat IN (?, ?)", new String[]{"5", "6"});
        View home = page(start(), 0);
        assertEquals(View.GONE, home.findViewById(R.id.boxPhoto).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.boxVideo).getVisibility());
    }

    @Test
    public void pullToRefreshRebuildsSections() throws Exception {
        View home = page(start(), 0);
        // The activity has set this database by now, so the changes below are made to the data it
        // reads.
        DatabaseHelper db = MainActivity.database;
        // Post 124 becomes the newest post and the one with the most hits, so after the refresh it
        // should lead both the latest and the top lists.
        db.db.execSQL("UPDATE n_posts SET datetime = ?, hits = ? WHERE id_post = ?",
                new Object[]{"2024-06-01 00:00:00", 9999, 124});
        db.db.delete("n_posts", "id_post = ?", new String[]{"101"});
        String moved = expected("SELECT title FROM n_posts WHERE id_post = 124").get(0);

        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh);
        // Reads the private listener field by reflection, because a refresh can otherwise only be
        // started by a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Runs the work the refresh has posted so that the sections are rebuilt before they are
        // read.
        idle(0);

        assertEquals(expected("SELECT title FROM n_posts WHERE id_cat = 1 ORDER BY datetime DESC"),
                titles(home, R.id.rvHeadline));
        assertEquals(moved, titles(home, R.id.rvList1).get(0));
        assertEquals(moved, titles(home, R.id.rvListTop).get(0));
        // The spinner must be stopped once the rebuild is done.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void categoryTabsShowTheirPosts() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The first tab is the home page, and the rest are category tabs.
        assertEquals(Arrays.asList("Utama", "Headline", "Nasional", "Daerah", "Olahraga"), names);

        tabs.getTabAt(2).select();
        View page = page(main, 2);
        assertEquals(2, main.currentTab);
        List<String> nasional = expected("SELECT title FROM n_posts WHERE id_cat = 2 ORDER BY datetime DESC");
        // In a category tab, the newest post fills rvTop and the next 8 fill rvItem.
        assertEquals(nasional.subList(0, 1), titles(page, R.id.rvTop));
        assertEquals(nasional.subList(1, 9), titles(page, R.id.rvItem));

        ArticleAdapter more = (ArticleAdapter) ((RecyclerView) page.findViewById(R.id.rvItem)).getAdapter();
        // The loading flag is set here and onLoadMore is called directly, instead of scrolling to
        // the bottom.
        more.loading = true;
        more.listener.onLoadMore();
        idle(1100);
        // After the wait, every remaining post in the category has been added after the first 8.
        assertEquals(nasional.subList(1, nasional.size()), titles(page, R.id.rvItem));
    }

    @Test
    public void backClosesDrawerThenAsksOnHomeAndReturnsHomeFromATab() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Opens without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back only closes the open drawer; no dialog may appear.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the home page with the drawer closed, back asks before leaving, shown as an alert
        // dialog.
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        idle(500);
        assertEquals(3, main.currentTab);
        // From a category tab, back returns the pager to the home page and the activity keeps
        // running.
        main.onBackPressed();
        idle(500);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(0, main.currentTab);
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerItemOpensStaticPage() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Runs the drawer's about item as if it had been tapped.
        navigation.getMenu().performIdentifierAction(R.id.about, 0);
        settle(drawer);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The item starts DetailActivity with page set to "about" and closes the drawer.
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("about", intent.getStringExtra("page"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view of the pager's page at the position, once its fragment is laid out. */
    private static View page(MainActivity main, int position) {
        // ViewPager2's fragment adapter tags each page's fragment "f" followed by its item id,
        // which here is the position. Host.waitFor keeps the looper running until that fragment
        // has a view.
        Host.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("f" + position);
            return f != null && f.getView() != null;
        });
        // Runs any layout still queued before the view is handed back.
        idle(0);
        return main.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** Robolectric draws no frames, so the drawer's slide, stepped from computeScroll, is ended by hand. */
    private static void settle(DrawerLayout drawer) {
        // The second of idle lets the slide's time run out; computeScroll then moves the drawer to
        // its end, and idle(0) runs the callbacks that follow.
        idle(1000);
        drawer.computeScroll();
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs whatever falls due. Unlike
        // Host.waitFor, it does not sleep in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> titles(View page, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(id)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Any adapter that is not an ArticleAdapter is cast to PostCardAdapter, so only these two
        // types can be read.
        for (Post post : adapter instanceof ArticleAdapter ? ((ArticleAdapter) adapter).items
                : ((PostCardAdapter) adapter).items) {
            titles.add(post.title);
        }
        return titles;
    }

    private static List<String> expected(String sql) {
        // Needs MainActivity.database to be set, either by a started activity or by the test
        // itself. The first column of each row is read as a title.
        Cursor c = MainActivity.database.db.rawQuery(sql, null);
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }
}
