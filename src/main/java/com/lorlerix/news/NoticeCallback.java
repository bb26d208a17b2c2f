/*
 * Receives the result of StartActivity's latest-posts fetch, ignores the returned posts and
 * chooses where to go next: a notice when an id above zero and a URL were both given, otherwise
 * the latest list.
 */
package com.lorlerix.news;

import app.news.NewsRepository;
import model.Post;

import java.util.ArrayList;

public final class NoticeCallback implements NewsRepository.ResultListener {

    public final StartActivity activity;
    public final long openId;
    public final String openUrl;

    @Override
    public final void onResult(boolean success, ArrayList<Post> items) {
        if (openId > 0 && openUrl != null)
            activity.openTarget("notice", success, openId, openUrl);
        else
            activity.openTarget("last", success, 0, null);
    }

    public NoticeCallback(StartActivity activity, long openId, String openUrl) {
        this.activity = activity;
        this.openId = openId;
        this.openUrl = openUrl;
    }
}
