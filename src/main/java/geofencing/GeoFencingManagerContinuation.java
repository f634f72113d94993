/*
 * Carries sendRequestNotification across suspension: L$0 to L$2 hold the fragment, the rule DTO
 * and the MsgType, and label holds the resume point. invokeSuspend stores the resumed value and
 * sets label's top bit. It then re-enters the method with null arguments and false, and the method
 * restores its state from these fields.
 */
package geofencing;

import com.calvivan.xopoz.dto.GeoFenceRequestDto;
import com.calvivan.xopoz.model.MsgType;
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment;

import e3.c_2;

/** Suspended state of {@link GeoFencingManagerFragment#sendRequestNotification}. */
public final class GeoFencingManagerContinuation extends c_2 {

    public Object result;
    public final GeoFencingManagerFragment this$0;
    public GeoFencingManagerFragment L$0;
    public GeoFenceRequestDto L$1;
    public MsgType L$2;
    public int label;

    public GeoFencingManagerContinuation(GeoFencingManagerFragment geoFencingManagerFragment, c_2 continuation) {
        super(continuation);
        this.this$0 = geoFencingManagerFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequestNotification(null, null, false, this);
    }
}
