/*
 * Startup screen that chooses between a full data download and a check for newer posts, then moves
 * on. onCreate reads the latest stored post date; with none it requests the whole bundle,
 * otherwise it fetches newer posts and passes any notice id and URL from the intent to
 * NoticeCallback. openTarget either restarts this activity after the full download or opens
 * MainActivity, adding the notice extras only when the fetch succeeded.
 */
package com.lorlerix.news;

import android.content.Intent;
import android.database.CursorWindow;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.acehonline.app.R;
import app.news.DatabaseHelper;
import app.news.NewsRepository;
import model.Post;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {
    public StartActivity context;
    /**
     * Created and opened only if it is still null; it is used here only to read the latest post
     * date.
     */
    public DatabaseHelper prefs = null;

    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;

        // override default CursorWindow size to 100MB
        try {
            // Reflection sets a private static field on CursorWindow; if that fails, the stack
            // trace is printed and startup continues.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (prefs == null) {
            prefs = new DatabaseHelper(this);
            prefs.open();
        }

        String latestPost = prefs.getLatestPostDate();
        // The helper is closed straight after the read, before any network request starts.
        prefs.openHelper.close();
        NewsRepository repository = new NewsRepository(context);
        long openID = 0;
        String openUrl = null;

        // The notice values are taken only when both extras are present; otherwise they stay 0 and
        // null, and NoticeCallback then picks "last".
        if (getIntent().hasExtra("openID") && getIntent().hasExtra("openUrl")) {
            openID = getIntent().getExtras().getLong("openID");
            openUrl = getIntent().getExtras().getString("openUrl");
        }
        // An empty date leads to the full bundle request with the "all" target; any other date
        // fetches only newer posts.
        if (latestPost.equalsIgnoreCase("")) {
            repository.request("/bundle.app", "all", new NewsRepository.ResultListener() {
                @Override
                public void onResult(boolean success, ArrayList<Post> items) {
                    openTarget("all", success, 0, null);
                }
            });
        } else {
            repository.fetchLatest(latestPost, new NoticeCallback(this, openID, openUrl));
        }
    }

    /**
     * Hides the progress dots first in every case.
     */
    public final void openTarget(String target, boolean success, long openNoticeID, String openNoticeUrl) {
        findViewById(R.id.dots).setVisibility(View.GONE);
        if (target.equalsIgnoreCase("all")) {
            if (success) {
                // After a successful full download this activity restarts with the same intent, so
                // the startup check runs again; after a failure it stays on screen.
                finish();
                startActivity(getIntent());
            }
        } else {
            finish();
            Intent intent = new Intent(context, MainActivity.class);
            // These flags bring an existing MainActivity to the front and clear the activities
            // above it instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (target.equalsIgnoreCase("notice")) {
                if (success) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("noticeID", openNoticeID);
                    bundle.putString("noticeUrl", openNoticeUrl);
                    intent.putExtras(bundle);
                } else {
                    // A failed notice fetch shows this toast, yet MainActivity still opens, only
                    // without the notice extras.
                    Toast.makeText(getApplicationContext(), "Gangguan koneksi, gagal mengambil konten.", Toast.LENGTH_LONG).show();
                }
            }
            startActivity(intent);
        }
    }
}
