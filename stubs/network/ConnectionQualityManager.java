// Stand-in for the networking library's connection-quality manager: rates the connection from the
// download speed of each answer and tells its one listener when the rating changes.
package network;

import callback.QualityChangeListener;

public final class ConnectionQualityManager {
    // Answers shorter than this are over before their speed can be told from the latency
    private static final long MIN_BYTES = 8 * 1024;

    private static ConnectionQualityManager instance;

    public QualityChangeListener listener;
    private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    public static synchronized ConnectionQualityManager getInstance() {
        if (instance == null) {
            instance = new ConnectionQualityManager();
        }
        return instance;
    }

    /** Rates one answer of the given size that took the given time; called on the main thread. */
    public void add(long bytes, long millis) {
        if (bytes < MIN_BYTES) {
            return;
        }
        long kbps = bytes * 8 / Math.max(1, millis);
        ConnectionQuality rating = kbps < 150 ? ConnectionQuality.POOR : kbps < 550 ? ConnectionQuality.MODERATE
                : kbps < 2000 ? ConnectionQuality.GOOD : ConnectionQuality.EXCELLENT;
        if (rating != quality) {
            quality = rating;
            if (listener != null) {
                listener.onQualityChanged(rating);
            }
        }
    }
}
