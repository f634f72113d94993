/*
 * Keeps PoiRepository.findPoiInZone's progress while it is suspended: the GeoZone in zone, a
 * PoiRepository reference in storedRepository, plus label and the resumed result.
 */
package app.storage;

import com.calvivan.xopoz.model.GeoZone;

// Suspend state for PoiRepository.findPoiInZone.
public final class FindPoiInZoneContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public GeoZone zone;

    public final PoiRepository repository;
    public PoiRepository storedRepository;
    public Object result;

    public FindPoiInZoneContinuation(PoiRepository poiRepository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label is how re-entered findPoiInZone can tell a resume from a fresh
        // call.
        this.label |= Integer.MIN_VALUE;
        return this.repository.findPoiInZone(null, this);
    }
}
