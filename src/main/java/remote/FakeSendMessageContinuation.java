/*
 * Holds the suspended state of FakeApiService.sendMessage, including a MsgSec field; invokeSuspend
 * saves the resumed value and re-enters sendMessage with this object.
 */
package remote;

import com.calvivan.xopoz.api.FakeApiService;
import com.calvivan.xopoz.model.MsgSec;
import e3.c_2;

public final class FakeSendMessageContinuation extends c_2 {
    public final FakeApiService owner;
    public int label;
    /**
     * msgSec and service are not assigned within this class.
     */
    public MsgSec msgSec;
    public Object result;
    public FakeApiService service;

    public FakeSendMessageContinuation(FakeApiService owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.sendMessage(null, this);
    }
}
