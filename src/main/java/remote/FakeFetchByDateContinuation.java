/*
 * Holds state for FakeApiService.fetchByDate, including a DateTime and a token; invokeSuspend
 * stores the value and re-enters fetchByDate with a null argument and this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.DateTime;
import e3.c_2;

public final class FakeFetchByDateContinuation extends c_2 {
    public final FakeApiService owner;
    /**
     * date, service and token are not set within this class.
     */
    public DateTime date;
    public int label;
    public Object result;
    public FakeApiService service;
    public String token;

    public FakeFetchByDateContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchByDate(null, this);
    }
}
