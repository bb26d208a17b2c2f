/*
 * Checks ConnectionTracker against Robolectric's shadow application. A successful bind is passed
 * on to the context and recorded in bindings until unbind removes it. A bind the platform refuses
 * returns false and stays unrecorded, and an UntrackedConnection is bound but never recorded. The
 * tracker is a shared singleton, so each test uses a fresh connection object and asserts only
 * about that one.
 */
package app.net.tracker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The first test shows that Robolectric binds this component name without any declared
     * service, until a test marks it unbindable.
     */
    private final Intent intent = new Intent().setComponent(new ComponentName(app, "app.net.TestService"));
    private final ConnectionTracker tracker = ConnectionTracker.getInstance();

    @Test
    public void bindRecordsAndUnbindForgets() {
        ServiceConnection connection = new Connection();
        assertTrue(tracker.bind(app, intent, connection, Context.BIND_AUTO_CREATE));
        assertTrue(tracker.bindings.containsKey(connection));
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));

        tracker.unbind(app, connection);
        assertFalse(tracker.bindings.containsKey(connection));
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void refusedBindingIsNotRecorded() {
        // After this, binding to the component fails, which gives the refusal the tracker must not
        // record.
        shadowOf(app).declareComponentUnbindable(intent.getComponent());
        ServiceConnection connection = new Connection();
        assertFalse(tracker.bind(app, intent, connection, Context.BIND_AUTO_CREATE));
        assertFalse(tracker.bindings.containsKey(connection));
    }

    @Test
    public void untrackedConnectionIsBoundWithoutBeingRecorded() {
        ServiceConnection connection = new UntrackedConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        assertTrue(tracker.bind(app, intent, connection, Context.BIND_AUTO_CREATE));
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
        assertFalse(tracker.bindings.containsKey(connection));
    }

    /**
     * A plain ServiceConnection, so the tracker treats it as tracked; these checks never need its
     * callbacks.
     */
    private static class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
