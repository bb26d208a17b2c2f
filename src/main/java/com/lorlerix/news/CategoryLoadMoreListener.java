/*
 * Loads the next page of eight posts for one category when the article list asks for more, and
 * updates the adapter after one second. The page counter is a one-element array shared with
 * whoever created the listener, so every call advances the same counter.
 */
package com.lorlerix.news;

import android.os.Handler;

import java.util.ArrayList;

import app.news.adapter.ArticleAdapter;
import model.Post;

public final class CategoryLoadMoreListener implements ArticleAdapter.OnLoadMoreListener {

    public final ArticleAdapter adapter;
    public final int[] pageCounter;
    public final int categoryId;

    @Override
    public final void onLoadMore() {
        // The offset starts at 1: a counter of 0 becomes 1 and gives offset 1, and then 9, 17 and
        // so on.
        int i = ++pageCounter[0] * 8 - 8 + 1;
        final ArrayList<Post> posts = MainActivity.database.getPostsByCategory(categoryId, 8, i);
        // The database query runs at once on the calling thread; only the adapter update is
        // delayed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = posts.size();
                if (size > 0) {
                    adapter.appendItems(posts);
                    adapter.loading = false;
                    adapter.notifyItemRemoved(adapter.items.size());
                } else {
                    // An empty page clears loading, sets ended and notifies removal at the
                    // position just past the last item.
                    adapter.loading = false;
                    adapter.ended = true;
                    ArticleAdapter adapter = CategoryLoadMoreListener.this.adapter;
                    adapter.notifyItemRemoved(adapter.items.size());
                }
            }
        }, 1000);
    }

    public CategoryLoadMoreListener(int[] pi, int cat, ArticleAdapter adapter) {
        this.pageCounter = pi;
        this.categoryId = cat;
        this.adapter = adapter;
    }
}
