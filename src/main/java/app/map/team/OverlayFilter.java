/*
 * Decides for one map overlay at a time whether it is to be removed, and counts what it sees in
 * two IntRef counters shared with the caller, who can read the totals after the pass. Kind 0
 * removes markers whose title equals titleMatch, plus the user accuracy circle polygon. Any other
 * kind removes markers whose title differs from titleMatch. Neither kind ever removes a marker
 * whose id starts with POSITION_ or POI_, and position markers are counted instead. The counters
 * are only incremented here, never reset.
 */
package app.map.team;

import com.calvivan.xopoz.ui.map.MapFragment;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import app.logging.AppLogger;

public final class OverlayFilter implements Function1<Object, Boolean> {
    public final int kind;
    public final Ref.IntRef positionMarkerCount;
    public final Ref.IntRef removedMarkerCount;
    public final String titleMatch;

    public OverlayFilter(String str, Ref.IntRef removedCounter, Ref.IntRef positionCounter, int i) {
        this.kind = i;
        this.titleMatch = str;
        this.removedMarkerCount = removedCounter;
        this.positionMarkerCount = positionCounter;
    }

    @Override
    public final Boolean invoke(Object obj) {
        Ref.IntRef positionCounter = this.positionMarkerCount;
        Ref.IntRef removedCounter = this.removedMarkerCount;
        String titleMatch = this.titleMatch;
        boolean remove = false;
        int kind = this.kind;
        // The cast assumes every element is an Overlay; anything else throws ClassCastException.
        Overlay overlay = (Overlay) obj;
        switch (kind) {
            case 0:
                MapFragmentCompanion companion = MapFragment.Companion;
                if (overlay instanceof Marker) {
                    OverlayWithIW marker = (Marker) overlay;
                    String title = marker.getTitle();
                    String id = marker.getId();
                    boolean isPoi = id != null && StringsKt.startsWith(id, "POI_", false);
                    // areEqual is null-safe, so a marker with no title matches only when
                    // titleMatch is also null.
                    boolean titleMatches = Intrinsics.areEqual(title, titleMatch);
                    boolean isPosition = false;
                    if (id != null) {
                        isPosition = StringsKt.startsWith(id, "POSITION_", false);
                    }
                    // Example with titleMatch "Me": title "Me" with id null is removed. Title "Me"
                    // with id "POI_7" or "POSITION_1" is kept, and the latter is also counted.
                    boolean isUserMarker = titleMatches && !isPosition && !isPoi;
                    if (isUserMarker) {
                        removedCounter.element++;
                        AppLogger.logger.debug("Removing user marker: title='" + title + "', id='" + id + "'");
                    } else if (id != null && StringsKt.startsWith(id, "POSITION_", false)) {
                        positionCounter.element++;
                    }
                    return Boolean.valueOf(isUserMarker);
                }
                if (overlay instanceof Polygon) {
                    boolean isAccuracyCircle = Intrinsics.areEqual(((Polygon) overlay).getId(), "main_user_accuracy_circle");
                    if (isAccuracyCircle) {
                        AppLogger.logger.debug("Removing accuracy circle");
                    }
                    return Boolean.valueOf(isAccuracyCircle);
                }
                // Kind 0 keeps every overlay that is neither a Marker nor a Polygon.
                return Boolean.FALSE;
            default:
                MapFragmentCompanion companion2 = MapFragment.Companion;
                if (overlay instanceof Marker) {
                    OverlayWithIW marker = (Marker) overlay;
                    String title = marker.getTitle();
                    String id = marker.getId();
                    boolean isPosition = id != null && StringsKt.startsWith(id, "POSITION_", false);
                    boolean isPoi = id != null && StringsKt.startsWith(id, "POI_", false);
                    boolean isTrackPoint = id != null && StringsKt.startsWith(id, "TRACK_PT_", false);
                    boolean titleMatches = Intrinsics.areEqual(title, titleMatch);
                    // Keeps matching titles and the three reserved id prefixes. Example with
                    // titleMatch "Me": title "Bob" with id "dev_3" is removed, while title "Bob"
                    // with id "TRACK_PT_2" is kept.
                    remove = (titleMatches || isPosition || isPoi || isTrackPoint) ? false : true;
                    if (remove) {
                        removedCounter.element++;
                        AppLogger.logger.debug("Removing team device marker: title='" + title + "', id='" + id + "'");
                    } else if (isPosition) {
                        positionCounter.element++;
                    }
                }
                // Non-marker overlays fall through with remove still false and are kept.
                return Boolean.valueOf(remove);
        }
    }
}
