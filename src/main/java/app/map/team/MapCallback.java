/*
 * Forwards one value to the map fragment by posting a task on its activity's UI thread. The kind
 * field, fixed at construction, picks both the expected argument type and the task. Kinds 0 and 1
 * take a Float and post a UiUpdateTask, and any other kind takes a Boolean and posts a
 * FlagUpdateTask. An argument of the wrong type throws ClassCastException at the cast.
 */
package app.map.team;

import android.app.Activity;

import com.calvivan.xopoz.ui.map.MapFragment;

import uitask.FlagUpdateTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MapCallback implements Function1<Object, Unit> {
    public final int kind;
    public final MapFragment mapFragment;

    public MapCallback(MapFragment mapFragment, int i) {
        this.kind = i;
        this.mapFragment = mapFragment;
    }

    @Override
    public final Unit invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MapFragment mapFragment = this.mapFragment;
        switch (this.kind) {
            case 0:
                // Kind 0 posts a UiUpdateTask of kind 1, the compass azimuth update. Kind 1 below
                // posts kind 0, the heading-line update.
                float floatValue = ((Float) obj).floatValue();
                MapFragmentCompanion companion = MapFragment.Companion;
                Activity activity = mapFragment.getActivity();
                // When getActivity() returns null the value is dropped rather than queued.
                if (activity != null) {
                    activity.runOnUiThread(new UiUpdateTask(mapFragment, floatValue, 1));
                }
                return unit;
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                MapFragmentCompanion companion2 = MapFragment.Companion;
                Activity activity2 = mapFragment.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new UiUpdateTask(mapFragment, floatValue2, 0));
                }
                return unit;
            default:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MapFragmentCompanion companion3 = MapFragment.Companion;
                Activity activity3 = mapFragment.getActivity();
                if (activity3 != null) {
                    activity3.runOnUiThread(new FlagUpdateTask(mapFragment, booleanValue, 1));
                }
                return unit;
        }
    }
}
