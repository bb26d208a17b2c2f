/*
 * Opens DetailActivity on posts that Host.sync has stored, then checks the header views, the HTML
 * loaded into the article, video and comment WebViews, related posts, read counts, favourites,
 * sharing, link handling and static pages. It also checks how ArticleAdapter rebinds a row. setUp
 * turns the network off after the sync, so an opening only changes the database and no reload
 * overwrites it. The column helper reads stored values as strings; open uses the row's id and
 * favorite columns to build the intent that the app itself would send.
 */
package com.lorlerix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.news.DatabaseHelper;
import app.news.adapter.ArticleAdapter;
import app.news.adapter.PopupDialog;

import co.acehonline.app.R;

import java.util.ArrayList;

import model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The sync needs the server that prepare starts, so prepare must run first.
        Host.prepare();
        Host.sync();
        app = RuntimeEnvironment.getApplication();
        // Offline: the reload an opening sends would reset the read counts it reports
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String column(long idPost, String column) {
        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        // The column name is written into the SQL because a column cannot be a bound parameter;
        // only the id_post value is bound. Every value comes back as a string, so integer flags
        // compare as "0" and "1".
        Cursor c = database.db.rawQuery("SELECT " + column + " FROM n_posts WHERE id_post = ?", new String[]{"" + idPost});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        database.openHelper.close();
        return value;
    }

    private DetailActivity open(long idPost) {
        // The intent carries the row's id column, which differs from id_post, and the favorite
        // flag as stored.
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("id", Long.parseLong(column(idPost, "id"))).putExtra("fav", column(idPost, "favorite"));
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    private static String html(WebView view) {
        // Returns the HTML from the most recent loadDataWithBaseURL call on the view, ignoring its
        // base URL.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShowsItsPartsWithExtraImagesCaptionsAndSource() {
        // Post 127 has a header image with a caption, an author photo, further images and a
        // source.
        DetailActivity a = open(127);
        assertEquals("Potret Senja Pantai Lampuuk", text(a, R.id.articleTitle));
        assertEquals("Keindahan pantai saat matahari terbenam", text(a, R.id.articleSub));
        assertEquals("FOTO", text(a, R.id.articleCat));
        assertEquals("Teuku Fadli,", text(a, R.id.articleAuthorName));
        assertEquals("2024-05-02 18:00:00", text(a, R.id.articleDate));
        assertEquals("Senja di Lampuuk", text(a, R.id.imageCaption));
        assertEquals(View.VISIBLE, a.findViewById(R.id.articleAuthorPhoto).getVisibility());
        String body = html(a.articleWebView);
        // The later images each follow with their own figcaption in the body, while lampuuk1.jpg
        // does not appear there at all.
        assertTrue(body.contains("/files/lampuuk2.jpg' alt='' /><figcaption>Perahu nelayan pulang</figcaption>"));
        assertTrue(body.contains("/files/lampuuk3.jpg' alt='' /><figcaption>Wisatawan bermain pasir</figcaption>"));
        assertFalse(body.contains("lampuuk1.jpg"));
        // The source line comes after the last paragraph, separated by two line breaks.
        assertTrue(body.contains("Pantai Lampuuk ramai dikunjungi menjelang senja.</p><br /><br /><small>Sumber: Teuku Fadli</small>"));
        assertEquals(View.GONE, a.videoWebView.getVisibility());

        // A tap on the header photo shows it enlarged with its caption
        a.findViewById(R.id.articleImage).performClick();
        // The latest dialog must be a PopupDialog, otherwise the cast fails.
        PopupDialog popup = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Senja di Lampuuk", ((TextView) popup.view.findViewById(R.id.txtCaption)).getText().toString().trim());
    }

    @Test
    public void videoPostLoadsItsVideoInsteadOfTheImage() {
        DetailActivity a = open(128);
        // The video WebView receives an embed frame with autoplay for post 128, and the header
        // image is hidden in its place.
        assertTrue(html(a.videoWebView).contains("src='https://www.youtube.com/embed/Xq3bK9LmP0s?autoplay=1"));
        assertEquals(View.GONE, a.findViewById(R.id.articleImage).getVisibility());
    }

    @Test
    public void relatedPostsShareTitleWords() {
        DetailActivity a = open(114); // "Festival Kopi Gayo Meriahkan Takengon"
        RecyclerView rvMore = a.findViewById(R.id.rvMore);
        ArrayList<String> titles = new ArrayList<>();
        for (Post p : ((ArticleAdapter) rvMore.getAdapter()).items) {
            titles.add(p.title);
        }
        // Related posts are chosen by shared title words, such as "Kopi Gayo". The open post
        // itself is left out even though it shares every word.
        assertTrue(titles.contains("Ekspor Kopi Gayo Meningkat Tajam"));
        assertFalse(titles.contains("Festival Kopi Gayo Meriahkan Takengon"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void eachOpeningCountsARead() {
        // This article starts unread, with is_read at 0.
        assertEquals("0", column(102, "is_read"));
        open(102);
        open(102);
        // The read column counts openings, giving 2 after two, while is_read is a flag that stays
        // at 1.
        assertEquals("2", column(102, "read"));
        assertEquals("1", column(102, "is_read"));
    }

    @Test
    public void favouriteTogglesAndIsStored() {
        DetailActivity a = open(102);
        // clickMenuItem returns true only when the activity handles the item. Each click flips the
        // stored flag: 0 becomes 1, then back to 0.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_favorite));
        assertEquals("1", column(102, "favorite"));
        shadowOf(a).clickMenuItem(R.id.action_favorite);
        assertEquals("0", column(102, "favorite"));

        // Opened by its id alone, the article takes its stored favourite
        Intent byId = new Intent(app, DetailActivity.class).putExtra("id", Long.parseLong(column(102, "id")));
        // The stored value is 0 after the two clicks above, so one click on this activity opened
        // without a fav extra stores 1.
        shadowOf(Robolectric.buildActivity(DetailActivity.class, byId).setup().get()).clickMenuItem(R.id.action_favorite);
        assertEquals("1", column(102, "favorite"));
    }

    @Test
    public void shareSendsTitleAndLink() {
        DetailActivity a = open(102);
        a.findViewById(R.id.articleShare).performClick();
        // A share starts a chooser that wraps an ACTION_SEND intent, and the chooser is what gets
        // started.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, a space, and the article link on the server's host.
        assertEquals("Harga Cabai Merah Melonjak Jelang Lebaran http://127.0.0.1:8080/news/harga-cabai-merah-melonjak/index.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksToStoredArticlesOpenInTheAppOthersOutside() {
        DetailActivity a = open(101);
        WebViewClient client = shadowOf(a.articleWebView).getWebViewClient();
        // A link whose URL matches a stored article opens that article in the app, with post 117's
        // id in the intent.
        client.shouldOverrideUrlLoading(a.articleWebView, "http://127.0.0.1:8080/news/pasar-aceh-direnovasi-tahun-depan/index.html");
        Intent stored = shadowOf(a).getNextStartedActivity();
        assertEquals(Long.parseLong(column(117, "id")), stored.getLongExtra("id", 0));
        // getNextStartedActivity removes each intent it returns, so this reads the intent started
        // for the unknown link only, which is an ACTION_VIEW to open the link outside the app.
        client.shouldOverrideUrlLoading(a.articleWebView, "http://127.0.0.1:8080/news/tidak-ada/index.html");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void commentsLoadOnlyWhenAllowed() {
        DetailActivity a = open(101);
        // The comment frame loads with the server root as its base URL. Its data-href names the
        // article's page with the https scheme.
        assertEquals("http://127.0.0.1:8080", shadowOf(a.commentWebView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html(a.commentWebView).contains("data-href=\"https://127.0.0.1:8080/news/gubernur-resmikan-jembatan-lamnyong/index.html\""));

        // Post 102 does not allow comments, so the whole comment section is hidden.
        assertEquals(View.GONE, open(102).findViewById(R.id.comment).getVisibility());
    }

    @Test
    public void staticPageShowsWithoutDateCategoryShareOrRelated() {
        // A page extra opens a static page instead of a stored post.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("page", "about");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Tentang Kami", text(a, R.id.articleTitle));
        assertTrue(html(a.articleWebView).contains("Media berita daring dari Banda Aceh."));
        // Each of these four views is hidden for a static page.
        for (int id : new int[]{R.id.articleDate, R.id.articleCat, R.id.articleShare, R.id.more}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRecycledListRowShowsOnlyItsNewPostsParts() {
        // Built in memory with no database row, so each bind below sees exactly these fields.
        Post post = new Post();
        post.title = "T";
        post.subtitle = "";
        post.datetime = "2024-05-01 10:00:00";
        post.image = "a.jpg";
        post.type = "video";
        post.favorite = "0";
        post.read = "0";
        ArrayList<Post> items = new ArrayList<>();
        items.add(post);
        // Gives the adapter the app's theme, as an activity context would, so the row layout can
        // inflate.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        ArticleAdapter adapter = new ArticleAdapter(context, items, "last", false, null, null);
        // Any ViewGroup can serve as the parent. The view type comes from the adapter for position
        // 0 so that the matching row layout is inflated.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        // A video post shows its flag. The empty subtitle hides articleSub, and the unset category
        // hides articleCat.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.flag).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.articleSub).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.articleCat).getVisibility());

        // The same holder is bound again after the post changes, so each view must be set on every
        // bind. Views shown by the previous bind, such as the video flag, must be hidden again.
        post.favorite = "1";
        post.type = "photo";
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.flag).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.video).getVisibility());

        // The third bind shows the subtitle and category, and hides the favourite mark and the
        // photo mark of the bind before.
        post.favorite = "0";
        post.read = "1";
        post.type = "post";
        post.subtitle = "S";
        post.category = "Nasional";
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.photo).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.articleSub).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.articleCat).getVisibility());
    }
}
