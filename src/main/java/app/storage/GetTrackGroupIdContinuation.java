/*
 * TrackStatsRepository.getTrackGroupId parks on this object while suspended; the label tracks its
 * step and result takes the resumed value.
 */
package app.storage;

// Suspend state for TrackStatsRepository.getTrackGroupId.
public final class GetTrackGroupIdContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final TrackStatsRepository repository;
    public Object result;

    public GetTrackGroupIdContinuation(TrackStatsRepository trackStatsRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = trackStatsRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marking label's sign bit before re-entry lets getTrackGroupId reuse this object as its
        // state.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getTrackGroupId(null, this);
    }
}
