/*
 * Holds resume state for FakeApiService.uploadAttachment: the receiver, three Strings and a byte
 * array in L$0 to L$4, plus the last result and a label. invokeSuspend sets the label's sign bit
 * and calls uploadAttachment again with nulls and itself.
 */
package app.remote;

import com.calvivan.xopoz.api.FakeApiService;

public final class UploadContinuation extends e3.c_2 {
    public FakeApiService L$0;
    public String L$1;
    public String L$2;
    public String L$3;
    public byte[] L$4;
    public final FakeApiService apiService;

    public UploadContinuation(FakeApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) throws Exception {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.uploadAttachment(null, null, null, null, this);
    }
}
