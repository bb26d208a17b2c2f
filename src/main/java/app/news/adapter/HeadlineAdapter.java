package app.news.adapter;

import android.content.Context;

import co.acehonline.app.R;

import java.util.ArrayList;

import model.Post;

/**
 * The home page's row of headline posts: the cards of PostCardAdapter in the headline layout.
 */
public final class HeadlineAdapter extends PostCardAdapter {
    public HeadlineAdapter(Context context, ArrayList<Post> items) {
        super(context, items, R.layout.item_headline);
    }
}
