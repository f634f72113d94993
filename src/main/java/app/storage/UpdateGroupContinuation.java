/*
 * Holds updateGroup's place while it is suspended; groupId, name and color keep its three
 * arguments, and savedState keeps a local.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.updateGroup.
public final class UpdateGroupContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedState;
    public String groupId;
    public String name;
    public String color;
    public final PoiRepository repository;

    public UpdateGroupContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters updateGroup with this object; the sign bit set on label marks the call as a
     * resumption, so the kept arguments are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.updateGroup(null, null, null, this);
    }
}
