/*
 * Holds syncFromRoot's place while it is suspended; iterator keeps a loop's position so that it
 * resumes at the next element, and timestamp keeps a time value.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

// Suspended state of PoiRepository.syncFromRoot.
public final class SyncFromRootContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public PoiRepository savedRepository;
    public Object savedA;
    public Iterator iterator;
    public Object savedB;
    public Object savedC;
    public long timestamp;
    public final PoiRepository repository;

    public SyncFromRootContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters syncFromRoot with this object; the sign bit set on label marks the call as a
     * resumption, so the loop continues.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.syncFromRoot(null, this);
    }
}
