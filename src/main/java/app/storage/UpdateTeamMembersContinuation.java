/*
 * Holds updateTeamMembers' place while it is suspended; savedLock keeps the kotlinx Mutex it works
 * under, and teamId, members and syncTime keep its arguments.
 */
package app.storage;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of SyncRepository.updateTeamMembers.
public final class UpdateTeamMembersContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object syncTime;
    public Object members;
    public Object savedState;
    public Object savedCounter;
    public Mutex savedLock;
    public String teamId;
    public SyncRepository savedCache;
    public final SyncRepository cache;

    public UpdateTeamMembersContinuation(SyncRepository teamDeviceCache, ContinuationImpl continuation) {
        super(continuation);
        this.cache = teamDeviceCache;
    }

    /**
     * Re-enters updateTeamMembers with this object; the sign bit set on label marks the call as a
     * resumption, so the kept fields are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.cache.updateTeamMembers(null, null, null, this);
    }
}
