// Stand-in for the networking library's request queue: initialize() sets up the one queue. Requests
// here go straight to ClientHolder.client, which queues them itself.
package internal;

public final class RequestQueue {
    public static RequestQueue instance;

    public static void initialize() {
        if (instance == null) {
            instance = new RequestQueue();
        }
    }
}
