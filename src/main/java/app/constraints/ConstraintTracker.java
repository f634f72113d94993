package app.constraints;

import android.content.Context;

import app.export.VisibilityManager;

import app.common.StateUpdateRunnable;

import app.tasks.TaskExecutor;

import app.collections.ListUtils;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds one tracked value, and listeners are notified only when it changes.
 */
public abstract class ConstraintTracker {
    public final Context appContext;
    public Object state;
    public final VisibilityManager taskExecutor;
    public final Object lock = new Object();
    public final LinkedHashSet listeners = new LinkedHashSet();

    public ConstraintTracker(Context context, VisibilityManager taskExecutor) {
        this.taskExecutor = taskExecutor;
        // Keeping the application context means the tracker does not hold on to an Activity.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    public abstract Object readInitialState();

    public final void setState(Object newState) {
        List listenersList;
        synchronized (this.lock) {
            Object obj = this.state;
            // A null current state always counts as a change, so the first value set is always
            // delivered.
            if (obj == null || !obj.equals(newState)) {
                this.state = newState;
                // Notify a snapshot of the listeners on the executor
                listenersList = ListUtils.toList(this.listeners);
                ((TaskExecutor) this.taskExecutor.cachedVizSet).execute(new StateUpdateRunnable(listenersList, 4, this));
            }
        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();
}
