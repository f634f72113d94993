/*
 * Draws a compass badge. It paints a gradient disc, or a larger glow disc when useGlow is set,
 * then an outline ring, four tick marks, a red arrow rotated by currentAzimuth and the heading in
 * degrees below the circle. onSizeChanged derives the center, radius and both gradients from the
 * view size. onDraw draws nothing until that has produced a non-zero radius. currentAzimuth and
 * useGlow are plain public fields, so changing them does not redraw the view by itself.
 */
package com.calvivan.xopoz.ui.map;

import app.common.FontLoader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.map.team.AppUtils;

import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class CompassOverlay extends View {
    private static final int COLOR_CONE = 1342236159;
    private static final int COLOR_CONE_EDGE = 58879;
    private static final int COLOR_GLOW_CENTER = -16718337;
    private static final int COLOR_RING = -9669251;
    private static final int COLOR_TEXT = -1;
    private static final int COLOR_TICK = -16777216;
    /**
     * The glow disc radius is 1.7 times the ring radius.
     */
    private static final float GLOW_SCALE = 1.7f;
    private static final float NEEDLE_BASE_RATIO = 0.3f;
    private static final float NEEDLE_LENGTH_RATIO = 0.7f;
    /**
     * The circle is fitted into the top 80% of the view height, and the heading text is drawn
     * below it.
     */
    private static final float OVERLAY_HEIGHT_RATIO = 0.8f;
    private static final float RADIUS_RATIO = 0.6f;
    /**
     * Stroke width in raw pixels for the ring and ticks. onDraw also multiplies this value by
     * density to lengthen the needle.
     */
    private static final float TICK_WIDTH_PX = 2.0f;
    public final Paint bgPaint;
    public float centerX;
    public float centerY;
    public float currentAzimuth;
    public float glowRadius;
    public final Paint glowPaint;
    public final Paint needlePaint;
    public final Paint ringPaint;
    public float radius;
    public final Paint textPaint;
    public final Paint tickPaint;
    public boolean useGlow;

    public CompassOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Paint paint = new Paint();
        paint.setColor(Color.argb(179, 108, 117, 125));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.bgPaint = paint;
        Paint paint2 = new Paint();
        paint2.setColor(COLOR_TICK);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(TICK_WIDTH_PX);
        paint2.setAntiAlias(true);
        this.ringPaint = paint2;
        Paint paint3 = new Paint();
        paint3.setColor(Color.parseColor("#dc3545"));
        paint3.setStyle(Paint.Style.FILL);
        paint3.setAntiAlias(true);
        this.needlePaint = paint3;
        Paint paint4 = new Paint();
        paint4.setColor(COLOR_TICK);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(TICK_WIDTH_PX);
        paint4.setAntiAlias(true);
        this.tickPaint = paint4;
        // 15sp is converted to pixels, so the label follows the user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, getResources().getDisplayMetrics());
        Paint paint5 = new Paint();
        paint5.setColor(COLOR_TEXT);
        paint5.setTextSize(textSize);
        paint5.setTextAlign(Paint.Align.CENTER);
        paint5.setAntiAlias(true);
        paint5.setTypeface(FontLoader.getFont(context, com.calvivan.xopoz.R.font.lexend_medium));
        paint5.setShadowLayer(3.0f, 0.0f, 0.0f, COLOR_TEXT);
        this.textPaint = paint5;
        Paint paint6 = new Paint();
        paint6.setStyle(Paint.Style.FILL);
        paint6.setAntiAlias(true);
        this.glowPaint = paint6;
    }

    public final float getCurrentAzimuth() {
        return this.currentAzimuth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentRadius = this.radius;
        // The radius stays 0 until onSizeChanged runs, and also when the view has zero width or
        // height, so nothing is drawn before layout.
        if (currentRadius == 0.0f) {
            return;
        }
        if (this.useGlow) {
            canvas.drawCircle(this.centerX, this.centerY, this.glowRadius, this.glowPaint);
        } else {
            canvas.drawCircle(this.centerX, this.centerY, currentRadius, this.bgPaint);
        }
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.ringPaint);
        float tickLength = this.radius * 0.15f;
        // Tick marks every 90 degrees.
        IntProgression angles = RangesKt.step(RangesKt.until(0, 360), 90);
        int angle = angles.getFirst();
        int lastAngle = angles.getLast();
        int angleStep = angles.getStep();
        // Walks the progression inclusively from first to last, and the guard skips the loop when
        // the progression is empty.
        if ((angleStep > 0 && angle <= lastAngle) || (angleStep < 0 && lastAngle <= angle)) {
            while (true) {
                double radians = Math.toRadians(angle);
                // Each tick runs inward from the ring by 15% of the radius; e.g. radius 100 gives
                // a tick from 85 to 100 px out from the center.
                float startX = this.centerX + (((float) Math.cos(radians)) * (this.radius - tickLength));
                float startY = this.centerY + (((float) Math.sin(radians)) * (this.radius - tickLength));
                float endX = this.centerX + (((float) Math.cos(radians)) * this.radius);
                float endY = this.centerY + (((float) Math.sin(radians)) * this.radius);
                canvas.drawLine(startX, startY, endX, endY, this.tickPaint);
                if (angle == lastAngle) {
                    break;
                }
                angle += angleStep;
            }
        }
        canvas.save();
        // The arrow is built pointing up. Rotating by the negative azimuth turns it
        // counterclockwise, so at azimuth 90 it points left.
        canvas.rotate(-this.currentAzimuth, this.centerX, this.centerY);
        float density = getResources().getDisplayMetrics().density;
        float radiusNow = this.radius;
        // E.g. radius 100 at density 2 gives length 70 + 4 = 74, base 30 and head half-width 2 +
        // 15 = 17.
        float needleLength = (NEEDLE_LENGTH_RATIO * radiusNow) + (TICK_WIDTH_PX * density);
        float needleBase = radiusNow * NEEDLE_BASE_RATIO;
        float headHalfWidth = (1.0f * density) + (needleBase / 2.0f);
        Path path = new Path();
        // Seven-point arrow: the tip sits needleLength above the center and the head wings a third
        // of the length above it. The shaft is half a base wide (±base/4) and extends a quarter of
        // the length below the center.
        path.moveTo(this.centerX, this.centerY - needleLength);
        path.lineTo(this.centerX - headHalfWidth, this.centerY - (needleLength / 3));
        path.lineTo(this.centerX - (needleBase / 4), this.centerY - (needleLength / 3));
        path.lineTo(this.centerX - (needleBase / 4), this.centerY + (needleLength / 4));
        path.lineTo(this.centerX + (needleBase / 4), this.centerY + (needleLength / 4));
        path.lineTo(this.centerX + (needleBase / 4), this.centerY - (needleLength / 3));
        path.lineTo(this.centerX + headHalfWidth, this.centerY - (needleLength / 3));
        path.close();
        canvas.drawPath(path, this.needlePaint);
        // Restoring before the label keeps the degrees text upright.
        canvas.restore();
        // The int cast truncates toward zero, so 359.9 shows as 359°.
        String str = ((int) this.currentAzimuth) + "°";
        // The baseline sits 1.2 text sizes below the bottom of the circle.
        canvas.drawText(str, this.centerX, this.centerY + this.radius + (this.textPaint.getTextSize() * 1.2f), this.textPaint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float widthF = width;
        this.centerX = widthF / 2.0f;
        // E.g. a 400×500 view gives centerX 200, usable height 400, centerY 200, radius min(400,
        // 400)/2 × 0.6 = 120 and glow radius 204.
        float usableHeight = height * OVERLAY_HEIGHT_RATIO;
        this.centerY = usableHeight / 2.0f;
        float newRadius = (Math.min(widthF, usableHeight) / 2.0f) * RADIUS_RATIO;
        this.radius = newRadius;
        this.glowRadius = newRadius * GLOW_SCALE;
        // The gradients are rebuilt on every size change because their center and radius are fixed
        // when each gradient is created. The glow's middle stop, 0.588…, equals 1/GLOW_SCALE, so
        // it falls exactly on the ring radius. CLAMP repeats the edge color beyond each gradient's
        // radius.
        this.glowPaint.setShader(new RadialGradient(this.centerX, this.centerY, this.glowRadius, new int[]{COLOR_GLOW_CENTER, COLOR_CONE, COLOR_CONE_EDGE}, new float[]{0.0f, 0.58823526f, 1.0f}, Shader.TileMode.CLAMP));
        this.bgPaint.setShader(new RadialGradient(this.centerX, this.centerY, this.radius, new int[]{COLOR_RING, 1349285245}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
    }
}
