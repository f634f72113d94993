/*
 * SyncRepository.removeStaleTeams keeps an Iterator here, with teamId, teams, deviceList, a
 * SyncRepository reference, label and result, so an iteration in progress outlives a suspension.
 */
package app.storage;

import java.util.Iterator;

// Suspend state for SyncRepository.removeStaleTeams.
public final class RemoveStaleTeamsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String teamId;
    public Iterator iterator;
    public Object deviceList;
    public Object teams;
    public SyncRepository syncRepository;
    public int label;

    public final SyncRepository repository;
    public Object result;

    public RemoveStaleTeamsContinuation(SyncRepository syncRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = syncRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Label's sign bit flags re-entry into removeStaleTeams as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.removeStaleTeams(null, this);
    }
}
