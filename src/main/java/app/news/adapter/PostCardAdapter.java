/*
 * Binds each Post of the shared items list to a card inflated from the layout chosen at
 * construction. It loads the thumbnail through ImageLoader and turns a tap into a DetailActivity
 * launch that carries the post's local id and favorite flag. The public constructor fixes the
 * standard card layout, while subclasses such as HeadlineAdapter pass their own layout through the
 * package-private one.
 */
package app.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.acehonline.app.R;

import com.lorlerix.news.DetailActivity;

import java.util.ArrayList;

import image.ImageLoader;
import model.Post;

/**
 * Cards of posts, each showing the post's image and title; a tap opens the post. Every style
 * ("1" photo and video boxes, "2" a category's first post, "3" the top list) uses the same card.
 */
public class PostCardAdapter extends RecyclerView.Adapter<PostCardAdapter.CardViewHolder> {
    private final Context context;
    /**
     * The caller's list itself, not a copy; after changing it, the caller must notify the adapter
     * for the cards to follow.
     */
    public final ArrayList<Post> items;
    private final int layout;

    public PostCardAdapter(Context context, ArrayList<Post> items, String style) {
        this(context, items, R.layout.item_card);
    }

    /**
     * For subclasses in this package. The layout must contain cvArticle, articleImage and
     * articleTitle, or the holder's fields are null and binding fails.
     */
    PostCardAdapter(Context context, ArrayList<Post> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(CardViewHolder vh, int position) {
        final Post v = items.get(position);
        // Copied into finals at bind time so that the click listener opens the post bound here.
        final long id = v.id;
        final String fav = v.favorite;

        // decode strips the HTML of the stored title down to plain text.
        vh.title.setText(AdUrlHelper.decode(v.title));

        // As in ArticleAdapter: a video shows its YouTube thumbnail, anything else the thumbnail
        // of the first file of its comma-separated list.
        String imgs = v.image;
        if (v.type.equalsIgnoreCase("video")) {
            // For a video, image holds the video's id, which goes into the thumbnail URL.
            imgs = "http://img.youtube.com/vi/" + imgs + "/mqdefault.jpg";
        } else {
            // Example: an image of "a.jpg, b.jpg" loads host_url + path_files + path_thumb +
            // "/a.jpg".
            imgs = context.getResources().getString(R.string.host_url)
                    + context.getResources().getString(R.string.path_files)
                    + context.getResources().getString(R.string.path_thumb)
                    + "/" + imgs.split(",")[0].trim();
        }
        ImageLoader.load(imgs, vh.image);

        vh.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", id);
                bundle.putString("fav", fav);

                Intent i = new Intent(context, DetailActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a DetailActivity already in the task, clears
                // the screens above it and hands it the new extras, instead of stacking another
                // one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtras(bundle);
                context.startActivity(i);
            }
        });
    }

    public static final class CardViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView image;
        public final TextView title;

        public CardViewHolder(View v) {
            super(v);
            this.card = v.findViewById(R.id.cvArticle);
            this.image = v.findViewById(R.id.articleImage);
            this.title = v.findViewById(R.id.articleTitle);
        }
    }
}
