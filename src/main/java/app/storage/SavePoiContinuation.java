/*
 * Holds savePoi's place while it is suspended; latitude, longitude, type and visible keep its
 * primitive arguments, and savedA to savedE its object values.
 */
package app.storage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of PoiRepository.savePoi.
public final class SavePoiContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public Object savedA;
    public Object savedB;
    public Object savedC;
    public Object savedD;
    public Object savedE;
    public int type;
    public boolean visible;
    public double latitude;
    public double longitude;
    public final PoiRepository repository;

    public SavePoiContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = poiRepository;
    }

    /**
     * Re-enters savePoi with this object; the sign bit set on label marks the call as a
     * resumption, so the kept fields are used.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.repository.savePoi(0.0d, 0.0d, 0, null, null, false, null, this);
    }
}
