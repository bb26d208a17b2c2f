package com.lorlerix.news;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import co.acehonline.app.R;

/**
 * Titles the main screen's tabs: the home tab first, then one tab per menu category.
 */
public final class TabConfigStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final MainActivity activity;

    public TabConfigStrategy(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(activity.getString(R.string.tab_main));
        } else {
            tab.setText(MainActivity.categories.get(position - 1).name);
        }
    }
}
