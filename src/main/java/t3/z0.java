package t3;

import android.content.ServiceConnection;

/**
 * A ServiceConnection that ConnectionTracker binds and unbinds without recording it.
 */
public abstract class z0 implements ServiceConnection {
}
