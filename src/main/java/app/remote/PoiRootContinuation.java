/*
 * Holds the boolean Z$0, an F2.c_2 value, the last result and a label for
 * RemoteApiService.syncPois, which invokeSuspend re-enters with a null argument after setting the
 * label's sign bit.
 */
package app.remote;

public final class PoiRootContinuation extends e3.c_2 {
    public boolean Z$0;
    public F2.c_2 L$0;
    public final RemoteApiService apiService;

    public PoiRootContinuation(RemoteApiService apiService, e3.c_2 $fallback) {
        super($fallback);
        this.apiService = apiService;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.apiService.syncPois(null, this);
    }
}
