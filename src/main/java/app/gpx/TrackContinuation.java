/*
 * Holds the suspended state of GpxImportService.importFromUri, with fields that keep its counters,
 * values, lists, indices and a double accumulator between resumptions.
 */
package app.gpx;

import coroutines.ContinuationImpl;
import runtime.CounterHolder;

import java.util.ArrayList;
import java.util.List;

public final class TrackContinuation extends ContinuationImpl {
    public GpxImportService service;
    public String name;
    public Object source;
    public CounterHolder firstCounter;
    public CounterHolder secondCounter;
    public CounterHolder thirdCounter;
    public Object firstValue;
    public Object secondValue;
    public List firstList;
    public List secondList;
    public ArrayList collected;
    public int firstIndex;
    public int secondIndex;
    public double accumulated;
    public Object result;
    public int label;
    public final GpxImportService owner;

    public TrackContinuation(GpxImportService owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with its sign bit and re-enters importFromUri with null and zero arguments
        // plus this object, whose fields carry the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.importFromUri(null, 0, null, this);
    }
}
