/*
 * Keeps the last result and a label for RemoteApiService.updateTeam; invokeSuspend stores the
 * result, sets the label's sign bit and calls updateTeam again with null arguments and itself.
 */
package app.remote;

public final class DeviceCallContinuation extends e3.c_2 {
    public final RemoteApiService apiService;

    public DeviceCallContinuation(RemoteApiService $receiver, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = $receiver;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.updateTeam(null, null, this);
    }
}
