// Stand-in for the analytics library's tracker: keeps the parameters set (such as the screen name
// "&cd") and the hits sent, each with the parameters in force when it was sent.
package tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {
    public final String trackingId;
    public final Map<String, String> parameters = new HashMap<>();
    public final ArrayList<Map<String, String>> hits = new ArrayList<>();

    public AnalyticsTracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void sendHit(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        hits.add(sent);
    }
}
