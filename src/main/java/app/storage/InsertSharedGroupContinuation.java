/*
 * PoiRepository.insertSharedGroup keeps its working values here while suspended: name, teamId,
 * sharedWith and parentId, an object in pending, the label and the resumed result, so they stay
 * available after it resumes.
 */
package app.storage;

// Suspend state for PoiRepository.insertSharedGroup.
public final class InsertSharedGroupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final PoiRepository repository;
    public Object pending;
    public String parentId;
    public String sharedWith;
    public String teamId;
    public String name;
    public Object result;

    public InsertSharedGroupContinuation(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label signals the resume to insertSharedGroup.
        this.label |= Integer.MIN_VALUE;
        return this.repository.insertSharedGroup(null, null, null, this);
    }
}
