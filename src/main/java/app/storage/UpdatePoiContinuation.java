/*
 * Holds updatePoi's place while it is suspended; poi keeps the argument and savedState keeps a
 * local across the pause.
 */
package app.storage;

import com.calvivan.xopoz.model.Poi;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.updatePoi.
public final class UpdatePoiContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedState;
    public Poi poi;
    public final PoiRepository repository;

    public UpdatePoiContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters updatePoi with this object; the sign bit set on label marks the call as a
     * resumption, so the kept poi is used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.updatePoi(null, this);
    }
}
