// Stand-in for the networking library's connection-quality callback.
package callback;

import network.ConnectionQuality;

public interface QualityChangeListener {
    /** Called on the main thread when the rating of the connection changes. */
    void onQualityChanged(ConnectionQuality quality);
}
