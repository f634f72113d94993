/*
 * Holds state for a suspended ApiClient.deleteTeam call; each invokeSuspend stores the value,
 * flags the label and re-enters deleteTeam with this object.
 */
package remote;

import e3.c_2;

public final class DeleteTeamContinuation extends c_2 {
    public final ApiClient owner;
    public int label;
    public Object result;
    /**
     * Never assigned within this class.
     */
    public ApiClient otherHelper;

    public DeleteTeamContinuation(ApiClient owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Exception {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteTeam(null, this);
    }
}
