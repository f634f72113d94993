/*
 * Draws a team member's movement trail on an osmdroid map: glowing polylines through the positions
 * plus a small tappable circle marker at each position, with long trails faded so the earlier part
 * of the list looks fainter and thinner. drawHistory first merges runs of positions at the same
 * location through collapseSameLocations and averagePosition, then drawTrail removes the member's
 * previous overlays with removeHistoryLineOverlay and adds new ones. Every overlay gets an id made
 * of a prefix, the member ticker and an index, and removal finds overlays only by those ids, so
 * the prefixes used when adding and when removing must stay in step. All glow polylines are added
 * before all core polylines, so the cores are drawn over the glows.
 */
package app.map.team;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.calvivan.xopoz.model.PozCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import app.logging.AppLogger;
import app.logging.Logger;
import app.logging.AppLogger;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public final class TrailRenderer {
    @org.jetbrains.annotations.NotNull()
    public static final TrailRendererCompanion Companion = new TrailRendererCompanion();
    /** The type of the (empty) companion. */
    public static final class TrailRendererCompanion {
    }
    /**
     * Indexed by chunk position: the first third of the points gets alpha x0.5 and 2 dp, the
     * middle third x0.75 and 3 dp, the last third full alpha and 4 dp.
     */
    public static final float[] fadeAlphas = {0.5F, 0.75F, 1.0F};
    public static final float[] fadeWidths = {2.0F, 3.0F, 4.0F};
    @org.jetbrains.annotations.NotNull()
    private static final String TRAIL_OVERLAY_PREFIX = "TRAIL_";
    @org.jetbrains.annotations.NotNull()
    private static final String TRAIL_GLOW_OVERLAY_PREFIX = "TRAIL_GLOW_";
    private static final int FADE_CHUNKS = 3;
    private static final float TRAIL_NINJA_WIDTH = 4.0F;
    private static final float GLOW_WIDTH_MULTIPLIER = 3.0F;
    /**
     * Base glow alpha out of 255, scaled by each chunk's alpha multiplier.
     */
    private static final int GLOW_ALPHA = 80;

    public static void drawTrail(@org.jetbrains.annotations.NotNull()
    MapView mapView, @org.jetbrains.annotations.NotNull()
    String memberTicker, @org.jetbrains.annotations.NotNull()
    List<PozCore> trackingPoints, int color) {
        // Removing first means each call replaces the member's trail, and an empty list simply
        // clears it.
        removeHistoryLineOverlay(mapView, memberTicker);
        if (trackingPoints.isEmpty()) {
            return;
        }
        ArrayList<GeoPoint> geoPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(trackingPoints, 10));
        for (PozCore core : trackingPoints) {
            double latitude = core.getLatitude();
            double longitude = core.getLongitude();
            geoPoints.add(new GeoPoint(latitude, longitude));
        }
        // Short trails are drawn as one chunk; longer ones are split into fading chunks (oldest faintest).
        ArrayList<FadedChunk> chunks = new ArrayList<>();
        int size = geoPoints.size();
        // A single point yields no chunks and therefore no polylines, but it still gets a circle
        // marker further down.
        if (size >= 2) {
            if (size < 15) {
                chunks.add(new FadedChunk(geoPoints, 1.0F, TRAIL_NINJA_WIDTH));
            } else {
                for (int chunkIndex = 0; chunkIndex < FADE_CHUNKS; chunkIndex++) {
                    int start;
                    if (chunkIndex == 0) {
                        start = 0;
                    } else {
                        // Overlap by one point so adjacent chunks stay connected.
                        start = size * chunkIndex / FADE_CHUNKS - 1;
                    }
                    List<GeoPoint> slice = geoPoints.subList(start, size * (chunkIndex + 1) / FADE_CHUNKS);
                    if (slice.size() >= 2) {
                        // Copied with toList so the chunk keeps its own list rather than a view
                        // into geoPoints.
                        List<GeoPoint> chunkPoints = CollectionsKt.toList(slice);
                        chunks.add(new FadedChunk(chunkPoints, fadeAlphas[chunkIndex], fadeWidths[chunkIndex]));
                    }
                }
            }
        }
        AppLogger log = AppLogger.logger;
        ArrayList<Integer> chunkSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        for (FadedChunk chunk : chunks) {
            chunkSizes.add(chunk.points.size());
        }
        ArrayList<Float> chunkAlphas = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        for (FadedChunk chunk : chunks) {
            chunkAlphas.add(chunk.alphaMul);
        }
        log.debug("Trail fade [" + memberTicker + "]: " + trackingPoints.size() + " points \u2192 " + chunks.size()
                + " chunks sizes=" + chunkSizes + " alphas=" + chunkAlphas);
        for (int index = 0; index < chunks.size(); index++) {
            FadedChunk chunk = chunks.get(index);
            List points = chunk.points;
            Polyline polyline;
            if (points.isEmpty()) {
                polyline = null;
            } else {
                float density = mapView.getContext().getResources().getDisplayMetrics().density;
                // Glow is three times the chunk's core width; for example a 2 dp chunk at density
                // 2 gives a 12 px stroke.
                float width = chunk.coreWidthDp * GLOW_WIDTH_MULTIPLIER * density;
                // Keeps the input RGB and replaces its alpha: 80 x 0.5 = 40 for the first chunk,
                // so the input color's own alpha does not affect the glow.
                int glowColor = RangesKt.coerceIn((int) (GLOW_ALPHA * chunk.alphaMul), 0, 255) << 24 | color & 0xffffff;
                polyline = new Polyline(mapView);
                polyline.getOutlinePaint().setColor(glowColor);
                polyline.getOutlinePaint().setStrokeWidth(width);
                polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                polyline.getOutlinePaint().setAntiAlias(true);
                polyline.setPoints(points);
                // The trail lines carry no info window; only the position markers below get one.
                polyline.setInfoWindow(null);
            }
            if (polyline != null) {
                polyline.setId(TRAIL_GLOW_OVERLAY_PREFIX + memberTicker + "_" + index);
                mapView.getOverlays().add(polyline);
            }
        }
        for (int index = 0; index < chunks.size(); index++) {
            FadedChunk chunk = chunks.get(index);
            List points = chunk.points;
            Polyline polyline;
            if (points.isEmpty()) {
                polyline = null;
            } else {
                float density = mapView.getContext().getResources().getDisplayMetrics().density;
                float width = chunk.coreWidthDp * density;
                polyline = new Polyline(mapView);
                // Here the input color's own alpha is scaled, e.g. an opaque color in the middle
                // chunk gets 255 x 0.75 = 191.
                polyline.getOutlinePaint().setColor(RangesKt.coerceIn((int) (Color.alpha(color) * chunk.alphaMul), 0, 255) << 24 | color & 0xffffff);
                polyline.getOutlinePaint().setStrokeWidth(width);
                polyline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                polyline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                polyline.getOutlinePaint().setAntiAlias(true);
                polyline.setPoints(points);
                polyline.setInfoWindow(null);
            }
            if (polyline != null) {
                polyline.setId(TRAIL_OVERLAY_PREFIX + memberTicker + "_" + index);
                mapView.getOverlays().add(polyline);
            }
        }
        List circles;
        if (trackingPoints.isEmpty()) {
            Logger.tree.debug("No tracking points for circles - member ".concat(memberTicker));
            circles = CollectionsKt.emptyList();
        } else {
            // One circle icon per fade level, shared by all markers of that level.
            HashMap<Float, BitmapDrawable> icons = new HashMap<>();
            int count = trackingPoints.size();
            ArrayList<HitRadiusMarker> markers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(trackingPoints, 10));
            int index = 0;
            for (PozCore core : trackingPoints) {
                float alpha;
                if (count < 15) {
                    alpha = 1.0F;
                } else {
                    // Uses the same thirds as the chunks, but without the overlap; the long
                    // product avoids int overflow. Example with 30 points: index 9 gives 27/30 = 0
                    // (0.5), index 10 gives 1 (0.75), index 29 gives 87/30 = 2 (1.0).
                    alpha = fadeAlphas[RangesKt.coerceIn((int) ((long) index * FADE_CHUNKS / count), 0, 2)];
                }
                // Cached by alpha, so at most three bitmaps are created per call however many
                // markers there are.
                Float key = alpha;
                BitmapDrawable icon = icons.get(key);
                if (icon == null) {
                    int circleColor = RangesKt.coerceIn((int) (Color.alpha(color) * alpha), 0, 255) << 24 | color & 0xffffff;
                    Resources resources = mapView.getContext().getResources();
                    float sizePx = mapView.getContext().getResources().getDisplayMetrics().density * 4.0F;
                    // The pixel size is truncated, e.g. 4 dp at density 2.625 is 10.5 and becomes
                    // a 10x10 bitmap.
                    int sizeInt = (int) sizePx;
                    log.debug("Creating circle bitmap: size=" + sizeInt + "px (4.0dp), color=0x" + Integer.toHexString(circleColor));
                    Bitmap bitmap = Bitmap.createBitmap(sizeInt, sizeInt, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(circleColor);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    float radius = sizePx / 2.0F;
                    canvas.drawCircle(radius, radius, radius, paint);
                    log.debug("Circle bitmap created: " + sizeInt + "x" + sizeInt + ", radius=" + radius);
                    icon = new BitmapDrawable(resources, bitmap);
                    icons.put(key, icon);
                }
                HitRadiusMarker marker = new HitRadiusMarker(mapView);
                marker.hitRadius = 60;
                double latitude = core.getLatitude();
                double longitude = core.getLongitude();
                marker.setPosition(new GeoPoint(latitude, longitude));
                marker.setIcon(icon);
                marker.setAnchor(0.5F, 0.5F);
                // The POSITION_ prefix plus ticker and underscore is exactly what
                // removeHistoryLineOverlay looks for when clearing this member's markers.
                marker.setId("POSITION_" + memberTicker + "_" + index);
                marker.setTitle(memberTicker);
                marker.setSnippet(core.getTimestamp().toSmartTimestamp());
                marker.setSubDescription("Battery: " + (int) core.getBatteryLevel() + "%");
                marker.setInfoWindow((InfoWindow) new BubbleInfoWindow2(color, mapView));
                markers.add(marker);
                index++;
            }
            circles = markers;
        }
        log.debug("Created " + circles.size() + " circles for member " + memberTicker);
        int before = mapView.getOverlays().size();
        // Markers go in after every polyline, so they sit above the trail lines in the overlay
        // list.
        if (!circles.isEmpty()) {
            mapView.getOverlays().addAll(circles);
        }
        int after = mapView.getOverlays().size();
        log.debug("Overlay count: before=" + before + ", after=" + after + " (added " + (after - before) + " circles)");
    }

    // Merges a group of positions into one at their mean location, keeping the last timestamp and battery level.
    public static PozCore averagePosition(ArrayList<PozCore> positions) {
        // A single position is returned as the same object. Callers in this class always pass a
        // non-empty group; an empty list would make last() below throw.
        if (positions.size() == 1) {
            return positions.get(0);
        }
        ArrayList<Double> latitudes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(positions, 10));
        for (PozCore core : positions) {
            latitudes.add(core.getLatitude());
        }
        double averageLatitude = CollectionsKt.averageOfDouble(latitudes);
        ArrayList<Double> longitudes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(positions, 10));
        for (PozCore core : positions) {
            longitudes.add(core.getLongitude());
        }
        double averageLongitude = CollectionsKt.averageOfDouble(longitudes);
        ArrayList<Float> accuracies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(positions, 10));
        for (PozCore core : positions) {
            accuracies.add(core.getAccuracy());
        }
        double sum = 0.0;
        int count = 0;
        for (Float accuracy : accuracies) {
            sum += (double) accuracy.floatValue();
            count++;
        }
        // Mean accuracy is summed in double, and would be NaN only if there were no positions.
        float averageAccuracy = (float) (count == 0 ? Double.NaN : sum / count);
        // Timestamp and battery level come from the last position, so the merged point reports the
        // latest reading of its group.
        PozCore last = CollectionsKt.last(positions);
        return new PozCore(averageLatitude, averageLongitude, averageAccuracy, last.getTimestamp(), last.getBatteryLevel());
    }

    // Collapses consecutive positions at the same location into one averaged position.
    public static List<PozCore> collapseSameLocations(@org.jetbrains.annotations.NotNull()
    List<PozCore> positionHistory) {
        if (positionHistory.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        if (positionHistory.isEmpty()) {
            return positionHistory;
        }
        ArrayList<PozCore> collapsed = new ArrayList<>();
        ArrayList<PozCore> group = new ArrayList<>();
        group.add(positionHistory.get(0));
        int size = positionHistory.size();
        for (int i = 1; i < size; i++) {
            PozCore core = positionHistory.get(i);
            // Each position is compared with the running average of the current group, not with
            // the previous point, so a group keeps growing while new points stay at the same
            // location as that average.
            if (core.isSameLocationAs(averagePosition(group))) {
                group.add(core);
            } else {
                collapsed.add(averagePosition(group));
                group.clear();
                group.add(core);
            }
        }
        // Flushes the final group, which always holds at least the last position; the output keeps
        // the input order.
        collapsed.add(averagePosition(group));
        return collapsed;
    }

    public static void removeHistoryLineOverlay(@org.jetbrains.annotations.NotNull()
    MapView mapView, @org.jetbrains.annotations.NotNull()
    String memberTicker) {
        Logger.tree.debug("removeHistoryLineOverlay: ".concat(memberTicker));
        List<Overlay> overlays = mapView.getOverlays();
        // Matches are collected first and removed afterwards, so the overlay list is not modified
        // while it is being iterated.
        ArrayList<Overlay> toRemove = new ArrayList<>();
        for (Overlay overlay : overlays) {
            boolean isPolyline = overlay instanceof Polyline;
            String trailId;
            String glowId;
            // Matches polylines whose id starts with the trail or glow prefix plus ticker and
            // underscore, or markers whose id starts with POSITION_ plus ticker and underscore. Anything else is
            // skipped.
            if ((!isPolyline || (trailId = ((Polyline) overlay).getId()) == null
                    || !StringsKt.startsWith(trailId, TRAIL_OVERLAY_PREFIX + memberTicker + "_", false))
                    && (!isPolyline || (glowId = ((Polyline) overlay).getId()) == null
                    || !StringsKt.startsWith(glowId, TRAIL_GLOW_OVERLAY_PREFIX + memberTicker + "_", false))) {
                // Reached when the overlay is not a polyline or its id matches neither trail
                // prefix; only a marker with a matching POSITION_ id is then kept for removal.
                if (!(overlay instanceof Marker)) {
                    continue;
                }
                String markerId = ((Marker) overlay).getId();
                if (markerId == null || !StringsKt.startsWith(markerId, "POSITION_" + memberTicker + "_", false)) {
                    continue;
                }
            }
            toRemove.add(overlay);
        }
        for (Overlay overlay : toRemove) {
            try {
                if (overlay instanceof Marker) {
                    // A marker's info window is detached as well as the marker itself, so a bubble
                    // left open from this trail goes away with it.
                    InfoWindow infoWindow = ((Marker) overlay).getInfoWindow();
                    if (infoWindow != null) {
                        infoWindow.onDetach();
                    }
                }
                overlay.onDetach(mapView);
            } catch (Exception e) {
                Logger.tree.warnCaught(e,
                        "removeHistoryLineOverlay: onDetach failed for ".concat(overlay.getClass().getSimpleName()));
            }
        }
        mapView.getOverlays().removeAll(toRemove);
    }

    public static void drawHistory(@org.jetbrains.annotations.NotNull()
    MapView mapView, @org.jetbrains.annotations.NotNull()
    String memberTicker, @org.jetbrains.annotations.NotNull()
    List<PozCore> positionHistory, int color) {
        // Positions are merged by location before drawing, so a member who stayed in one place
        // shows a single circle there.
        drawTrail(mapView, memberTicker, collapseSameLocations(positionHistory), color);
    }
}
