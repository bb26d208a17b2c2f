/*
 * Shows Post articles as cards in a RecyclerView, adding a progress row after the last article
 * while more pages may follow. With paging enabled, the constructor attaches one scroll listener,
 * either on an enclosing NestedScrollView or on the RecyclerView. That listener sets loading and
 * calls the OnLoadMoreListener when the end is reached. The next page arrives through appendItems
 * or replaceItems. Nothing here clears loading, so later requests wait until outside code resets
 * it or sets ended. getItemCount and getItemViewType together place the progress row at index
 * items.size(). Binding shapes each card by the type string, and a tap opens DetailActivity.
 */
package app.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.acehonline.app.R;

import com.agrawalsuneet.dotsloader.loaders.TashieLoader;
import com.lorlerix.news.DetailActivity;

import java.util.ArrayList;

import image.ImageLoader;
import model.Post;

public final class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public final Context context;
    public final ArrayList<Post> items;
    /**
     * May stay null. Both scroll handlers check it before calling.
     */
    public OnLoadMoreListener listener;
    /**
     * Set to true when a page is requested and never cleared in this class. While it is true, no
     * further requests are made.
     */
    public boolean loading;
    public final String type;
    /**
     * Starts at 1 and is overwritten by the scroll listeners, with the visible child count or the
     * last visible position. getItemCount adds the progress row only while the item count is at
     * least this value. For example, 10 items with last visible 9 gives 10 >= 9, so the row is
     * shown.
     */
    public int visiblePosition = 1;
    /**
     * Once true, no more pages are requested and the progress row disappears.
     */
    public boolean ended;
    /**
     * When false, no scroll listener is attached and getItemCount never adds the progress row.
     */
    public final boolean pagingEnabled;

    /**
     * Listeners are attached only when v is non-null, has a LinearLayoutManager and paging is
     * enabled. Otherwise the adapter just displays items.
     */
    public ArticleAdapter(
            Context context,
            ArrayList<Post> items,
            String type,
            boolean pagingEnabled,
            RecyclerView v,
            NestedScrollView nestedScrollView
    ) {
        this.context = context;
        this.type = type;
        this.items = items;
        this.loading = false;
        this.ended = false;
        this.pagingEnabled = pagingEnabled;

        if (v != null && v.getLayoutManager() instanceof LinearLayoutManager && pagingEnabled) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) v.getLayoutManager();
            if (nestedScrollView != null) {
                // The NestedScrollView's scroll position is watched here in place of the
                // RecyclerView's own scroll events.
                nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Request the next page once the scroll view reaches its bottom while scrolling down.
                        if (view.getChildAt(view.getChildCount() - 1) != null) {
                            // Content height minus viewport height is the largest scrollY. For
                            // example, content 3000 and view 1200 put the bottom at 1800.
                            int measuredHeight = view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight();
                            if (scrollY >= measuredHeight && scrollY > oldScrollY) {
                                LinearLayoutManager linearLayoutManager = layoutManager;
                                int visibleCount = linearLayoutManager.getChildCount();
                                visiblePosition = visibleCount;
                                int totalCount = linearLayoutManager.getItemCount();

                                int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                                // First visible position plus visible count reaching the total
                                // means the last adapter row is on screen. For example, 15 + 5 >=
                                // 20 triggers a request.
                                if (!loading && !ended && visibleCount + firstVisible >= totalCount) {
                                    // Set before the listener is called, so further scroll events
                                    // don't request the same page again.
                                    loading = true;
                                    OnLoadMoreListener loadMoreListener = listener;
                                    if (loadMoreListener != null) {
                                        loadMoreListener.onLoadMore();
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                v.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public final void onScrolled(RecyclerView v, int dx, int dy) {
                        LinearLayoutManager linearLayoutManager = layoutManager;
                        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                        visiblePosition = lastVisible;
                        int totalCount = linearLayoutManager.getItemCount();

                        // Fires when the last visible row is the final adapter row. For example,
                        // 20 items plus the progress row give a total of 21, and last visible 20
                        // gives 21 <= 21. The scroll direction is not checked.
                        if (!loading && !ended && totalCount <= lastVisible + 1) {
                            loading = true;
                            OnLoadMoreListener loadMoreListener = listener;
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list shows no rows at all.
        if (items == null) {
            return 0;
        }

        // Show load more indicator.
        if (items.size() >= visiblePosition && !ended && pagingEnabled) {
            // The extra index, items.size(), is the progress row.
            return items.size() + 1;
        }

        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // This must agree with getItemCount(). The index one past the last item is the loading row.
        final boolean isLoadingView = position == items.size();
        if (isLoadingView) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants that getItemViewType produces.
        RecyclerView.ViewHolder vh = null;

        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_ITEM) {
            View v = inflater.inflate(R.layout.item_article, parent, false);
            vh = new ArticleViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = inflater.inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder vh = (ArticleViewHolder) holder;
            // Local copy captured by the click listener below.
            String type = this.type;

            // position is below items.size() here, because the row at items.size() has the loading
            // type.
            final Post v = items.get(position);
            final long id = v.id;
            // id and fav are captured in finals, so a tap opens this post even after the holder is
            // recycled.
            final String fav = v.favorite;

            // A subtitle that decodes to an empty string or the text "null" is hidden.
            vh.title.setText(AdUrlHelper.decode(v.title));
            String subtitle = AdUrlHelper.decode(v.subtitle);
            if (!subtitle.isEmpty() && !subtitle.equalsIgnoreCase("null")) {
                vh.subtitle.setText(subtitle);
                vh.subtitle.setVisibility(View.VISIBLE);
            } else {
                vh.subtitle.setVisibility(View.GONE);
            }

            // Type "cate" hides the category. Other types show it only when it is non-null,
            // non-empty and not "null", and clear its text otherwise so a recycled card keeps no
            // old value.
            if (type.equalsIgnoreCase("cate")) {
                vh.category.setVisibility(View.GONE);
            } else {
                String cat = v.category;
                if (cat != null && !cat.isEmpty() && !cat.equalsIgnoreCase("null")) {
                    vh.category.setText(cat);
                    vh.category.setVisibility(View.VISIBLE);
                } else {
                    vh.category.setText("");
                    vh.category.setVisibility(View.GONE);
                }
            }

            vh.date.setText(v.datetime);

            // Type "more" gets a larger title and no date or badges.
            if (type.equalsIgnoreCase("more")) {
                vh.title.setTextSize(17f);
                vh.date.setVisibility(View.GONE);
                vh.favIcon.setVisibility(View.GONE);
                vh.flagIcon.setVisibility(View.GONE);
            } else {
                // The favorite badge takes precedence over the unread flag, and at most one of
                // them is visible. Both are set explicitly because holders are reused.
                if (v.favorite.equalsIgnoreCase("1")) {
                    vh.favIcon.setVisibility(View.VISIBLE);
                    if (vh.flagIcon.getVisibility() == View.VISIBLE) {
                        vh.flagIcon.setVisibility(View.GONE);
                    }
                } else if (v.read.equalsIgnoreCase("0")) {
                    vh.flagIcon.setVisibility(View.VISIBLE);
                    if (vh.favIcon.getVisibility() == View.VISIBLE) {
                        vh.favIcon.setVisibility(View.GONE);
                    }
                } else {
                    vh.flagIcon.setVisibility(View.GONE);
                    vh.favIcon.setVisibility(View.GONE);
                }
            }

            // The media type picks the thumbnail source and the overlay icon.
            String mediaType = v.type;
            String imgs = v.image;
            if (mediaType.equalsIgnoreCase("video")) {
                vh.videoIcon.setVisibility(View.VISIBLE);
                vh.photoIcon.setVisibility(View.GONE);
                vh.image.setBackgroundColor(Color.TRANSPARENT);
                // For a video, image holds the video id, and the thumbnail is built from it on
                // img.youtube.com.
                imgs = "http://img.youtube.com/vi/" + imgs + "/mqdefault.jpg";
            } else {
                vh.videoIcon.setVisibility(View.GONE);
                if (mediaType.equalsIgnoreCase("photo")) {
                    vh.photoIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.photoIcon.setVisibility(View.GONE);
                }

                // The thumbnail is the first entry of a comma-separated file list.
                String[] parts = imgs.split(",");
                String first;
                if (parts.length > 0) {
                    first = parts[0].trim();
                } else {
                    first = imgs;
                }
                // The thumbnail URL is three string resources, then "/", then the file name.
                imgs = context.getResources().getString(R.string.host_url)
                        + context.getResources().getString(R.string.path_files)
                        + context.getResources().getString(R.string.path_thumb)
                        + "/" + first;
            }

            ImageLoader.load(imgs, vh.image);

            vh.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v2) {
                    // For types other than "top", a tap hides the unread flag inside the tapped
                    // card at once. The lookup is skipped when the flag is not found.
                    if (!type.equalsIgnoreCase("top")) {
                        ImageView flagIcon = v2.findViewById(R.id.flag);
                        if (flagIcon != null && flagIcon.getVisibility() == View.VISIBLE) {
                            flagIcon.setVisibility(View.GONE);
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putLong("id", id);
                    bundle.putString("fav", fav);

                    Intent i = new Intent(context, DetailActivity.class);
                    // Except for type "more", CLEAR_TOP with SINGLE_TOP reuses a DetailActivity
                    // already in the task, clearing anything above it, rather than stacking a new
                    // one.
                    if (!type.equalsIgnoreCase("more")) {
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            });
        } else {
            // The cast assumes every non-article holder is a ProgressViewHolder, which holds for
            // the two view types created above.
            ProgressViewHolder progressVH = (ProgressViewHolder) holder;
            // The animation restarts each time the progress row is bound.
            progressVH.loader.startLoading();
        }
    }

    /**
     * Items are appended one at a time, with an insert notification at each one's index.
     */
    public final void appendItems(ArrayList<Post> items) {
        // For example, 20 items plus 2 new ones are notified at indexes 20 and 21.
        for (Post v : items) {
            this.items.add(v);
            notifyItemInserted(this.items.size() - 1);
        }
    }

    /**
     * Clears and refills the same list object passed to the constructor, so the caller's list
     * changes too. loading and ended are left as they are.
     */
    public final void replaceItems(ArrayList<Post> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Called by the scroll listeners when the end is reached and no request is pending.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the article card's views once per inflation, so binding doesn't search the tree
     * again.
     */
    public final class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final TextView title;
        public final TextView subtitle;
        public final TextView category;
        public final TextView date;
        public final ImageView image;
        public final ImageView favIcon;
        public final ImageView flagIcon;
        public final ImageView photoIcon;
        public final ImageView videoIcon;

        public ArticleViewHolder(View v) {
            super(v);
            this.card = v.findViewById(R.id.cvArticle);
            this.title = v.findViewById(R.id.articleTitle);
            this.subtitle = v.findViewById(R.id.articleSub);
            this.date = v.findViewById(R.id.articleDate);
            this.category = v.findViewById(R.id.articleCat);
            this.image = v.findViewById(R.id.articleImage);
            this.favIcon = v.findViewById(R.id.fav);
            this.flagIcon = v.findViewById(R.id.flag);
            this.photoIcon = v.findViewById(R.id.photo);
            this.videoIcon = v.findViewById(R.id.video);
        }
    }

    /**
     * Holds the animated loader shown in the progress row.
     */
    public final class ProgressViewHolder extends RecyclerView.ViewHolder {
        public final TashieLoader loader;

        public ProgressViewHolder(View v) {
            super(v);
            this.loader = v.findViewById(R.id.progress);
        }
    }
}
