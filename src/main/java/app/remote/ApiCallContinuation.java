/*
 * Keeps the last result and a label for RemoteApiService.updateProfile; invokeSuspend stores the
 * result, sets the label's sign bit and calls updateProfile again with a null UserDetails and
 * itself.
 */
package app.remote;

import com.calvivan.xopoz.model.UserDetails;

public final class ApiCallContinuation extends e3.c_2 {
    public final RemoteApiService apiService;

    public ApiCallContinuation(RemoteApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.updateProfile((UserDetails) null, this);
    }
}
