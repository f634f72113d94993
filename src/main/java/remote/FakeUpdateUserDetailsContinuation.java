/*
 * Resumable state for FakeApiService.updateUserDetails, keeping a UserDetails field; invokeSuspend
 * records the value, flags the label and re-enters updateUserDetails with null and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.UserDetails;
import e3.c_2;

public final class FakeUpdateUserDetailsContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    public Object result;
    /**
     * userDetails and service are not assigned within this class.
     */
    public UserDetails userDetails;
    public FakeApiService service;

    public FakeUpdateUserDetailsContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateUserDetails(null, this);
    }
}
