package app.net.tracker;

import android.content.ServiceConnection;

/**
 * A ServiceConnection that ConnectionTracker binds and unbinds without recording it.
 */
public abstract class UntrackedConnection implements ServiceConnection {
}
