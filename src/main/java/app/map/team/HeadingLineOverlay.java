/*
 * Draws a straight line on an osmdroid map from a geographic position toward a compass heading
 * until it reaches the edge of the view. The caller sets position and heading and turns the line
 * on through setVisible, which refuses to show it while no position is set. Each draw projects the
 * position to screen pixels, asks computeBoundaryEndpoint where the ray leaves the view, and
 * strokes that same segment three times, from wide and faint to narrow and opaque, to give a glow
 * around a thin core. Any drawing error is logged and that frame's line is skipped.
 */
package app.map.team;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

import app.logging.Logger;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class HeadingLineOverlay extends Overlay {
    @org.jetbrains.annotations.NotNull()
    public static final HeadingLineCompanion Companion = new HeadingLineCompanion();
    /** The type of the (empty) companion. */
    public static final class HeadingLineCompanion {
    }
    @org.jetbrains.annotations.Nullable()
    public GeoPoint position;
    /**
     * Degrees clockwise from screen-up: 0 points to the top edge and 90 to the right edge, as
     * follows from dx = sin and dy = -cos below.
     */
    public float heading = 0.0F;
    /**
     * Only true if a position existed when setVisible was last called; draw still re-checks
     * position, since it may be cleared afterwards.
     */
    public boolean visible = false;
    @org.jetbrains.annotations.NotNull()
    public final Paint corePaint;
    @org.jetbrains.annotations.NotNull()
    public final Paint glowPaint;
    @org.jetbrains.annotations.NotNull()
    public final Paint haloPaint;

    /**
     * Builds three anti-aliased, round-capped stroke paints whose widths are 2, 6 and 18 dp
     * converted by the display density; the wider two reuse the core hue with lower alpha so they
     * read as glow and halo.
     */
    public HeadingLineOverlay(@org.jetbrains.annotations.NotNull()
    Context context) {
        super();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FF003C"));
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2.0F);
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        paint.setAntiAlias(true);
        Paint.Cap cap = Paint.Cap.ROUND;
        paint.setStrokeCap(cap);
        corePaint = paint;
        Paint glow = new Paint();
        glow.setColor(Color.argb(150, 255, 0, 60));
        glow.setStrokeWidth(context.getResources().getDisplayMetrics().density * 6.0F);
        glow.setStyle(style);
        glow.setAntiAlias(true);
        glow.setStrokeCap(cap);
        glowPaint = glow;
        Paint halo = new Paint();
        halo.setColor(Color.argb(70, 255, 0, 60));
        halo.setStrokeWidth(context.getResources().getDisplayMetrics().density * 18.0F);
        halo.setStyle(style);
        halo.setAntiAlias(true);
        halo.setStrokeCap(cap);
        haloPaint = halo;
    }

    // Walks from (x, y) along the heading until the nearest screen edge is hit.
    public static Pair<Float, Float> computeBoundaryEndpoint(float x, float y, float headingDegrees, float screenWidth, float screenHeight) {
        try {
            double radians = Math.toRadians(headingDegrees);
            // Unit direction in screen pixels; the cosine is negated because screen y grows
            // downward, so heading 0 moves toward y = 0.
            float dx = (float) Math.sin(radians);
            float dy = -(float) Math.cos(radians);
            float distance;
            // Each edge gives the ray length needed to reach it, only when the ray moves toward
            // that edge; the others stay at MAX_VALUE and the shortest length wins. Example: from
            // (100, 200) on a 400x800 view at heading 45, the top needs 200/0.707 ≈ 283 and the
            // right needs 300/0.707 ≈ 424, so the end is (300, 0).
            if (dy < 0.0F) {
                distance = Math.abs(y / dy);
            } else {
                distance = Float.MAX_VALUE;
            }
            float[] candidates = {dy > 0.0F ? Math.abs((screenHeight - y) / dy) : Float.MAX_VALUE,
                    dx < 0.0F ? Math.abs(x / dx) : Float.MAX_VALUE,
                    dx > 0.0F ? Math.abs((screenWidth - x) / dx) : Float.MAX_VALUE};
            for (int i = 0; i < 3; i++) {
                distance = Math.min(distance, candidates[i]);
            }
            // Clamping keeps float rounding from placing the endpoint a fraction of a pixel
            // outside the view.
            float endX = RangesKt.coerceIn(dx * distance + x, 0.0F, screenWidth);
            float endY = RangesKt.coerceIn(dy * distance + y, 0.0F, screenHeight);
            return new Pair<>(endX, endY);
        } catch (Exception e) {
            Logger.tree.warnCaught(e, "Error calculating screen boundary endpoint");
            // On failure a fixed point 50 px right and 50 px up is returned, so the caller still
            // gets a line with some length.
            return new Pair<>(x + 50.0F, y - 50.0F);
        }
    }

    @java.lang.Override()
    public final void draw(@org.jetbrains.annotations.Nullable()
    Canvas canvas, @org.jetbrains.annotations.Nullable()
    MapView mapView, boolean shadow) {
        // The shadow pass is skipped so the line is drawn once per frame, and nothing is drawn
        // while hidden or without a position.
        if (!shadow && canvas != null && mapView != null && visible && position != null) {
            try {
                Point point = new Point();
                mapView.getProjection().toPixels(position, point);
                Pair<Float, Float> endpoint = computeBoundaryEndpoint(point.x, point.y, heading, mapView.getWidth(), mapView.getHeight());
                float endX = endpoint.getFirst();
                float endY = endpoint.getSecond();
                // Order matters: halo, then glow, then core, so each narrower stroke is painted on
                // top of the wider one.
                canvas.drawLine(point.x, point.y, endX, endY, haloPaint);
                canvas.drawLine(point.x, point.y, endX, endY, glowPaint);
                canvas.drawLine(point.x, point.y, endX, endY, corePaint);
            } catch (Exception e) {
                Logger.tree.warnCaught(e, "Error drawing heading line");
            }
        }
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * A request to show with no position stores false; a debug line is logged only when the stored
     * value actually changes.
     */
    public final void setVisible(boolean visible) {
        boolean previous = this.visible;
        boolean shown = visible && position != null;
        this.visible = shown;
        if (previous != shown) {
            Logger.tree.debug("Heading line visibility changed to: " + shown + " (requested: " + visible + ", hasPosition: "
                    + (position != null) + ")");
        }
    }
}
