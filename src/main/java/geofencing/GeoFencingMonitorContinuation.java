/*
 * Carries GeoFencingManagerFragment.sendDenyNotification across suspension: L$0 holds the
 * fragment, L$1 the GeoFenceMonitorDto, and label the resume point. invokeSuspend stores the
 * resumed value and sets label's top bit. It then re-enters with a null argument, and the function
 * restores its state from these fields.
 */
package geofencing;

import com.calvivan.xopoz.dto.GeoFenceMonitorDto;
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment;

import e3.c_2;

/** Suspended state of {@link GeoFencingManagerFragment#sendDenyNotification}. */
public final class GeoFencingMonitorContinuation extends c_2 {

    public final GeoFencingManagerFragment this$0;
    public GeoFencingManagerFragment L$0;
    public GeoFenceMonitorDto L$1;
    public int label;
    public Object result;

    public GeoFencingMonitorContinuation(GeoFencingManagerFragment geoFencingManagerFragment, c_2 continuation) {
        super(continuation);
        this.this$0 = geoFencingManagerFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return GeoFencingManagerFragment.sendDenyNotification(this.this$0, null, this);
    }
}
