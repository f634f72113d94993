/*
 * Holds the suspended state of PoiRepository.getAllGroups between resumptions. Its public fields
 * store the values that method keeps across suspensions. invokeSuspend re-enters getAllGroups with
 * this object, so the method continues from the point recorded in label.
 */
package app.storage;

import com.calvivan.xopoz.dto.PoiGroupDto;

import java.util.Collection;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AllGroupsContinuation extends ContinuationImpl {
    public Collection collection;
    public Collection filtered;
    public PoiGroupDto group;
    public Iterator iterator;
    public Object result;
    public PoiRepository source;
    public int label;
    public final PoiRepository owner;

    public AllGroupsContinuation(PoiRepository poiRepository, Continuation continuation) {
        super(continuation);
        this.owner = poiRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower bits. A label of 1 becomes Integer.MIN_VALUE + 1,
        // so the resume point survives next to the flag.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getAllGroups(this);
    }
}
