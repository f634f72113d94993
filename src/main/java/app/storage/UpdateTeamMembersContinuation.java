package app.storage;

import D3.d_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of TeamDeviceCache.updateTeamMembers.
public final class UpdateTeamMembersContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object syncTime;
    public Object members;
    public Object savedState;
    public Object savedCounter;
    /**
     * savedLock keeps the held lock across suspension; teamId and members keep the call's
     * arguments.
     */
    public d_2 savedLock;
    public String teamId;
    public TeamDeviceCache savedCache;
    public final TeamDeviceCache cache;

    public UpdateTeamMembersContinuation(TeamDeviceCache teamDeviceCache, ContinuationImpl continuation) {
        super(continuation);
        this.cache = teamDeviceCache;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit of label marks a resume; the nulls below are placeholders.
        this.label |= Integer.MIN_VALUE;
        return this.cache.updateTeamMembers(null, null, null, this);
    }
}
