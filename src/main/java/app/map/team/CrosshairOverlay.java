/*
 * Draws a fixed crosshair at the center of the map view, whatever the map's position. The
 * constructor derives two paints from one theme color: thick round-capped strokes for four outer
 * ticks and thin strokes for a center cross, with all sizes given in dp and scaled by screen
 * density. draw skips the shadow pass and recomputes the center from the current view size on
 * every frame.
 */
package app.map.team;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.common.ColorResolver;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class CrosshairOverlay extends Overlay {
    public static final CrosshairCompanion Companion = new CrosshairCompanion();
    /** The type of the (empty) companion. */
    public static final class CrosshairCompanion {
    }
    public final Paint centerPaint;
    /**
     * Pixel distance from the center to the inner end of each tick, and also the half-length of
     * the thin center cross, so the ticks and the cross meet end to end.
     */
    public final float innerGap;
    public final float outerRadius;
    public final Paint tickPaint;

    public CrosshairOverlay(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // At density 2 the outer radius is 76 px and the gap is 30 px, so each tick is 46 px long.
        this.outerRadius = 38.0f * density;
        this.innerGap = 15.0f * density;
        int colorPrimary = ColorResolver.getColor(ctx, 2131034164);
        // Red channel alone, 0 to 255; for example red 100 becomes 116, and red 250 is capped at
        // 255.
        int rOriginal = ((16711680 & colorPrimary) >> 16) & 255;
        // Keep green and blue, brighten red slightly and force 80% opacity
        int color = (colorPrimary & 65535) | (Math.min(255, rOriginal + 16) << 16) | 0xcc000000;
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(4 * density);
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        paint.setAntiAlias(true);
        Paint.Cap cap = Paint.Cap.ROUND;
        paint.setStrokeCap(cap);
        this.tickPaint = paint;
        Paint paint2 = new Paint();
        paint2.setColor(paint.getColor());
        paint2.setStrokeWidth(density * 1.5f);
        paint2.setStyle(style);
        paint2.setAntiAlias(true);
        paint2.setStrokeCap(cap);
        this.centerPaint = paint2;
    }

    @Override // org.osmdroid.views.overlay.Overlay
    public final void draw(Canvas canvas, MapView mapView, boolean z) {
        // The shadow pass (z true) is skipped, so the crosshair is drawn once per frame.
        if (canvas == null || mapView == null || z) {
            return;
        }
        float width = mapView.getWidth() / 2.0f;
        float height = mapView.getHeight() / 2.0f;
        float f = this.outerRadius;
        float f2 = this.innerGap;
        canvas.drawLine(width - f, height, width - f2, height, this.tickPaint);
        canvas.drawLine(f2 + width, height, width + f, height, this.tickPaint);
        canvas.drawLine(width, height - f, width, height - f2, this.tickPaint);
        canvas.drawLine(width, f2 + height, width, height + f, this.tickPaint);
        // The thin cross spans only the inner gap and fills the space the ticks leave open.
        canvas.drawLine(width - f2, height, width + f2, height, this.centerPaint);
        canvas.drawLine(width, height - f2, width, height + f2, this.centerPaint);
    }
}
