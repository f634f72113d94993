/*
 * PoiRepository.deletePoi keeps the poiId, one more value in spill, the label and the resumed
 * result here while it is suspended.
 */
package app.storage;

// Suspend state for PoiRepository.deletePoi.
public final class PowerMode extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public String poiId;
    public Object result;
    public Object spill;

    public final PoiRepository repository;

    public PowerMode(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label tells deletePoi it is resuming this state.
        this.label |= Integer.MIN_VALUE;
        return this.repository.deletePoi(null, this);
    }
}
