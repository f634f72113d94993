/*
 * PoiRepository.createSharedGroup parks here while it waits; only the label and the value
 * delivered on resume are stored.
 */
package app.storage;

// Suspend state for PoiRepository.createSharedGroup.
public final class CreateSharedGroupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final PoiRepository repository;
    public Object result;

    public CreateSharedGroupContinuation(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit is the resume flag that re-entered createSharedGroup looks for in
        // label.
        this.label |= Integer.MIN_VALUE;
        return this.repository.createSharedGroup(null, null, this);
    }
}
