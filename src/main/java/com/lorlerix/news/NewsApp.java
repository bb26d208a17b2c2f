/*
 * Sets up OneSignal push with the app id from resources and sends opened notifications to
 * StartActivity with the post's id and url. It also creates the tracker factory, which getTracker
 * later uses to build one shared tracker on first request.
 */
package com.lorlerix.news;

import android.app.Application;
import android.content.Intent;

import co.acehonline.app.R;

import com.onesignal.OneSignal;

import org.json.JSONObject;

import tracking.AnalyticsTracker;
import tracking.GoogleAnalytics;

public class NewsApp extends Application {
    public static GoogleAnalytics trackerFactory;
    public static AnalyticsTracker tracker;

    /**
     * The first call builds the tracker from the tracking id resource, and later calls return that
     * same static instance. Synchronization keeps concurrent first calls from building two.
     */
    public final synchronized AnalyticsTracker getTracker() {
        if (tracker == null) {
            String uaId = getResources().getString(R.string.ga_trackingId);
            tracker = trackerFactory.newTracker(uaId);
        }
        return tracker;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.onesignal_appid));
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(JSONObject data) {
                // An opened notification starts the app with the post's server id and url
                Intent intent = new Intent(NewsApp.this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // optLong gives 0 and optString gives an empty string when a key is missing, so
                // StartActivity always receives both extras.
                intent.putExtra("openID", data.optLong("id"));
                intent.putExtra("openUrl", data.optString("url"));
                startActivity(intent);
            }
        });
        trackerFactory = GoogleAnalytics.getInstance(this);
    }
}
