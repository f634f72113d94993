/*
 * Wraps caller-supplied field updaters to compare-and-set three reference fields of a SyncState
 * (typed Cell, Object and Waiter) and to store into a Waiter's next and thread fields. The
 * compare-and-set methods loop: a failed compareAndSet is retried while the field still reads as
 * the expected reference, so false means a different reference was actually seen. The two store
 * methods use lazySet, an ordered write that is not followed by a full memory fence.
 */
package app.atomic;

import io.ktor.utils.io.q_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaterAccess extends q_2 {
    /**
     * Each updater is bound to one field; the constructor takes them in the order thread, next,
     * waiter, state, result, so swapping arguments would silently retarget an operation.
     */
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waiterUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater resultUpdater;

    public AtomicFieldUpdaterAccess(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        this.threadUpdater = atomicReferenceFieldUpdater;
        this.nextUpdater = atomicReferenceFieldUpdater2;
        this.waiterUpdater = atomicReferenceFieldUpdater3;
        this.stateUpdater = atomicReferenceFieldUpdater4;
        this.resultUpdater = atomicReferenceFieldUpdater5;
    }

    @Override
    public final boolean d(SyncState syncState, Cell cell, Cell cell2) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.stateUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(syncState, cell, cell2)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(syncState) == cell);
        return false;
    }

    @Override
    public final boolean e(SyncState syncState, Object obj, Object obj2) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.resultUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(syncState, obj, obj2)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(syncState) == obj);
        return false;
    }

    @Override
    public final boolean f(SyncState syncState, Waiter waiter, Waiter waiter2) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.waiterUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(syncState, waiter, waiter2)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(syncState) == waiter);
        return false;
    }

    @Override
    public final void z(Waiter waiter, Waiter waiter2) {
        this.nextUpdater.lazySet(waiter, waiter2);
    }

    @Override
    public final void A(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }
}
