/*
 * SyncRepository.getDevicesForTeam stores its label, resumed result and teamId here, so the team
 * id is still at hand after the suspension ends.
 */
package app.storage;

// Suspend state for SyncRepository.getDevicesForTeam.
public final class GetDevicesForTeamContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;

    public final SyncRepository repository;
    public Object result;
    public String teamId;

    public GetDevicesForTeamContinuation(SyncRepository syncRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's sign bit marks this as a resume of getDevicesForTeam.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getDevicesForTeam(null, this);
    }
}
