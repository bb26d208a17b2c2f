/*
 * Binds Android services through one shared tracker, refusing any explicit target whose package is
 * in the stopped state. Each ordinary ServiceConnection is recorded in a map before the platform
 * bind call, so unbind can tell recorded connections from others. UntrackedConnection instances
 * skip the map in both bindService and unbind. A bind that returns false or throws removes the
 * record again before the result or exception reaches the caller.
 */
package app.net.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public final class ConnectionTracker {

    /**
     * Guards creation of instance in getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Null until the first getInstance call. It is volatile so a thread that reads it without the
     * lock sees a fully constructed tracker.
     */
    @Nullable
    public static volatile ConnectionTracker instance = null;

    /**
     * Maps each recorded ServiceConnection to itself, so key and value are the same object.
     * bindService adds entries, and unbind or a failed bind removes them. The map uses raw types,
     * so values are cast back to ServiceConnection on use.
     */
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();

    /**
     * The first null check lets later calls skip the lock. The second check, inside the lock,
     * stops two threads that both saw null from creating two trackers. Reading into a local before
     * returning hands back the one published value.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker tracker = instance;
        Objects.requireNonNull(tracker);
        return tracker;
    }

    /**
     * The context's class name only labels the duplicate-binding warning. The null executor
     * selects the plain bindService overload.
     */
    public final boolean bind(Context context, Intent intent, ServiceConnection serviceConnection, int i){
        return bindService(context, context.getClass().getName(), intent, serviceConnection, i, null);
    }

    public final void unbind(Context context, ServiceConnection serviceConnection) {
        // Untracked and unrecorded connections are unbound directly. Recorded ones are removed
        // from the map even if unbinding throws.
        if (!(serviceConnection instanceof UntrackedConnection) && this.bindings.containsKey(serviceConnection)) {
            // The value passed to unbindService is the stored entry, which bindService stored as
            // the same object as its key. The swallowed exceptions cover cases such as a
            // connection that is no longer bound.
            try {
                context.unbindService((ServiceConnection) this.bindings.get(serviceConnection));
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
            } finally {
                this.bindings.remove(serviceConnection);
            }
        } else {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
            }
        }
    }

    /**
     * Returns false without binding when the target package is stopped. A package that cannot be
     * found is ignored, and binding goes ahead. Intents without an explicit component skip the
     * package check. str is used only in the duplicate warning.
     */
    public final boolean bindService(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, @Nullable Executor executor) {
        boolean flag;
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                // 0x200000 is ApplicationInfo.FLAG_STOPPED.
                if ((applicationInfo.flags & 2097152) == 0) {
                    flag = false;
                } else {
                    flag = true;
                }
                if (flag) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // UntrackedConnection instances are bound without being recorded in the map.
        if (serviceConnection instanceof UntrackedConnection) {
            // The Executor overload is used only from API 29 on. For example, SDK 28 with an
            // executor still calls bindService(intent, conn, flags).
            if (Build.VERSION.SDK_INT < 29 || executor == null) {
                return context.bindService(intent, serviceConnection, i);
            }
            return context.bindService(intent, i, executor, serviceConnection);
        }
        ConcurrentHashMap concurrentHashMap = this.bindings;
        // Records the connection before binding. If an equal key is already present, the existing
        // value is kept and returned.
        ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap.putIfAbsent(serviceConnection, serviceConnection);
        // Warns only when the existing entry is a different object from the one passed. Re-binding
        // the identical object logs nothing and proceeds.
        if (!(serviceConnection2 == null || serviceConnection == serviceConnection2)) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[] { serviceConnection, str, intent.getAction() }));
        }
        boolean bound;
        try {
            if (Build.VERSION.SDK_INT < 29 || executor == null) {
                bound = context.bindService(intent, serviceConnection, i);
            } else {
                bound = context.bindService(intent, i, executor, serviceConnection);
            }
        } catch (Throwable th) {
            // remove(key, value) deletes the entry only if it still maps to this connection. The
            // original exception is then rethrown to the caller.
            this.bindings.remove(serviceConnection, serviceConnection);
            throw th;
        }
        if (!bound) {
            // A false result means no connection will be made, so the record is dropped.
            this.bindings.remove(serviceConnection, serviceConnection);
            return false;
        }
        return true;
    }
}
