/*
 * Holds createPoi's place while it is suspended: only the value it resumes with and the step in
 * label.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.createPoi.
public final class CreatePoiContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PoiRepository repository;

    public CreatePoiContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters createPoi with this object; the sign bit set on label marks the call as a
     * resumption, not a new call.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.createPoi(0.0d, 0.0d, 0, null, null, this);
    }
}
