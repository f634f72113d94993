/*
 * Holds the resume state for MapFragment.fetchTeams. When resumed, it stores the delivered result,
 * sets the top bit of labelState and calls fetchTeams again with itself, so that method continues
 * where it suspended.
 */
package app.map.team;

import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapFragmentContinuation extends ContinuationImpl {
    public Object result;
    public int labelState;
    public final MapFragment mapFragment;

    public MapFragmentContinuation(MapFragment mapFragment, ContinuationImpl continuation) {
        super(continuation);
        this.mapFragment = mapFragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelState |= Integer.MIN_VALUE;
        return MapFragment.fetchTeams(mapFragment, this);
    }
}
