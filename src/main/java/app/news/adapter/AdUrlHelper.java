package app.news.adapter;

import android.content.Context;
import android.text.Html;

import co.acehonline.app.R;

import java.util.Random;

/**
 * Builds the server URLs and turns the HTML of the stored texts into text for the views.
 */
public final class AdUrlHelper {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The server's host_url followed by path.
     */
    public static String buildUrl(Context context, String path) {
        return context.getString(R.string.host_url) + path;
    }

    /**
     * n random letters and digits.
     */
    public static String randomString(int n) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * The plain text of an HTML text.
     */
    public static String decode(String html) {
        return formatText(html).toString();
    }

    /**
     * The HTML rendered for a TextView (legacy mode, as on every API level).
     */
    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String html) {
        return Html.fromHtml(html);
    }
}
