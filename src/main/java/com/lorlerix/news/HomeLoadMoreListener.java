/*
 * Loads the next eight latest posts for the home list when the article list asks for more, and
 * updates the adapter after half a second. The page counter is a one-element array shared with the
 * creator, and the same items list is passed to every query.
 */
package com.lorlerix.news;

import android.os.Handler;

import java.util.ArrayList;

import app.news.adapter.ArticleAdapter;
import model.Post;

public final class HomeLoadMoreListener implements ArticleAdapter.OnLoadMoreListener {

    public final ArticleAdapter adapter;
    public final int[] pageCounter;
    public final ArrayList items;

    @Override
    public final void onLoadMore() {
        // The offset starts at 0: a counter of 0 becomes 1 and gives offset 0, and then 8, 16 and
        // so on.
        int i = ++pageCounter[0] * 8 - 8;
        final ArrayList<Post> posts = MainActivity.database.getPostList("last", items, 8, i);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = posts.size();
                if (size > 0) {
                    adapter.appendItems(posts);
                    adapter.loading = false;
                    adapter.notifyItemRemoved(adapter.items.size());
                } else {
                    adapter.loading = false;
                    adapter.ended = true;
                    ArticleAdapter adapter = HomeLoadMoreListener.this.adapter;
                    adapter.notifyItemRemoved(adapter.items.size());
                }
            }
        }, 500);
    }

    public HomeLoadMoreListener(int[] pi, ArrayList it, ArticleAdapter adapter) {
        this.pageCounter = pi;
        this.items = it;
        this.adapter = adapter;
    }
}
