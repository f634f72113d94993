/*
 * Draws the soft shadow of one arc piece of a shape outline from the ArcParams it holds. draw
 * picks a colour order and bounds, builds a radial gradient whose stops depend on the elevation,
 * and paints a pie wedge with it under the caller's matrix. It writes into scratch objects owned
 * by ShadowPainter (scratchPath, the shared cornerColors and cornerPositions arrays,
 * cornerShadowPaint), so each call overwrites what the previous call left there.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import app.paint.ShadowPainter;

public final class ArcShadowOperation extends ShapeOperation {
    public final ArcParams arc;

    public ArcShadowOperation(final ArcParams pArc) {
        super();
        arc = pArc;
    }

    @Override
    public final void draw(
            final Matrix pMatrix,
            final ShadowPainter pShadowPainter,
            final int pShadowElevation,
            final Canvas pCanvas
    ) {
        final float startAngle,
                sweepAngle;

        {
            final ArcParams arc = this.arc;

            startAngle = arc.startAngle;
            sweepAngle = arc.sweepAngle;
        }

        final RectF rect = new RectF(
                arc.left,
                arc.top,
                arc.right,
                arc.bottom
        );

        // a negative sweep draws the shadow inside the arc bounds
        final boolean drawShadowInsideBounds = sweepAngle < 0.0f;

        final Path arcPath = pShadowPainter.scratchPath;
        final int[] colors = ShadowPainter.cornerColors;

        // For a negative sweep the rect keeps the arc bounds, no wedge path is built, and the
        // colour order is the reverse of the outward case.
        if (drawShadowInsideBounds) {
            colors[0] = 0;
            colors[1] = pShadowPainter.shadowEndColor;
            colors[2] = pShadowPainter.shadowMiddleColor;
            colors[3] = pShadowPainter.shadowStartColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(rect.centerX(), rect.centerY());
            arcPath.arcTo(rect, startAngle, sweepAngle);
            arcPath.close();

            // A negative inset grows the rect by the elevation on every side, e.g. 0..20 with
            // elevation 4 becomes -4..24, so the shadow reaches past the arc.
            final float inset = -pShadowElevation;
            rect.inset(inset, inset);

            colors[0] = 0;
            colors[1] = pShadowPainter.shadowStartColor;
            colors[2] = pShadowPainter.shadowMiddleColor;
            colors[3] = pShadowPainter.shadowEndColor;
        }

        final float radius = rect.width() / 2.0f;
        // An empty or inverted rect draws nothing, which also keeps the division below away from
        // zero.
        if (radius <= 0.0f) {
            return;
        }

        // Example: radius 20 and elevation 4 give startRatio 0.8 and a middle stop of 0.9, so the
        // colour change sits in an outer band one elevation wide.
        final float startRatio = 1.0f - pShadowElevation / radius;
        final float[] positions = ShadowPainter.cornerPositions;
        positions[1] = startRatio;
        positions[2] = (1.0f - startRatio) / 2.0f + startRatio;

        final RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius, colors, positions, Shader.TileMode.CLAMP);
        final Paint paint = pShadowPainter.cornerShadowPaint;
        paint.setShader(gradient);

        pCanvas.save();
        pCanvas.concat(pMatrix);
        pCanvas.scale(1.0f, rect.height() / rect.width());

        if (!drawShadowInsideBounds) {
            // Clipping out the pie wedge keeps the shadow from painting over the arc's own area.
            pCanvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            pCanvas.drawPath(arcPath, pShadowPainter.arcPathPaint);
        }

        pCanvas.drawArc(rect, startAngle, sweepAngle, true, paint);
        pCanvas.restore();
    }
}
