/*
 * Shows search results for a query delivered by a search intent, both when the activity is created
 * and for later intents. handleIntent checks the action and the query length, sends a search
 * request through NewsRepository and fills or empties one ArticleAdapter from the result. The
 * adapter is created on the first non-empty result and reused after that, and the empty view shows
 * a status or no-results text.
 */
package com.lorlerix.news;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.news.adapter.ArticleAdapter;
import androidx.appcompat.app.AppCompatActivity;
import co.acehonline.app.R;
import app.news.NewsRepository;
import model.Post;
import tracking.AnalyticsTracker;
import tracking.HitBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    public SearchActivity context;
    /**
     * Static, and reassigned from the application's tracker in each onCreate; handleIntent depends
     * on it being set.
     */
    public static AnalyticsTracker analytics;
    public TextView emptyView;
    public RecyclerView resultList;

    /**
     * Stays null until the first search that returns posts.
     */
    public ArticleAdapter adapter = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.VISIBLE);

        resultList = findViewById(R.id.rvItem);
        // The list starts without an adapter, so only the empty view is visible before results
        // arrive.
        resultList.setAdapter(null);

        analytics = ((NewsApp) getApplication()).getTracker();

        // Must come after the views and the tracker are set up, because handleIntent uses all of
        // them.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new search intent sent to this instance runs through the same handler, so results
        // replace the earlier ones.
        handleIntent(intent);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the toolbar on every call, then only handles ACTION_SEARCH intents with a query of
     * at least three characters; for example "ab" only shows a toast.
     */
    public final void handleIntent(Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Penelusuran");
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query.length() > 2) {
                String title = "Cari: " + query;
                toolbar.setTitle(title);
                // The screen parameter is set on the shared tracker before the hit is built and
                // sent.
                analytics.setParameter("&cd", "Android " + title);
                analytics.sendHit(new HitBuilder().build());
                emptyView.setText("Mohon tunggu...");
                emptyView.setVisibility(View.VISIBLE);

                try {
                    // The request body holds the action name and the raw keyword.
                    JSONObject jsonSearch = new JSONObject();
                    jsonSearch.put("action", "search");
                    jsonSearch.put("keyword", query);

                    NewsRepository repository = new NewsRepository(context);
                    repository.send(jsonSearch, "search", new NewsRepository.ResultListener() {
                        @Override
                        public void onResult(boolean success, ArrayList<Post> items) {
                            // Set before the branches, so whenever the empty view is visible after
                            // a reply it shows the no-results text instead of the waiting text.
                            emptyView.setText(getResources().getString(R.string.no_search));
                            if (success) {
                                if (items.size() > 0) {
                                    // Either builds the adapter once or swaps in the new items.
                                    if (adapter == null) {
                                        adapter = new ArticleAdapter(context, items, "page", false, resultList, null);
                                        resultList.setAdapter(adapter);
                                        resultList.setHasFixedSize(true);
                                    } else {
                                        adapter.replaceItems(items);
                                    }
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    if (adapter != null) {
                                        // remove the previous results one by one
                                        while (adapter.getItemCount() > 0) {
                                            Post res = adapter.items.get(0);
                                            int position = adapter.items.indexOf(res);
                                            if (position > -1) {
                                                adapter.items.remove(position);
                                                adapter.notifyItemRemoved(position);
                                            }
                                        }
                                    }
                                    emptyView.setVisibility(View.VISIBLE);
                                    Toast.makeText(context, "Tidak ditemukan. Silahkan dicoba dengan kata kunci lain!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // On failure the list is left as it was and only a toast is shown.
                                Toast.makeText(context, "Gangguan koneksi, silahkan dicoba kembali!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (JSONException ignore) {
                }
            } else {
                Toast.makeText(context, "Maaf, kata kunci minimal 3 karakter. Silahkan dicoba kembali!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Maaf, aksi penelusuran tidak dikenal. Mohon tutup dan buka ulang aplikasi ini!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
