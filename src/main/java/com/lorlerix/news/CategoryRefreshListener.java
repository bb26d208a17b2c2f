/*
 * On pull-to-refresh, reloads MainActivity's top web view and stops the spinner at once; no posts
 * are reloaded.
 */
package com.lorlerix.news;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class CategoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeRefreshLayout refreshLayout;

    @Override
    public final void onRefresh() {
        MainActivity.advTopWebView.reload();
        refreshLayout.setRefreshing(false);
    }

    public CategoryRefreshListener(SwipeRefreshLayout s) {
        this.refreshLayout = s;
    }
}
