// Stand-in for the analytics library's entry point: getInstance(context) gives the instance,
// newTracker(trackingId) a tracker for that id.
package tracking;

import android.content.Context;

public final class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public AnalyticsTracker newTracker(String trackingId) {
        return new AnalyticsTracker(trackingId);
    }
}
