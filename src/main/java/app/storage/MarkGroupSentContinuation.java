/*
 * Holds markGroupSent's place while it is suspended; repo and key keep the receiver and the
 * argument across the pause.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.markGroupSent.
public final class MarkGroupSentContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public PoiRepository repo;
    public String key;
    public final PoiRepository repository;

    public MarkGroupSentContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters markGroupSent with this object; the sign bit set on label marks the call as a
     * resumption.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.markGroupSent(null, this);
    }
}
