/*
 * Gives the same field operations as the updater-based variant, but does each compare-and-set
 * inside a lock on the SyncState itself. Fields are compared by reference, not equals. The next
 * and thread stores are plain assignments with no lock.
 */
package app.atomic;

import io.ktor.utils.io.q_2;

public final class SynchronizedFieldAccess extends q_2 {
    @Override
    public final boolean d(SyncState syncState, Cell cell, Cell cell2) {
        synchronized (syncState) {
            Cell cell3 = syncState.cells;
            // Because the check and the write both happen under the same monitor, no other caller
            // that also locks syncState can change the field in between; a mismatch returns false
            // without writing.
            if (cell3 != cell) {
                return false;
            }
            syncState.cells = cell2;
            return true;
        }
    }

    @Override
    public final boolean e(SyncState syncState, Object obj, Object obj2) {
        synchronized (syncState) {
            Object obj3 = syncState.value;
            if (obj3 != obj) {
                return false;
            }
            syncState.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean f(SyncState syncState, Waiter waiter, Waiter waiter2) {
        synchronized (syncState) {
            Waiter waiter3 = syncState.waiters;
            if (waiter3 != waiter) {
                return false;
            }
            syncState.waiters = waiter2;
            return true;
        }
    }

    @Override
    public final void z(Waiter waiter, Waiter waiter2) {
        waiter.next = waiter2;
    }

    @Override
    public final void A(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
