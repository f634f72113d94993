/*
 * Carries FakeApiService.deleteTeam across a suspension; invokeSuspend saves the incoming value
 * and re-enters deleteTeam, handing over this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import e3.c_2;

public final class FakeDeleteTeamContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public String name;
    public Object result;
    public FakeApiService service;

    public FakeDeleteTeamContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteTeam(null, this);
    }
}
