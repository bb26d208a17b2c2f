/*
 * Runs the main news screen: a toolbar with search, a navigation drawer, and a tab strip linked to
 * a ViewPager2 whose page 0 is the home page and whose later pages each show one menu category.
 * onCreate opens the shared static DatabaseHelper once and loads the in-menu categories into the
 * static categories list, then sizes the pager from that list. The fragments read posts straight
 * from that database and list, so both must be set before any page is created. The ad WebViews sit
 * in static fields so this activity's onPause, onResume and onDestroy can forward lifecycle calls
 * to them. A main-thread Handler repeats a latest-post fetch every thirty minutes, and intents
 * carrying notice extras open the matching stored post in DetailActivity.
 */
package com.lorlerix.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import co.acehonline.app.R;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.onesignal.OneSignal;

import tracking.AnalyticsTracker;
import tracking.HitBuilder;
import app.news.DatabaseHelper;
import app.news.NewsRepository;
import model.Category;
import model.NoticePost;
import model.Post;
import app.news.adapter.AdUrlHelper;
import app.news.adapter.ArticleAdapter;
import app.news.adapter.HeadlineAdapter;
import app.news.adapter.ItemSpacingDecoration;
import app.news.adapter.PostCardAdapter;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Set to this in onCreate and read by refreshRunnable and by the toast in handleNoticeIntent,
     * so it is null until onCreate has run.
     */
    public MainActivity mainActivity = null;
    /**
     * Position of the selected tab, written by the tab listener in onCreate; onBackPressed treats
     * 0 as the home page and offers to close the app only there.
     */
    public int currentTab = 0;
    /**
     * Shared by all instances: only the first onCreate opens it, and later instances reuse the
     * open helper. Both fragments and refreshRunnable query it directly.
     */
    public static DatabaseHelper database;
    /**
     * In-menu categories sorted by position, where index i backs pager page i + 1. The pager
     * adapter, the tab listener and CategoryFragment all rely on that offset of one.
     */
    public static ArrayList<Category> categories;
    public ViewPager2 viewPager;
    @SuppressLint("StaticFieldLeak")
    public static WebView advTopWebView;
    @SuppressLint("StaticFieldLeak")
    public static WebView advHomeWebView1;
    @SuppressLint("StaticFieldLeak")
    public static WebView advHomeWebView2;
    @SuppressLint("StaticFieldLeak")
    public static WebView advHomeWebView3;
    /**
     * Fetched from NewsApp in onCreate and used by the tab listener and onResume, so it must be
     * set before the first resume.
     */
    public static AnalyticsTracker tracker;
    /**
     * Bound to the main looper, so refreshRunnable and its database and repository calls run on
     * the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // The newest stored post date is read on every run, so each fetch starts from whatever
            // the previous one saved.
            String last = database.getLatestPostDate();
            new NewsRepository(mainActivity).fetchLatest(last, null);
            // Reschedules itself after 1800000 ms (30 × 60 × 1000, the same delay onCreate uses
            // for the first run), so the loop continues until onDestroy removes it.
            handler.postDelayed(this, 1800000);
        }
    };

    /**
     * Builds one fragment per page. The page count is fixed when the adapter is made, so a changed
     * category list needs a new adapter.
     */
    public static final class MainPagerAdapter extends FragmentStateAdapter {
        public final int pageCount;

        public MainPagerAdapter(final FragmentActivity fa, int pageCount) {
            super(fa);
            this.pageCount = pageCount;
        }

        @Override
        public final int getItemCount()
        {
            return pageCount;
        }

        @Override
        public final Fragment createFragment(int position) {
            // Position 0 is the home page; every later position is a category page.
            Fragment fragment = position == 0 ? new HomeFragment() : new CategoryFragment();
            // The fragments read the position from this argument and skip all setup when the
            // arguments are missing.
            Bundle args = new Bundle();
            args.putInt("tab", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * One category page: a top ad, a single lead post, and a list below it that loads more on
     * scroll and can be pulled to refresh.
     */
    public static class CategoryFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.container_cates, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                int tabPos = args.getInt("tab");
                Context context = getContext();

                // Appends the system http.agent property to a fixed prefix; if the property is
                // unset, concatenation adds the text "null".
                String userAgent = "Newsdesk/1.1 Apps " + System.getProperty("http.agent");
                String url;

                url = AdUrlHelper.buildUrl(context, getResources().getString(R.string.adv_category));
                advTopWebView = view.findViewById(R.id.advSpace);
                advTopWebView.setVisibility(View.VISIBLE);
                advTopWebView.getSettings().setUserAgentString(userAgent);
                advTopWebView.getSettings().setJavaScriptEnabled(true);
                advTopWebView.getSettings().setBuiltInZoomControls(false);
                advTopWebView.getSettings().setUseWideViewPort(false);
                // Colour 0 is fully transparent ARGB, so the page background shows behind the ad
                // until it loads.
                advTopWebView.setBackgroundColor(0);
                advTopWebView.setWebViewClient(new DetailActivity.FirstAdvClient());
                advTopWebView.loadUrl(url);

                // Tab 0 is the home page and this fragment is created for later tabs, so tab N
                // maps to categories.get(tabPos - 1), in step with the tab title lookup.
                int _cId = categories.get(tabPos - 1).id;
                // The lead card takes one post with last argument 0, and the list below asks for 8
                // with last argument 1, so the two calls request adjacent slices of the same
                // category.
                ArrayList<Post> _headline = database.getPostsByCategory(_cId, 1, 0);
                RecyclerView rvHeadline = view.findViewById(R.id.rvTop);
                rvHeadline.setAdapter(new PostCardAdapter(context, _headline, "2"));
                rvHeadline.setNestedScrollingEnabled(false);
                rvHeadline.setHasFixedSize(true);

                // A one-element array lets CategoryLoadMoreListener advance a page counter shared
                // by reference. It starts at 1 here and at 2 on the home page.
                int[] page = new int[]{1};
                NestedScrollView nScrollView = view.findViewById(R.id.nScrollView);
                ArrayList<Post> _item = database.getPostsByCategory(_cId, 8, 1);
                RecyclerView rvItem = view.findViewById(R.id.rvItem);
                // Only this list and the home page's bottom list get the NestedScrollView and a
                // true flag, and these are the two adapters that are given a load-more listener.
                ArticleAdapter itemAdapter = new ArticleAdapter(context, _item, "cate", true, rvItem, nScrollView);
                rvItem.setAdapter(itemAdapter);
                rvItem.setNestedScrollingEnabled(false);
                rvItem.setHasFixedSize(true);
                itemAdapter.listener = new CategoryLoadMoreListener(page, _cId, itemAdapter);

                SwipeRefreshLayout refresh = view.findViewById(R.id.refresh);
                refresh.setOnRefreshListener(new CategoryRefreshListener(refresh));
            }
        }
    }

    /**
     * The home page: three ad slots, a headline carousel, several short latest-post sections, a
     * top-posts carousel, optional photo and video boxes, and a bottom list that loads more.
     */
    public static class HomeFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.container_main, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                Context context = getContext();

                String userAgent = "Newsdesk/1.1 Apps " + System.getProperty("http.agent");
                String url;

                url = AdUrlHelper.buildUrl(context, getResources().getString(R.string.adv_home1));
                advHomeWebView1 = view.findViewById(R.id.advSpace1);
                advHomeWebView1.setVisibility(View.VISIBLE);
                advHomeWebView1.getSettings().setUserAgentString(userAgent);
                advHomeWebView1.getSettings().setJavaScriptEnabled(true);
                advHomeWebView1.getSettings().setBuiltInZoomControls(false);
                advHomeWebView1.getSettings().setUseWideViewPort(false);
                advHomeWebView1.setBackgroundColor(0);
                advHomeWebView1.setWebViewClient(new DetailActivity.FirstAdvClient());
                advHomeWebView1.loadUrl(url);

                url = AdUrlHelper.buildUrl(context, getResources().getString(R.string.adv_home2));
                advHomeWebView2 = view.findViewById(R.id.advSpace2);
                advHomeWebView2.setVisibility(View.VISIBLE);
                advHomeWebView2.getSettings().setUserAgentString(userAgent);
                advHomeWebView2.getSettings().setJavaScriptEnabled(true);
                advHomeWebView2.getSettings().setBuiltInZoomControls(false);
                advHomeWebView2.getSettings().setUseWideViewPort(false);
                advHomeWebView2.setBackgroundColor(0);
                advHomeWebView2.setWebViewClient(new DetailActivity.FirstAdvClient());
                advHomeWebView2.loadUrl(url);

                url = AdUrlHelper.buildUrl(context, getResources().getString(R.string.adv_home3));
                advHomeWebView3 = view.findViewById(R.id.advSpace3);
                advHomeWebView3.setVisibility(View.VISIBLE);
                advHomeWebView3.getSettings().setUserAgentString(userAgent);
                advHomeWebView3.getSettings().setJavaScriptEnabled(true);
                advHomeWebView3.getSettings().setBuiltInZoomControls(false);
                advHomeWebView3.getSettings().setUseWideViewPort(false);
                advHomeWebView3.setBackgroundColor(0);
                advHomeWebView3.setWebViewClient(new DetailActivity.FirstAdvClient());
                advHomeWebView3.loadUrl(url);

                // The headline category id comes from a string resource; a value that is not an
                // integer makes parseInt throw NumberFormatException and the page is not built.
                int _hId =  Integer.parseInt(getResources().getString(R.string.cat_headline));
                // These three headline posts are also passed to every "last" query below and to
                // the load-more listener, so the later lists are built with the headlines in hand.
                ArrayList<Post> _headline = database.getPostsByCategory(_hId, 3, 0);
                RecyclerView rvHeadline = (RecyclerView) view.findViewById(R.id.rvHeadline);
                HeadlineAdapter headlineAdapter = new HeadlineAdapter(context, _headline);
                rvHeadline.setAdapter(headlineAdapter);
                rvHeadline.setNestedScrollingEnabled(false);
                rvHeadline.setHasFixedSize(true);
                // Snaps the carousel so that a fling comes to rest aligned on a single item.
                new PagerSnapHelper().attachToRecyclerView(rvHeadline);
                rvHeadline.addItemDecoration(new ItemSpacingDecoration());

                TextView tvLastNews = view.findViewById(R.id.tvItem);
                tvLastNews.setText(getResources().getString(R.string.text_latest));
                // The last argument of each "last" query equals the previous one plus its count:
                // 0+2=2, 2+2=4, 4+1=5, 5+1=6, 6+2=8. The sections therefore take consecutive runs,
                // and resizing one means shifting every later offset.
                ArrayList<Post> _posts = database.getPostList("last", _headline, 2, 0);
                RecyclerView rvList1 = view.findViewById(R.id.rvList1);
                ArticleAdapter articleAdapter1 = new ArticleAdapter(context, _posts, "list", false, rvList1, null);
                rvList1.setAdapter(articleAdapter1);
                rvList1.setNestedScrollingEnabled(false);
                rvList1.setHasFixedSize(true);

                _posts = database.getPostList("last", _headline, 2, 2);
                RecyclerView rvList2 = view.findViewById(R.id.rvList2);
                ArticleAdapter articleAdapter2 = new ArticleAdapter(context, _posts, "list", false, rvList2, null);
                rvList2.setAdapter(articleAdapter2);
                rvList2.setNestedScrollingEnabled(false);
                rvList2.setHasFixedSize(true);

                // The "top" query takes null in place of the headline list and 5 as its count for
                // a second snapped carousel.
                ArrayList<Post> _list = database.getPostList("top", null, 5, 0);
                RecyclerView rvListTop = view.findViewById(R.id.rvListTop);
                PostCardAdapter listAdapter = new PostCardAdapter(context, _list, "3");
                rvListTop.setAdapter(listAdapter);
                rvListTop.setNestedScrollingEnabled(false);
                rvListTop.setHasFixedSize(true);
                new PagerSnapHelper().attachToRecyclerView(rvListTop);

                _posts = database.getPostList("last", _headline, 1, 4);
                RecyclerView rvList3 = view.findViewById(R.id.rvList3);
                ArticleAdapter articleAdapter3 = new ArticleAdapter(context, _posts, "list", false, rvList3, null);
                rvList3.setAdapter(articleAdapter3);
                rvList3.setNestedScrollingEnabled(false);
                rvList3.setHasFixedSize(true);

                _posts = database.getPostList("last", _headline, 1, 5);
                RecyclerView rvList4 = view.findViewById(R.id.rvList4);
                ArticleAdapter articleAdapter4 = new ArticleAdapter(context, _posts, "list", false, rvList4, null);
                rvList4.setAdapter(articleAdapter4);
                rvList4.setNestedScrollingEnabled(false);
                rvList4.setHasFixedSize(true);

                int _pId =  Integer.parseInt(getResources().getString(R.string.cat_photo));
                _posts = database.getPostsByCategory(_pId, 1, 0);
                // The photo box is shown only when the photo category has at least one post;
                // otherwise GONE removes its space from the layout.
                if (_posts.size() > 0){
                    view.findViewById(R.id.boxPhoto).setVisibility(View.VISIBLE);
                    RecyclerView rvPhoto = view.findViewById(R.id.rvPhoto);
                    rvPhoto.setAdapter(new PostCardAdapter(context, _posts, "1"));
                    rvPhoto.setNestedScrollingEnabled(false);
                    rvPhoto.setHasFixedSize(true);
                }else{
                    view.findViewById(R.id.boxPhoto).setVisibility(View.GONE);
                }

                _posts = database.getPostList("last", _headline, 2, 6);
                RecyclerView rvList5 = view.findViewById(R.id.rvList5);
                ArticleAdapter articleAdapter5 = new ArticleAdapter(context, _posts, "list", false, rvList5, null);
                rvList5.setAdapter(articleAdapter5);
                rvList5.setNestedScrollingEnabled(false);
                rvList5.setHasFixedSize(true);

                int _vId =  Integer.parseInt(getResources().getString(R.string.cat_video));
                _posts = database.getPostsByCategory(_vId, 1, 0);
                // Same rule as the photo box: an empty video category hides the whole section.
                if (_posts.size() > 0){
                    view.findViewById(R.id.boxVideo).setVisibility(View.VISIBLE);
                    RecyclerView rvVideo = view.findViewById(R.id.rvVideo);
                    rvVideo.setAdapter(new PostCardAdapter(context, _posts, "1"));
                    rvVideo.setNestedScrollingEnabled(false);
                    rvVideo.setHasFixedSize(true);
                }else{
                    view.findViewById(R.id.boxVideo).setVisibility(View.GONE);
                }

                // The page counter starts at 2 here, while the category page starts at 1.
                int[] page = new int[]{2};
                NestedScrollView nScrollView = view.findViewById(R.id.nScrollView);
                // Continues the latest-post run at 8 with 8 posts, right after the 2 posts that
                // rvList5 takes at 6.
                ArrayList<Post> _item = database.getPostList("last", _headline, 8, 8);
                RecyclerView rvItem = view.findViewById(R.id.rvItem);
                ArticleAdapter articleAdapter0 = new ArticleAdapter(context, _item, "list", true, rvItem, nScrollView);
                rvItem.setAdapter(articleAdapter0);
                rvItem.setNestedScrollingEnabled(false);
                rvItem.setHasFixedSize(true);
                articleAdapter0.listener = new HomeLoadMoreListener(page, _headline, articleAdapter0);

                SwipeRefreshLayout refresh = view.findViewById(R.id.refresh);
                // The refresh listener gets the headline id and seven adapters. The photo, video
                // and bottom-list adapters are not passed to it.
                refresh.setOnRefreshListener(new HomeRefreshListener(_hId, headlineAdapter, articleAdapter1,
                        articleAdapter2, listAdapter, articleAdapter3, articleAdapter4, articleAdapter5, refresh));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // setMaxWidth(Integer.MAX_VALUE) lets the expanded search field span the toolbar, and the
        // searchable info comes from this activity's own component name.
        getMenuInflater().inflate(R.menu.action_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the tap, so the SearchView action view handles search by itself.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item's id is the post type of the static page it opens.
        Intent page = new Intent(this, DetailActivity.class);
        // The entry name of the item's resource id is sent as the page, so an item declared as
        // @+id/about sends "about".
        page.putExtra("page", getResources().getResourceEntryName(item.getItemId()));
        startActivity(page);
        DrawerLayout drawer = findViewById(R.id.drawer);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        // Back press order: close an open drawer first; then move a category page back to home;
        // only on home ask for confirmation, where the positive button finishes the activity and
        // the negative one just dismisses.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (currentTab == 0) {
                new android.app.AlertDialog.Builder(this)
                        .setMessage("Apakah Anda yakin ingin menutup?")
                        .setNegativeButton("Batal", null)
                        .setPositiveButton("Tutup",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                        .create()
                        .show();
            } else {
                // The mediator selects tab 0 from this, and the tab listener then sets currentTab
                // back to 0.
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;
        // Only the first instance opens the helper. Later activities reuse the static open
        // connection.
        if (database == null) {
            database = new DatabaseHelper(this);
            database.open();
        }
        OneSignal.promptForPushNotifications(false, null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // register the drawer toggle and sync its indicator with the drawer state
        DrawerLayout drawer = findViewById(R.id.drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // This is set after syncState, which installs the toggle's own indicator, so the custom
        // drawable replaces it.
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        NavigationView navigation = findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);

        Intent intent = getIntent();
        // Runs before the tabs and pager are built, because it only needs the database opened
        // above.
        handleNoticeIntent(intent);

        TabLayout tabs = findViewById(R.id.tabs);
        TabLayout.Tab homeTab = tabs.newTab();
        String homeTitle = getResources().getString(R.string.tab_main);
        homeTab.setText(homeTitle);
        tabs.addTab(homeTab);

        // categories shown in the menu, in their configured order
        DatabaseHelper helper = database;
        ArrayList<Category> menuCategories = new ArrayList<>();
        // Reads only categories flagged in_menu = '1', ordered by position, so tab order follows
        // that column.
        Cursor cursor = helper.db.query("n_cates", helper.categoryColumns, "in_menu = '1'", null, null, null, "position ASC");
        // With no matching rows, isAfterLast is already true, the loop never runs, and the pager
        // holds only the home page.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            menuCategories.add(DatabaseHelper.cursorToCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        categories = menuCategories;

        viewPager = findViewById(R.id.content);
        // One extra page for home: three menu categories give four pages, with page 0 as home.
        viewPager.setAdapter(new MainPagerAdapter(this, categories.size()+1));
        viewPager.setOffscreenPageLimit(1);
        // Swiping is disabled, so pages change only through the tabs or setCurrentItem.
        viewPager.setUserInputEnabled(false);

        // link the tabs with the pager
        TabLayoutMediator mediator = new TabLayoutMediator(tabs, viewPager, new TabConfigStrategy(this));
        mediator.attach();
        // The count is read after attach and includes the home tab: two categories give 3 fixed
        // tabs, and three give 4 scrollable ones.
        if (tabs.getTabCount() <= 3) {
            tabs.setTabMode(TabLayout.MODE_FIXED);
        }else{
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabs.setTabGravity(TabLayout.GRAVITY_CENTER);

        tracker = ((NewsApp)getApplication()).getTracker();
        TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener(){
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                String title;
                if (currentTab == 0){
                    title = getResources().getString(R.string.tab_main);
                }else{
                    // Subtracts one because tab 0 is home, matching the index used by
                    // CategoryFragment.
                    title = categories.get(currentTab-1).name;
                }
                // The screen-name parameter is set before every hit, so each hit carries the title
                // of the tab that was just selected.
                tracker.setParameter("&cd","Android Halaman: "+title);
                tracker.sendHit(new HitBuilder().build());
            }
            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(mTabListener);
        // The first refresh runs thirty minutes after creation, and refreshRunnable reschedules
        // itself from then on.
        handler.postDelayed(refreshRunnable, 30 * 60 * 1000);
    }

    @Override
    public final void onDestroy() {
        // The static ad views may belong to pages built by this instance; destroying them frees
        // their WebView resources.
        if (advTopWebView != null) advTopWebView.destroy();
        if (advHomeWebView1 != null) advHomeWebView1.destroy();
        if (advHomeWebView2 != null) advHomeWebView2.destroy();
        if (advHomeWebView3 != null) advHomeWebView3.destroy();
        // Removing the callback ends the self-rescheduling loop, so no fetch runs after this
        // activity is gone.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notice intent that arrives while this activity already exists is handled the same way
        // as one received at creation.
        handleNoticeIntent(intent);
    }


    @Override
    public final void onPause() {
        // Pausing the ad WebViews stops their JavaScript and timers while the screen is hidden.
        if (advTopWebView != null) advTopWebView.onPause();
        if (advHomeWebView1 != null) advHomeWebView1.onPause();
        if (advHomeWebView2 != null) advHomeWebView2.onPause();
        if (advHomeWebView3 != null) advHomeWebView3.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sends the same fixed screen name on every resume, whatever tab is selected.
        tracker.setParameter("&cd","Android Halaman: Utama");
        tracker.sendHit(new HitBuilder().build());

        if (advTopWebView != null) advTopWebView.onResume();
        if (advHomeWebView1 != null) advHomeWebView1.onResume();
        if (advHomeWebView2 != null) advHomeWebView2.onResume();
        if (advHomeWebView3 != null) advHomeWebView3.onResume();
    }

    /**
     * Both extras must be present, but only noticeID is read; it is looked up in the stored posts,
     * not fetched.
     */
    public final void handleNoticeIntent(Intent intent){
        /* NOTIFICATION */
        if(intent.hasExtra("noticeID") && intent.hasExtra("noticeUrl")) {
            long nId = intent.getExtras().getLong("noticeID");
            DatabaseHelper helper = database;
            NoticePost post = new NoticePost();
            // The id is concatenated into the selection, and the final "1" limits the result to
            // one row.
            Cursor cursor = helper.db.query("n_posts", helper.detailColumns, "id_post=" + nId, null, null, null, null, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                post = DatabaseHelper.cursorToNoticePost(cursor);
            } else {
                // A missing row gives a post with id 0, which the check below treats as not found.
                post.id = 0L;
                post.categoryId = 0L;
                post.title = "";
                post.subtitle = "";
                post.content = "";
                post.image = "";
                post.caption = "";
                post.authorId = "";
                post.datetime = "";
                post.alias = "";
                post.category = "";
                post.favorite = "";
                post.tags = "";
                post.hits = "0";
            }
            cursor.close();
            // Id 0 shows a toast. Otherwise DetailActivity opens with the post id and its favorite
            // flag.
            if(post.id == 0L){
                Toast.makeText(mainActivity, "Gagal memperbaharui konten, silahkan dicoba kembali!", Toast.LENGTH_LONG).show();
            }else{
                Bundle extra = new Bundle();
                extra.putLong("id", post.id);
                extra.putString("fav", post.favorite);

                Intent detail = new Intent(getApplicationContext(), DetailActivity.class);
                // The application context is used to start the activity, and REORDER_TO_FRONT
                // brings an existing DetailActivity forward.
                detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                detail.putExtras(extra);
                startActivity(detail);
            }
        }
    }
}
