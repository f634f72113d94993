/*
 * Holds state for a suspended FakeApiService.getTeams call; each resume stores the value and
 * re-enters getTeams, which takes only this continuation.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeGetTeamsContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;
    public FakeApiService service;

    public FakeGetTeamsContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.getTeams(this);
    }
}
