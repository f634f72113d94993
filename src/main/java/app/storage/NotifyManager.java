/*
 * PoiRepository.deleteGroup suspends with this object, keeping its label, resumed result and two
 * values in spill0 and spill1 across the suspension.
 */
package app.storage;

// Suspend state for PoiRepository.deleteGroup.
public final class NotifyManager extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final PoiRepository repository;
    public Object result;
    public Object spill1;
    public Object spill0;

    public NotifyManager(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's sign bit marks re-entry to deleteGroup as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.deleteGroup(null, this);
    }
}
