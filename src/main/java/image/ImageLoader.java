package image;

import android.widget.ImageView;

import co.acehonline.app.R;

import com.squareup.picasso.Picasso;

/**
 * Loads list thumbnails with Picasso.
 */
public final class ImageLoader {
    /** Loads the image at url into view, showing the feature image until it arrives. */
    public static void load(String url, ImageView view) {
        Picasso.get().load(url).placeholder(R.mipmap.feature).into(view);
    }
}
