/*
 * On pull-to-refresh, reloads the three home web views and refills every home section from the
 * database, then stops the spinner. The headlines are fetched first because each later "last"
 * query receives them as an argument. Every query runs synchronously on the calling thread before
 * setRefreshing(false).
 */
package com.lorlerix.news;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.news.adapter.ArticleAdapter;
import app.news.adapter.HeadlineAdapter;
import app.news.adapter.PostCardAdapter;
import model.Post;

public final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final int categoryId;
    public final HeadlineAdapter feed;
    public final ArticleAdapter latestAdapter;
    public final ArticleAdapter secondLatestAdapter;
    public final PostCardAdapter topFeed;
    public final ArticleAdapter extraAdapterOne;
    public final ArticleAdapter extraAdapterTwo;
    public final ArticleAdapter extraAdapterThree;
    public final SwipeRefreshLayout refreshLayout;

    @Override
    public final void onRefresh() {
        MainActivity.advHomeWebView1.reload();
        MainActivity.advHomeWebView2.reload();
        MainActivity.advHomeWebView3.reload();

        // The three category headlines are loaded first; both the headline adapter's list and the
        // later queries use them.
        ArrayList<Post> headlines = MainActivity.database.getPostsByCategory(categoryId, 3, 0);
        feed.items.clear();
        feed.items.addAll(headlines);
        feed.notifyDataSetChanged();

        // The "last" slices use (count, offset) pairs of (2, 0), (2, 2), (1, 4), (1, 5) and (2,
        // 6), which cover offsets 0 to 7 without overlap.
        ArrayList<Post> latest = MainActivity.database.getPostList("last", headlines, 2, 0);
        latestAdapter.replaceItems(latest);

        ArrayList<Post> secondLatest = MainActivity.database.getPostList("last", headlines, 2, 2);
        secondLatestAdapter.replaceItems(secondLatest);

        // The top list passes null instead of the headlines and takes five posts from offset 0.
        ArrayList<Post> topPost = MainActivity.database.getPostList("top", null, 5, 0);
        topFeed.items.clear();
        topFeed.items.addAll(topPost);
        topFeed.notifyDataSetChanged();

        ArrayList<Post> extraOne = MainActivity.database.getPostList("last", headlines, 1, 4);
        extraAdapterOne.replaceItems(extraOne);

        ArrayList<Post> extraTwo = MainActivity.database.getPostList("last", headlines, 1, 5);
        extraAdapterTwo.replaceItems(extraTwo);

        ArrayList<Post> extraThree = MainActivity.database.getPostList("last", headlines, 2, 6);
        extraAdapterThree.replaceItems(extraThree);

        // The spinner stops only after every section has been replaced.
        refreshLayout.setRefreshing(false);
    }

    public HomeRefreshListener(int ci, HeadlineAdapter fd, ArticleAdapter la, ArticleAdapter sd, PostCardAdapter tf, ArticleAdapter extraOne, ArticleAdapter extraTwo, ArticleAdapter extraThree, SwipeRefreshLayout s) {
        this.categoryId = ci;
        this.feed = fd;
        this.latestAdapter = la;
        this.secondLatestAdapter = sd;
        this.topFeed = tf;
        this.extraAdapterOne = extraOne;
        this.extraAdapterTwo = extraTwo;
        this.extraAdapterThree = extraThree;
        this.refreshLayout = s;
    }
}
