/*
 * Holds the suspended state of PoiRepository.getPoiRoot between resumptions. Its public fields
 * store the collections, list, group and iterator values that method keeps across suspensions.
 * invokeSuspend re-enters getPoiRoot with this object, so the method continues from the point
 * recorded in label.
 */
package app.storage;

import com.calvivan.xopoz.dto.PoiGroupDto;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PoiRootContinuation extends ContinuationImpl {
    public Collection collection;
    public Collection filtered;
    public PoiGroupDto group;
    public Iterator iterator;
    public List list;
    public Object result;
    public PoiRepository source;
    public int label;
    public final PoiRepository owner;

    public PoiRootContinuation(PoiRepository poiRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower bits. A label of 2 becomes Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getPoiRoot(this);
    }
}
