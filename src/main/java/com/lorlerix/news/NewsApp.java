package com.lorlerix.news;

import android.app.Application;

import co.acehonline.app.R;

import com.onesignal.OneSignal;

import l3.GoogleAnalytics;
import l3.Tracker;

public class NewsApp extends Application {
    public static GoogleAnalytics trackerFactory;
    public static Tracker tracker;

    /**
     * Synchronized so concurrent callers create one tracker; it relies on onCreate having set
     * trackerFactory first.
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
            String uaId = getResources().getString(R.string.ga_trackingId);
            tracker = trackerFactory.b(uaId);
        }
        return tracker;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Initialisation happens before the app id is set, and the tracker factory is built last
        // in this same method.
        OneSignal.z(this);
        OneSignal.R(getResources().getString(R.string.onesignal_appid));
        OneSignal.T(new OneSignal.s_2() {});
        trackerFactory = GoogleAnalytics.a(this);
    }
}
