package app.map.team;

import com.calvivan.xopoz.ui.map.MapFragment;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;

import logging.AppLogger;

/**
 * Predicate over map overlays: true means remove. It counts removed markers and kept position
 * markers in the two counters' d fields.
 */
public final class OverlayFilter implements l3.l_2 {
    public final int kind;
    public final m3.l_2 positionMarkerCount;
    public final m3.l_2 removedMarkerCount;
    public final String titleMatch;

    public OverlayFilter(String str, m3.l_2 removedCounter, m3.l_2 positionCounter, int i) {
        this.kind = i;
        this.titleMatch = str;
        this.removedMarkerCount = removedCounter;
        this.positionMarkerCount = positionCounter;
    }

    @Override
    public final Object invoke(Object obj) {
        m3.l_2 positionCounter = this.positionMarkerCount;
        m3.l_2 removedCounter = this.removedMarkerCount;
        String titleMatch = this.titleMatch;
        boolean remove = false;
        int kind = this.kind;
        Overlay overlay = (Overlay) obj;
        switch (kind) {
            case 0:
                MapFragmentCompanion companion = MapFragment.Companion;
                if (overlay instanceof Marker) {
                    OverlayWithIW marker = (Marker) overlay;
                    String title = marker.getTitle();
                    String id = marker.getId();
                    // Markers with a null id count as neither POI nor position.
                    boolean isPoi = id != null && t3.l_2.O(id, "POI_", false);
                    boolean titleMatches = m3.h_2.a(title, titleMatch);
                    boolean isPosition = false;
                    if (id != null) {
                        isPosition = t3.l_2.O(id, "POSITION_", false);
                    }
                    // Kind 0 removes only title-matching markers that are neither position nor POI
                    // markers.
                    boolean isUserMarker = titleMatches && !isPosition && !isPoi;
                    if (isUserMarker) {
                        removedCounter.d++;
                        AppLogger.logger.debug("Removing user marker: title='" + title + "', id='" + id + "'");
                    } else if (id != null && t3.l_2.O(id, "POSITION_", false)) {
                        positionCounter.d++;
                    }
                    return Boolean.valueOf(isUserMarker);
                }
                // Only the polygon with id "main_user_accuracy_circle" is removed; every other
                // overlay type is kept.
                if (overlay instanceof Polygon) {
                    boolean isAccuracyCircle = m3.h_2.a(((Polygon) overlay).getId(), "main_user_accuracy_circle");
                    if (isAccuracyCircle) {
                        AppLogger.logger.debug("Removing accuracy circle");
                    }
                    return Boolean.valueOf(isAccuracyCircle);
                }
                return Boolean.FALSE;
            default:
                MapFragmentCompanion companion2 = MapFragment.Companion;
                if (overlay instanceof Marker) {
                    OverlayWithIW marker = (Marker) overlay;
                    String title = marker.getTitle();
                    String id = marker.getId();
                    boolean isPosition = id != null && t3.l_2.O(id, "POSITION_", false);
                    boolean isPoi = id != null && t3.l_2.O(id, "POI_", false);
                    boolean isTrackPoint = id != null && t3.l_2.O(id, "TRACK_PT_", false);
                    boolean titleMatches = m3.h_2.a(title, titleMatch);
                    // Other kinds invert the title test: every marker with a different title is
                    // removed unless it is a position, POI or track-point marker. Non-marker
                    // overlays are always kept.
                    remove = (titleMatches || isPosition || isPoi || isTrackPoint) ? false : true;
                    if (remove) {
                        removedCounter.d++;
                        AppLogger.logger.debug("Removing team device marker: title='" + title + "', id='" + id + "'");
                    } else if (isPosition) {
                        positionCounter.d++;
                    }
                }
                return Boolean.valueOf(remove);
        }
    }
}
