// Stand-in for the analytics library's entry point: a(context) gives the instance, b(trackingId)
// a tracker for that id.
package l3;

import android.content.Context;

import tracking.AnalyticsTracker;

public final class GoogleAnalytics {
    public static GoogleAnalytics a(Context context) {
        return new GoogleAnalytics();
    }

    public AnalyticsTracker b(String trackingId) {
        return new AnalyticsTracker(trackingId);
    }
}
