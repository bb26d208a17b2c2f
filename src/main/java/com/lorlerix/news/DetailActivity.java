/*
 * Shows one stored news post or static page, built from rows in the local SQLite tables read
 * through DatabaseHelper, in a screen that mixes native views and several WebViews. onCreate picks
 * the row by the "id" or "page" extra and fills the title, subtitle, author, date, image or video
 * and category. It wraps the body HTML in a page for articleWebView, bumps the read counters,
 * loads the ad views, the optional comment box and up to five related posts, then sends read
 * counts to NewsRepository, whose failure result closes the screen. The fields page, postId,
 * favorite and articleUrl, set in onCreate, drive the options menu, favorite toggling and
 * loadComments. PopupWebChromeClient and PageWebViewClient together host the comment box's popup
 * windows inside commentFrame, and the lifecycle overrides pause, resume and destroy the WebViews
 * and close the database.
 */
package com.lorlerix.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.news.DatabaseHelper;
import app.news.NewsRepository;
import app.news.adapter.AdUrlHelper;
import app.news.adapter.ArticleAdapter;
import app.news.adapter.PopupDialog;

import co.acehonline.app.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.NoticePost;
import model.Post;

import org.json.JSONException;
import org.json.JSONObject;

import transform.ImageTransform;

public class DetailActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * articleWebView and videoWebView are looked up on every create, advWebView1 and advWebView2
     * only for regular non-video posts, and commentWebView only when comments are on; popupWebView
     * is replaced on each popup window, so the lifecycle methods null-check them.
     */
    public WebView commentWebView, popupWebView, articleWebView, videoWebView, advWebView1, advWebView2, advWebView3;
    public FrameLayout commentFrame;
    public ProgressBar commentProgress;
    /**
     * Public address of the post, hostUrl + "/news/" + alias + "/index.html"; shared by the share
     * button and used as the comment box's data-href.
     */
    public String articleUrl;
    public String hostUrl;
    /**
     * Set only from the "id" extra, so it keeps its default 0 when a page is opened; used in the
     * read, favorite and related-post SQL.
     */
    public long postId;
    /**
     * Holds "0" for not favorite and anything else for favorite; taken from the "fav" extra or the
     * stored column, and read by the options menu code.
     */
    public String favorite;
    /**
     * Empty means a regular post; a non-empty value (a page type) hides author, source credit,
     * category, share, the first two ads, related posts and the menu.
     */
    public String page  = "";

    /**
     * Opened in onCreate and released through openHelper in onDestroy.
     */
    public DatabaseHelper database = null;
    /**
     * Static, so each new instance overwrites it with the application's tracker.
     */
    public static tracking.AnalyticsTracker tracker;

    @Override @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Either extra is enough; when both are present the "page" branch below wins because it is
        // checked first.
        if (!getIntent().hasExtra("id") && !getIntent().hasExtra("page")) {
            Toast.makeText(this, "Gagal, permintaan tidak sesuai!", Toast.LENGTH_LONG).show();
            finish();
        }

        // The field starts null for every instance, so each screen opens its own helper here.
        if (database == null) {
            database = new DatabaseHelper(this);
            database.open();
        }

        NoticePost post;

        if (getIntent().hasExtra("page")) {
            page = getIntent().getExtras().getString("page");
            post = new NoticePost();
            // Static page looked up by its type
            Cursor cursor = database.db.query("n_posts", database.detailColumns, "type=?", new String[]{page}, null, null, null, "1");
            // moveToFirst followed by isAfterLast tells whether the query returned a row; with
            // none, the blank fallback below gets id 0, which the check after these branches
            // treats as missing content.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                post = DatabaseHelper.cursorToNoticePost(cursor);
            } else {
                // Blank strings instead of nulls keep the later isEmpty and equalsIgnoreCase calls
                // working, and authorId "0" keeps Integer.parseInt from failing.
                post.id = 0L;
                post.idPost = 0L;
                post.datetime = "";
                post.title = "";
                post.subtitle = "";
                post.alias = "";
                post.image = "";
                post.caption = "";
                post.content = "";
                post.type = "";
                post.comment = "";
                post.favorite = "";
                post.isRead = "";
                post.authorId = "0";
            }
            cursor.close();
        } else {
            postId = getIntent().getExtras().getLong("id");
            favorite = getIntent().getExtras().getString("fav");
            post = new NoticePost();
            // postId is a long, so it is put into the selection as a plain number and only one row
            // is read.
            Cursor cursor = database.db.query("n_posts", database.detailColumns, "id=" + postId, null, null, null, null, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                post = DatabaseHelper.cursorToNoticePost(cursor);
            } else {
                post.id = 0L;
                post.idPost = 0L;
                post.datetime = "";
                post.title = "";
                post.subtitle = "";
                post.alias = "";
                post.image = "";
                post.caption = "";
                post.content = "";
                post.type = "";
                post.comment = "";
                post.favorite = "";
                post.isRead = "";
                post.authorId = "0";
            }
            cursor.close();
            // Without the "fav" extra the stored value counts.
            if (favorite == null) {
                favorite = post.favorite;
            }
        }

        // Both lookups give id 0 when no row matched, so this covers a missing post and a missing
        // page alike.
        if (post.id == 0) {
            Toast.makeText(this, "Maaf, konten sudah tidak tersedia.", Toast.LENGTH_LONG).show();
            finish();
        }

        NewsApp application = (NewsApp) getApplication();
        tracker = application.getTracker();
        // The "&cd" parameter is set on the tracker before the hit is built, so the hit carries
        // this post's title.
        tracker.setParameter("&cd", "Android Detail: " + post.title);
        tracker.sendHit(new tracking.HitBuilder().build());

        videoWebView = findViewById(R.id.articleVideo);
        ImageView imageView = findViewById(R.id.articleImage);
        TextView imageCaption = findViewById(R.id.imageCaption);
        TextView subView = findViewById(R.id.articleSub);
        TextView titleView = findViewById(R.id.articleTitle);
        ImageView authorPhotoView = findViewById(R.id.articleAuthorPhoto);
        TextView authorNameView = findViewById(R.id.articleAuthorName);
        TextView dateView = findViewById(R.id.articleDate);
        TextView detailView = findViewById(R.id.articleDetail);
        articleWebView = findViewById(R.id.articleWebView);
        TextView catView = findViewById(R.id.articleCat);

        // The stored HTML body; extra gallery figures are prepended and the source line appended
        // before it is wrapped into the article page.
        String detail = post.content;

        detailView.setVisibility(View.GONE);

        Resources resources = getResources();
        hostUrl = resources.getString(R.string.host_url);

        // Stays empty unless the caption fails to parse as JSON; then it holds one caption per
        // image, used for the extra figures below.
        String[] captions = new String[0];
        String jsonCaption = post.caption;
        String imgCaption = "";

        imageCaption.setText("");

        // A JSON caption such as {"text":"A","credit":"B"} yields "A | B", and an empty credit
        // yields just "A". Any failure, a missing key included, falls to the catch, which splits
        // the raw string on "#,#", so "X#,#Y" captions the header image with "X" and keeps "Y" for
        // the second image.
        if (jsonCaption != null && !jsonCaption.isEmpty() && !jsonCaption.equalsIgnoreCase("null")) {
            try {
                JSONObject jResponse = new JSONObject(jsonCaption);
                imgCaption = jResponse.getString("text");
                if (!jResponse.getString("credit").equalsIgnoreCase("")) {
                    imgCaption += " | " + jResponse.getString("credit");
                }
            } catch (Throwable t) {
                captions = jsonCaption.split("#,#");
                if (captions.length > 0) {
                    imgCaption = captions[0].trim();
                }
            }
            // An empty result leaves the caption view visible with empty text; only a null, empty
            // or "null" caption hides it.
            if (!imgCaption.equalsIgnoreCase("")) {
                imageCaption.setText(imgCaption);
            }
        } else {
            imageCaption.setVisibility(View.GONE);
        }

        String[] images = new String[0];

        String type = post.type;
        // For video posts the image column holds the video id, which is placed in the embed
        // address and played in videoWebView instead of the header image.
        if (type.equalsIgnoreCase("video")) {
            imageView.setVisibility(View.GONE);

            String videoId = post.image;
            String videoBody = "<!DOCTYPE html>";
            videoBody += "<html>";
            videoBody += "<head>";
            videoBody += "<link rel='stylesheet' type='text/css' href='css/bootstrap.min.css' />";
            videoBody += "<link rel='stylesheet' type='text/css' href='https://fonts.googleapis.com/css2?family=Open+Sans:ital,wght@0,400;0,700;1,400;1,700&display=swap' />";
            videoBody += "<link rel='stylesheet' type='text/css' href='css/theme.css' />";
            videoBody += "<link rel='stylesheet' type='text/css' href='css/style.css' />";
            videoBody += "</head>";
            videoBody += "<body>";
            videoBody += "<figure>";
            videoBody += "<div class='object-wrapper'>";
            videoBody += "<iframe width='560' height='315' src='https://www.youtube.com/embed/"+videoId+"?autoplay=1&cc_load_policy=1&enablejsapi=1&modestbranding=1&controls=0' frameborder='0' allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture' allowfullscreen></iframe>";
            videoBody += "</div>";
            videoBody += "</figure>";
            videoBody += "</body>";
            videoBody += "</html>";

            videoWebView.getSettings().setJavaScriptEnabled(true);
            videoWebView.getSettings().setBuiltInZoomControls(false);
            videoWebView.getSettings().setUseWideViewPort(false);
            videoWebView.setBackgroundColor(Color.TRANSPARENT);

            // The asset base URL lets the relative css/... links resolve against the app's assets,
            // while the font stylesheet and the player frame load from the network.
            videoWebView.loadDataWithBaseURL("file:///android_asset/", videoBody, "text/html", "UTF-8", null);
        } else {
            videoWebView.setVisibility(View.GONE);

            String imageName = post.image;
            // The image column can list several comma-separated file names; the first becomes the
            // header image and the rest become figures in the article body.
            if (!imageName.isEmpty() && !imageName.equalsIgnoreCase("null")) {
                images = imageName.split(",");
                if (images.length > 0) {
                    imageName = images[0].trim();
                }
                String path = resources.getString(R.string.path_files);
                // The full address is hostUrl, then the path_files resource, then "/" and the
                // trimmed first file name.
                String photo = hostUrl+path+"/"+imageName;

                // Image request scaled to center inside, with placeholder and error image
                Picasso.get().load(photo).fit().centerInside().placeholder(R.mipmap.feature).error(R.mipmap.feature).into(imageView);

                // The popup is prepared once here and only shown when the header image is tapped;
                // an error while inflating only prints the stack trace, and the click listener is
                // attached regardless.
                final PopupDialog popupDialog = new PopupDialog(this);
                popupDialog.setFullScreen(false);
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) popupDialog.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflates img_popup with the dialog's popup view as root and keeps the result
                    // as the dialog's view for later show calls.
                    View viewPopup = popupDialog.view = layoutInflater.inflate(R.layout.img_popup, (ViewGroup) popupDialog.findViewById(R.id.popup));

                    viewPopup.setBackgroundColor(popupDialog.getBackgroundColor());
                    popupDialog.imageView = viewPopup.findViewById(R.id.imageView);

                    Picasso.get().load(photo).into(popupDialog.imageView);

                    TextView textCaption = viewPopup.findViewById(R.id.txtCaption);
                    if (!imgCaption.isEmpty()) {
                        textCaption.setText(AdUrlHelper.formatText(imgCaption));
                        textCaption.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                imageView.setOnClickListener(new ImageClickListener(popupDialog));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // Runs only for multi-image posts and skips index 0, the header image. Caption i is paired
        // with image i when captions has that many entries; for images "a,b,c" with captions
        // "x#,#y", b gets caption "y" and c gets none.
        if (images.length > 1) {
            String detailImg = "";
            String pathFiles = getResources().getString(R.string.path_files);

            for (int i=0; i<images.length; i++) {
                if (i != 0) {
                    String figCaption = "";
                    if (captions.length > i) {
                        if (captions[i] != null) { figCaption = "<figcaption>"+captions[i].trim()+"</figcaption>"; }
                    }
                    String image = hostUrl+pathFiles+"/"+images[i].trim();
                    detailImg += "<figure class='image'><img src='"+image+"' alt='' />"+figCaption+"</figure>";
                }
            }

            if (!detailImg.isEmpty()) {
                detail = detailImg + detail;
            }
        }

        // The source credit is added only for regular posts; a JSON value uses its "text" key, and
        // any parse failure keeps the raw string.
        if (page.isEmpty()) {
            String credit = post.source;
            if (credit != null && !credit.isEmpty() && !credit.equalsIgnoreCase("null")) {
                String sourceCredit = credit;
                try {
                    JSONObject jResponse = new JSONObject(credit);
                    sourceCredit = jResponse.getString("text");
                } catch (Throwable ignored) {
                }

                if (!sourceCredit.equalsIgnoreCase("")) {
                    detail += "<br /><br /><small>Sumber: "+sourceCredit+"</small>";
                }
            }
        }

        // Wraps the body in a full page with asset stylesheets and the social embed scripts, so
        // embedded posts inside the content can render.
        String articleBody = "<!DOCTYPE html>";
        articleBody += "<html>";
        articleBody += "<head><title>Detail</title>";
        articleBody += "<link rel='stylesheet' type='text/css' href='css/bootstrap.min.css' />";
        articleBody += "<link rel='stylesheet' type='text/css' href='https://fonts.googleapis.com/css2?family=Open+Sans:ital,wght@0,400;0,700;1,400;1,700&display=swap' />";
        articleBody += "<link rel='stylesheet' type='text/css' href='css/theme.css' />";
        articleBody += "<link rel='stylesheet' type='text/css' href='css/style.css' />";
        articleBody += "</head>";
        articleBody += "<body>";
        articleBody += "<article>";
        articleBody += "<div class='detail'>"+detail+"</div>";
        articleBody += "</article>";
        articleBody += "<script async='async' defer='defer' crossorigin='anonymous' src='https://connect.facebook.net/id_ID/sdk.js#xfbml=1&version=v11.0' nonce='inLiNIH4'></script>";
        articleBody += "<script type='text/javascript' src='https://www.instagram.com/embed.js' async='async' defer='defer'></script>";
        articleBody += "<script async='async' defer='defer' src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>";
        articleBody += "<script async='async' src='https://www.tiktok.com/embed.js'></script>";
        articleBody += "<style>.tiktok-embed[id]{padding:0px;border:none;}</style>";
        articleBody += "</body>";
        articleBody += "</html>";

        articleWebView.getSettings().setJavaScriptEnabled(true);
        articleWebView.getSettings().setBuiltInZoomControls(false);
        articleWebView.getSettings().setUseWideViewPort(false);
        articleWebView.setBackgroundColor(Color.TRANSPARENT);
        articleWebView.loadDataWithBaseURL("file:///android_asset/", articleBody, "text/html", "UTF-8", null);
        articleWebView.setMinimumHeight(300);

        // Every link tapped in the article is handled here and returns true, so the article view
        // itself never navigates away from the built page.
        articleWebView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both http and https forms of the host count as the site's own links.
                String hostUrl1 = hostUrl.replace("https://", "http://");
                if (url != null && (url.startsWith(hostUrl1) || url.startsWith(hostUrl))) {
                    // Links to own articles open in the app when the article is stored locally
                    String alias = url.replace(hostUrl+"/news/", "");
                    // Strips the host prefix in either scheme and the trailing "/index.html", so
                    // hostUrl + "/news/some-slug/index.html" becomes "some-slug", matched against
                    // alias_url.
                    alias = alias.replace(hostUrl1+"/news/", "");
                    alias = alias.replace("/index.html", "");

                    NoticePost post = new NoticePost();
                    Cursor cursor = database.db.query("n_posts", database.detailColumns, "alias_url=?", new String[]{alias}, null, null, null, "1");
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        post = DatabaseHelper.cursorToNoticePost(cursor);
                    } else {
                        post.id = 0L;
                        post.idPost = 0L;
                        post.datetime = "";
                        post.title = "";
                        post.subtitle = "";
                        post.alias = "";
                        post.image = "";
                        post.caption = "";
                        post.content = "";
                        post.type = "";
                        post.comment = "";
                        post.favorite = "";
                        post.isRead = "";
                        post.authorId = "0";
                    }
                    cursor.close();

                    // A locally stored article opens in a new DetailActivity with its id and
                    // favorite flag; otherwise the address goes to whatever app handles
                    // ACTION_VIEW.
                    if (post.id > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", post.id);
                        bundle.putString("fav", post.favorite);

                        Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                return true;
            }

            // On a load error the article view is switched to a blank page.
            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("about:blank");
            }
        });

        String title = post.title;
        // AdUrlHelper.formatText turns the stored title into the displayed text; the subtitle and
        // popup caption use the same call.
        titleView.setText(AdUrlHelper.formatText(title));

        String sub = post.subtitle;
        if (!sub.isEmpty() && !sub.equalsIgnoreCase("null")) {
            subView.setText(AdUrlHelper.formatText(sub));
        } else {
            subView.setVisibility(View.GONE);
        }

        // Author data is read only for regular posts; for pages both entries stay empty, so
        // neither the name nor the photo view is made visible.
        String[] authorInfo = {"", ""};
        if (page.isEmpty()) {
            // authorId is parsed as an int for the numeric selection on n_auths.
            int id_aut = Integer.parseInt(post.authorId);
            authorInfo = new String[]{"", ""};
            Cursor cursor = database.db.query("n_auths", new String[]{"name", "photo"}, "id=" + id_aut, null, null, null, null, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                authorInfo[0] = cursor.getString(0);
                authorInfo[1] = cursor.getString(1);
            }
            cursor.close();
        }

        if (!authorInfo[0].isEmpty()) {
            authorNameView.setVisibility(View.VISIBLE);
            // The trailing ", " separates the name from the date shown next to it.
            authorNameView.setText(authorInfo[0]+", ");
        }

        if (!authorInfo[1].isEmpty()) {
            authorPhotoView.setVisibility(View.VISIBLE);

            String path = getResources().getString(R.string.path_photo);
            String photo = hostUrl+path+"/"+authorInfo[1];

            // Image request cropped to the center, with the image transformation and placeholder
            Picasso.get().load(photo).fit().centerCrop().transform(new ImageTransform()).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(authorPhotoView);
        }

        // Pages show no date; posts show the stored datetime text as is.
        if (getIntent().hasExtra("page")) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(post.datetime);
        }

        // read grows on every open and also feeds the hit list sent below; is_read changes only
        // when it is still "0".
        database.db.execSQL("UPDATE n_posts SET read = read + 1 WHERE id = " + postId);
        if (post.isRead.equalsIgnoreCase("0")) {
            database.db.execSQL("UPDATE n_posts SET is_read = '1' WHERE id = " + postId);
        }

        // Built after the post is loaded because the share text and loadComments both need it.
        articleUrl = hostUrl+"/news/"+post.alias+"/index.html";

        FloatingActionButton shareButton = findViewById(R.id.articleShare);
        if (page.isEmpty()) {

            // The category name is upper-cased for display; an empty or "null" name hides the
            // label.
            String cat = database.getCategoryOfPost(postId).name;
            if (!cat.isEmpty() && !cat.equalsIgnoreCase("null")) {
                catView.setText(cat.toUpperCase());
            } else {
                catView.setVisibility(View.GONE);
            }

            String shareText = title + " " + articleUrl;
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name_alt));
                    i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(i, "Share Link"));
                }
            });
        } else {
            catView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // The ad views identify themselves with this prefix followed by the system http.agent
        // property.
        String userAgent = "GpIT/1.1 Apps "+System.getProperty("http.agent");

        // The first two ad slots appear only on regular non-video posts, while the third below
        // loads for every post and page.
        if (page.isEmpty() && !type.equalsIgnoreCase("video")) {
            String advUrl1 = AdUrlHelper.buildUrl(this, getResources().getString(R.string.adv_detail1));
            advWebView1 = findViewById(R.id.advSpace1);
            advWebView1.setVisibility(View.VISIBLE);
            advWebView1.getSettings().setUserAgentString(userAgent);
            advWebView1.getSettings().setJavaScriptEnabled(true);
            advWebView1.getSettings().setBuiltInZoomControls(false);
            advWebView1.getSettings().setUseWideViewPort(false);
            advWebView1.setBackgroundColor(Color.TRANSPARENT);
            // Each ad client returns false for navigation, so tapped ad links load inside that
            // ad's own WebView.
            advWebView1.setWebViewClient(new FirstAdvClient());
            advWebView1.loadUrl(advUrl1);

            String advUrl2 = AdUrlHelper.buildUrl(this, getResources().getString(R.string.adv_detail2));
            advWebView2 = findViewById(R.id.advSpace2);
            advWebView2.setVisibility(View.VISIBLE);
            advWebView2.getSettings().setUserAgentString(userAgent);
            advWebView2.getSettings().setJavaScriptEnabled(true);
            advWebView2.getSettings().setBuiltInZoomControls(false);
            advWebView2.getSettings().setUseWideViewPort(false);
            advWebView2.setBackgroundColor(Color.TRANSPARENT);
            advWebView2.setWebViewClient(new SecondAdvClient());
            advWebView2.loadUrl(advUrl2);
        }

        String advUrl3 = AdUrlHelper.buildUrl(this, getResources().getString(R.string.adv_detail3));
        advWebView3 = findViewById(R.id.advSpace3);
        advWebView3.setVisibility(View.VISIBLE);
        advWebView3.getSettings().setUserAgentString(userAgent);
        advWebView3.getSettings().setJavaScriptEnabled(true);
        advWebView3.getSettings().setBuiltInZoomControls(false);
        advWebView3.getSettings().setUseWideViewPort(false);
        advWebView3.setBackgroundColor(Color.TRANSPARENT);
        advWebView3.setWebViewClient(new ThirdAdvClient());
        advWebView3.loadUrl(advUrl3);

        // A comment value of "1" turns the box on; commentFrame, commentWebView and
        // commentProgress must be assigned before loadComments and setCommentLoading, which use
        // them.
        if (post.comment.equals("1")) {
            commentFrame = findViewById(R.id.commentFrame);
            commentWebView = findViewById(R.id.commentWebView);
            commentProgress = findViewById(R.id.commentLoad);

            commentProgress.setVisibility(View.VISIBLE);
            setCommentLoading(true);

            loadComments();
        } else {
            ((LinearLayoutCompat) findViewById(R.id.comment)).setVisibility(View.GONE);
        }

        LinearLayoutCompat layoutMore = findViewById(R.id.more);

        ArrayList<Post> itemsMore = new ArrayList<>();
        RecyclerView rvMore = null;

        if (page.isEmpty()) {
            itemsMore = new ArrayList<>();
            // Related posts: titles sharing any word with this title
            String[] words = title.replace(",", "").replace("'", " ").replaceFirst("^\\P{L}+", "").split("\\P{L}+");
            String where;
            // words[0] is empty when the title has no letters; then the query only excludes the
            // current post.
            if (words.length > 0 && !words[0].isEmpty()) {
                ArrayList<String> conditions = new ArrayList<>();
                for (int i = 0; i < words.length; i++) {
                    conditions.add("title LIKE '%" + words[i] + "%'");
                }
                where = " WHERE id != '" + postId + "' AND (" + TextUtils.join(" OR ", conditions) + ")";
            } else {
                where = " WHERE id != '" + postId + "'";
            }
            // Related posts are the five newest rows by datetime among those matching the
            // conditions.
            String query = "SELECT " + TextUtils.join(", ", database.listColumns) + " FROM n_posts" + where
                    + " ORDER BY DATETIME(datetime) DESC LIMIT 5";
            Cursor cursor = database.db.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                itemsMore.add(DatabaseHelper.cursorToPost(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            rvMore = findViewById(R.id.rvMore);
        }

        // The "more" section hides for pages, where rvMore stays null, and whenever no related
        // post was found.
        if (itemsMore.size() > 0 && rvMore != null) {
            ArticleAdapter adapterMore = new ArticleAdapter(this, itemsMore, "more", false, rvMore, null);
            rvMore.setAdapter(adapterMore);
            rvMore.setNestedScrollingEnabled(false);
            rvMore.setHasFixedSize(true);
        } else {
            layoutMore.setVisibility(View.GONE);
        }

        JSONObject hits;
        NewsRepository newsRepository;

        // Read counts of the 30 most read posts
        hits = new JSONObject();
        // Collects up to 30 rows with read above zero, highest first, into a JSON object mapping
        // id_post to its read count, both as strings.
        Cursor cursor = database.db.query("n_posts", new String[]{"id_post", "read"}, "read > 0", null, null, null,
                "read DESC", "30");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                hits.put("" + cursor.getLong(0), "" + cursor.getLong(1));
            } catch (JSONException ignored) {
            }
            cursor.moveToNext();
        }
        cursor.close();
        try {
            // Only posts with a positive server id are reported; if the callback's status is
            // false, the screen shows a toast and finishes.
            if (post.idPost > 0) {
                JSONObject jPostSend = new JSONObject();
                jPostSend.put("action", "reload");
                jPostSend.put("hits", hits.toString());
                jPostSend.put("post", post.idPost);

                newsRepository = new NewsRepository(this);
                newsRepository.send(jPostSend, "reload", new NewsRepository.ResultListener() {
                    @Override public void onResult(boolean status, ArrayList<Post> posts) {
                        if (!status) {
                            Toast.makeText(DetailActivity.this.getApplicationContext(), "Maaf, konten ini sudah tidak tersedia.", Toast.LENGTH_LONG).show();
                            DetailActivity.this.finish();
                        }
                    }
                });
            }
        } catch (JSONException e) {
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Pages get no menu items, though returning true still lets the menu show.
        if (!page.isEmpty()) {
            return true;
        }

        getMenuInflater().inflate(R.menu.action_detail, menu);

        final MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        if (favoriteItem != null) {
            // Only "0" counts as not favorite; any other stored value shows the active icon.
            if (favorite.equalsIgnoreCase("0")) {
                favoriteItem.setIcon(R.drawable.ic_favorite_border);
            } else {
                favoriteItem.setIcon(R.drawable.ic_favorite_active);
            }
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's close icon acts as back.
                super.onBackPressed();
                return true;
            case R.id.action_favorite:
                // The toggle updates both the stored column and the field, so a rebuilt menu shows
                // the same state as the icon changed here.
                if (favorite.equalsIgnoreCase("0")) {
                    database.db.execSQL("UPDATE n_posts SET favorite = '1' WHERE id = " + postId);
                    item.setIcon(R.drawable.ic_favorite_active);
                    favorite = "1";
                } else {
                    database.db.execSQL("UPDATE n_posts SET favorite = '0' WHERE id = " + postId);
                    item.setIcon(R.drawable.ic_favorite_border);
                    favorite = "0";
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onDestroy() {
        // Destroys every WebView that was created; cookies are cleared only when the comment view
        // exists, just before it is destroyed.
        if (videoWebView != null) { videoWebView.destroy(); };
        if (articleWebView != null) { articleWebView.destroy(); };
        if (advWebView1 != null) { advWebView1.destroy(); };
        if (advWebView2 != null) { advWebView2.destroy(); };
        if (advWebView3 != null) { advWebView3.destroy(); };

        if (commentWebView != null) {
            CookieManager.getInstance().removeAllCookie();
            commentWebView.destroy();
        }
        if (popupWebView != null) { popupWebView.destroy(); };
        // Closes the helper opened in onCreate, before the superclass call.
        database.openHelper.close();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (videoWebView != null) { videoWebView.onResume(); };
        if (articleWebView != null) { articleWebView.onResume(); };
        if (advWebView1 != null) { advWebView1.onResume(); };
        if (advWebView2 != null) { advWebView2.onResume(); };
        if (advWebView3 != null) { advWebView3.onResume(); };
    }

    @Override
    public void onPause()
    {
        if (videoWebView != null) { videoWebView.onPause(); };
        if (articleWebView != null) { articleWebView.onPause(); };
        if (advWebView1 != null) { advWebView1.onPause(); };
        if (advWebView2 != null) { advWebView2.onPause(); };
        if (advWebView3 != null) { advWebView3.onPause(); };

        super.onPause();
    }

    /**
     * Hosts new windows requested by pages in the comment box. Each request creates a full-size
     * WebView inside commentFrame, stores it in popupWebView, and passes it back through the
     * WebViewTransport in resultMsg; sendToTarget completes that handoff. The same client is set
     * on the new view so nested windows work, and onCloseWindow removes and destroys the window
     * view.
     */
    public final class PopupWebChromeClient extends WebChromeClient {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            popupWebView = new WebView(getApplicationContext());

            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new PageWebViewClient());
            popupWebView.setWebChromeClient(this);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setDomStorageEnabled(true);
            popupWebView.getSettings().setSupportZoom(false);
            popupWebView.getSettings().setBuiltInZoomControls(false);
            popupWebView.getSettings().setSupportMultipleWindows(true);
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // commentFrame is assigned only when comments are on, which is also the only case
            // where this client is installed by loadComments.
            commentFrame.addView(popupWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            commentFrame.removeView(view);
            view.destroy();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            // Returning true marks console messages as handled.
            return true;
        }
    }

    /**
     * Shared by the comment view and popup windows: any finished load hides the spinner, a popup
     * that reaches close_popup.php with "reload" is removed and the comment box is rebuilt, and
     * only m.facebook.com navigation stays inside the view.
     */
    public final class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setCommentLoading(false);

            if (url.contains("/plugins/close_popup.php?reload")) {
                // The 500 ms delay lets the closing page finish before popupWebView is removed and
                // loadComments reloads the box.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentFrame.removeView(popupWebView);
                        DetailActivity.this.loadComments();
                    }
                }, 500);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Returning false lets m.facebook.com load in the view; every other host returns true,
            // so the navigation is dropped.
            if (uri.getHost().equals("m.facebook.com")) {
                return false;
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL error only hides the spinner here.
            setCommentLoading(false);
        }
    }

    /**
     * Shows or hides commentProgress, which must already be assigned in onCreate.
     */
    public final void setCommentLoading(boolean isLoading) {
        if (isLoading) {
            commentProgress.setVisibility(View.VISIBLE);
        } else {
            commentProgress.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadComments(){
        commentWebView.setWebViewClient(new PageWebViewClient());
        commentWebView.setWebChromeClient(new PopupWebChromeClient());

        commentWebView.getSettings().setJavaScriptEnabled(true);
        commentWebView.getSettings().setUseWideViewPort(false);
        commentWebView.getSettings().setDomStorageEnabled(true);
        commentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        commentWebView.getSettings().setSupportMultipleWindows(true);
        commentWebView.getSettings().setSupportZoom(false);
        commentWebView.getSettings().setBuiltInZoomControls(false);
        commentWebView.setBackgroundColor(Color.TRANSPARENT);

        CookieManager.getInstance().setAcceptCookie(true);
        // Mixed content mode and the per-view third-party cookie call are applied only from API
        // 21.
        if(Build.VERSION.SDK_INT >= 21) {
            commentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentWebView, true);
        }

        String articleUrlHttps = articleUrl.replace("http://", "https://");

        String htmlCommentBox = "" +
                "<!DOCTYPE html> <html lang=\"en\"> <head></head> <body> <div id=\"fb-root\"></div> <script async defer crossorigin=\"anonymous\" src=\"https://connect.facebook.net/id_ID/sdk.js#xfbml=1&version=v8.0\"></script> <div class=\"fb-comments\" data-href=\"{{URL}}\" data-numposts=\"5\" data-order-by=\"reverse_time\" data-lazy=\"true\" data-width=\"100%\"></div> </body> </html>";
        // The {{URL}} placeholder becomes the article address, which the plugin uses as the key
        // for this post's comments.
        htmlCommentBox = htmlCommentBox.replace("{{URL}}", articleUrlHttps);

        commentWebView.loadDataWithBaseURL(hostUrl, htmlCommentBox, "text/html", "UTF-8", null);
        commentWebView.setMinimumHeight(200);
    }

    /**
     * Holds the prepared PopupDialog and shows it on each tap of the header image.
     */
    static class ImageClickListener implements View.OnClickListener {
        public final PopupDialog p;

        ImageClickListener(PopupDialog popupDialog) {
            this.p = popupDialog;
        }

        public void onClick(View view) {
            this.p.show();
        }
    }

    /**
     * FirstAdvClient, SecondAdvClient and ThirdAdvClient have the same body: resource loads are
     * ignored and navigation returns false, so links stay within the ad view.
     */
    static class FirstAdvClient extends WebViewClient {
        @Override public void onLoadResource(WebView webView, String str) {
        }

        @Override public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return false;
        }
    }

    static class SecondAdvClient extends WebViewClient {
        @Override public void onLoadResource(WebView webView, String str) {
        }

        @Override public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return false;
        }
    }

    static class ThirdAdvClient extends WebViewClient {
        @Override public void onLoadResource(WebView webView, String str) {
        }

        @Override public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return false;
        }
    }
}
