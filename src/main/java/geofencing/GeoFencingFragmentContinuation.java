/*
 * Carries GeoFencingFragment.sendGeoFenceRequest across suspension: L$0 to L$3 hold its fragment,
 * two strings and the MsgType, and label holds its resume point. invokeSuspend stores the resumed
 * value and sets label's top bit. It then re-enters the function with null arguments, and the
 * function reads its state back from this object.
 */
package geofencing;

import com.calvivan.xopoz.model.MsgType;
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment;

import e3.c_2;

/** Suspended state of {@link GeoFencingFragment#sendGeoFenceRequest}. */
public final class GeoFencingFragmentContinuation extends c_2 {

    public GeoFencingFragment L$0;
    public String L$1;
    public String L$2;
    public MsgType L$3;
    public final GeoFencingFragment this$0;
    public int label;
    public Object result;

    public GeoFencingFragmentContinuation(GeoFencingFragment geoFencingFragment, c_2 continuation) {
        super(continuation);
        this.this$0 = geoFencingFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return GeoFencingFragment.sendGeoFenceRequest(this.this$0, null, null, null, null, null, null, this);
    }
}
