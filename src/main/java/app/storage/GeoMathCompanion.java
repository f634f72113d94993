/*
 * Only the label and the resumed result are stored, enough for PoiRepository.createPrivateGroup to
 * pick up after a suspension.
 */
package app.storage;

// Suspend state for PoiRepository.createPrivateGroup.
public final class GeoMathCompanion extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final PoiRepository repository;
    public Object result;

    public GeoMathCompanion(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resume in label's sign bit, then re-enters createPrivateGroup.
        this.label |= Integer.MIN_VALUE;
        return this.repository.createPrivateGroup(null, this);
    }
}
