/*
 * Carries the paused state of PoiRepository.getGroupNamesByTeam. On resumption it records the
 * value, flags label and calls the method with null as the first argument.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GroupNamesByTeamContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PoiRepository owner;

    public GroupNamesByTeamContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the resumption in the sign bit and leaves the resume point in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getGroupNamesByTeam(null, this);
    }
}
