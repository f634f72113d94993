/*
 * Draws a distance measurement on an osmdroid map. It paints a marker circle at the start point;
 * once an end point is also set, it adds a marker at the end, a connecting line, a translucent
 * ring centred on the start that passes through the end, and a rotated label with the great-circle
 * distance. Outside code sets startPoint, endPoint and measuring, and draw paints nothing while
 * measuring is false. draw also keeps the MapView it is given, so that hideMeasurement can request
 * a redraw and cancelPendingHide can remove a queued hide Runnable from that view's message queue.
 */
package app.map.team;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.common.FontLoader;
import com.calvivan.xopoz.R;
import app.logging.AppLogger;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay that displays a distance line between two points.
 * Renders only while measuring.
 */
public class DistanceOverlay extends Overlay {
    public static final DistanceOverlayCompanion Companion = new DistanceOverlayCompanion();
    /** The type of the (empty) companion. */
    public static final class DistanceOverlayCompanion {
    }

    /**
     * All paints are built once in the constructor, and their widths scale with display density,
     * so 3f * density is 3 dp; on a density-2 screen the line is 6 px wide.
     */
    public final Paint linePaint;
    public final Paint endpointPaint;

    public final Paint areaPaint;
    /**
     * Same color as areaPaint but three times as wide (9 dp) at alpha 60, drawn beneath the ring
     * so it shows as a faint band around the 3 dp border.
     */
    public final Paint haloPaint;
    public final Paint labelPaint;
    /**
     * Distance in pixels that the label is pushed off the line's midpoint, perpendicular to the
     * line; it equals radius, so 10 dp.
     */
    public final float labelOffset;
    public final float radius;

    /**
     * Geographic endpoints of the measurement; draw needs startPoint for the start marker and both
     * points for the line, ring and label.
     */
    public GeoPoint startPoint = null;
    public GeoPoint endPoint = null;
    public boolean startLocked = false;
    public boolean measuring = false;

    /**
     * Read by the first-point timeout in MeasureTimeoutRunnable: while this is false, that timeout
     * clears the whole measurement.
     */
    public boolean firstPointLocked = false;

    // Store reference to map view for invalidation
    public MapView mapView = null;

    // Pending auto-hide callback
    public Runnable pendingHide = null;

    public boolean touchActive = false;


    public DistanceOverlay(Context context) {
        super(context);

        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;

        radius = 10f * density;
        labelOffset = this.radius;

        endpointPaint = new Paint();
        endpointPaint.setColor(Color.RED);
        endpointPaint.setStrokeWidth(3f * density);
        endpointPaint.setStyle(Paint.Style.STROKE);
        endpointPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        areaPaint = new Paint();
        areaPaint.setColor(Color.RED);
        areaPaint.setStrokeWidth(3f * density);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setAntiAlias(true);
        areaPaint.setAlpha(180);

        haloPaint = new Paint();
        haloPaint.setColor(Color.RED);
        haloPaint.setStrokeWidth(9f * density);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setAntiAlias(true);
        haloPaint.setAlpha(60);

        labelPaint = new Paint();
        labelPaint.setColor(Color.RED);
        labelPaint.setTextSize(20f * density);     // Larger text
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(
                FontLoader.getFont(context, R.font.satellite)
        );
        labelPaint.setFakeBoldText(true);
        labelPaint.setStyle(Paint.Style.FILL);

        labelPaint.setShadowLayer(2f * density,                 // radius in px
                density * 1f,           // offsetX
                density * 1f,           // offsetY
                0xFF000000);            // shadow color (opaque)
    }

    /**
     * Removing the callback needs the view captured by draw; if draw never stored a view, nothing
     * is removed from any queue and only the reference is dropped.
     */
    public void cancelPendingHide() {
        if (pendingHide != null && mapView != null) {
            mapView.removeCallbacks(pendingHide);
        }
        pendingHide = null;
    }

    /**
     * Resets every measurement field to its starting value, so the next draw returns early because
     * measuring is false; the redraw request only happens once draw has stored a view.
     */
    public void hideMeasurement() {
        measuring = false;
        startPoint = null;
        endPoint = null;
        startLocked = false;
        firstPointLocked = false;
        touchActive = false;

        if (mapView != null) mapView.invalidate();
        AppLogger.logger.debug("Distance measurement hidden");
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || canvas == null || mapView == null) return;
        if (!measuring) return;

        // The view is captured only after the measuring check, so the reference is set only once a
        // measurement has actually been drawn.
        this.mapView = mapView; // Store for invalidation
        final Projection proj = mapView.getProjection();

        // Draw start point marker immediately after first tap
        if (startPoint != null) {
            final Point screenPt = proj.toPixels(startPoint, null);
            canvas.drawCircle(screenPt.x, screenPt.y, radius, endpointPaint);
        }

        // Draw line and end point after second tap
        if (startPoint != null && endPoint != null) {
            final Point p1 = proj.toPixels(startPoint, null);
            final Point p2 = proj.toPixels(endPoint, null);

            // Draw end point
            canvas.drawCircle(p2.x, p2.y, radius, endpointPaint);

            // Draw connecting line
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);

            // Pixel length of the line on screen; for example, p1 (100,100) and p2 (400,500) give
            // sqrt(300² + 400²) = 500 px. It is used as the ring's radius, so the ring is centred
            // on the start and passes through the end point.
            final float dist = (float) Math.sqrt((float) Math.pow(p2.x - p1.x, 2) + (float) Math.pow(p2.y - p1.y, 2));
            final float diameterPx = dist;

            // Wide ring with low alpha
            canvas.drawCircle(p1.x, p1.y, diameterPx, haloPaint);
            // Stroke border with higher alpha
            canvas.drawCircle(p1.x, p1.y, diameterPx, areaPaint);

            // Calculate and display distance (haversine)
            final GeoPoint start = startPoint;
            final GeoPoint end = endPoint;
            // Haversine great-circle distance on a sphere with a mean Earth radius of 6371000 m: h
            // is the haversine of the central angle, and 2·atan2(√h, √(1−h)) turns it into the
            // angle in radians.
            double lat1 = Math.toRadians(start.getLatitude());
            double lat2 = Math.toRadians(end.getLatitude());
            double dLat = Math.toRadians(end.getLatitude() - start.getLatitude());
            double dLon = Math.toRadians(end.getLongitude() - start.getLongitude());
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            double distanceMeters = Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) * 2 * 6371000.0;
            String distanceText;

            // Formatting examples: 2345 m gives "2.3 km", 12500 m gives "12 km" (truncated), 5.67
            // m gives "5.7 m", 999.9 m gives "999 m", and anything under 1 m prints as "0 m".
            if (distanceMeters >= 1000) {
                double km = distanceMeters / 1000;
                if (km >= 1.0 && km < 10.0) {
                    distanceText = String.format("%.1f km", km);
                } else {
                    distanceText = String.format("%d km", (int) km);
                }
            } else {
                if (distanceMeters >= 1.0 && distanceMeters < 10.0) {
                    distanceText = String.format("%.1f m", distanceMeters);
                } else {
                    distanceText = String.format("%d m", (int) distanceMeters);
                }
            }

            // Calculate angle of the line
            float deltaX = p2.x - p1.x;
            float deltaY = p2.y - p1.y;
            float angleRad = (float) Math.atan2(deltaY, deltaX);
            // Screen angle of the line in degrees, where y grows downward, in the range −180 to
            // 180; a line pointing left, such as 135°, is turned to 315° (the same as −45°), and
            // −135° becomes 45°, so the text reads left to right.
            float angleDeg = angleRad * 180 / (float) Math.PI;

            // Turn the angle by 180 degrees so the text is not upside down
            if (angleDeg > 90 || angleDeg < -90) angleDeg += 180;

            final Rect textBounds = new Rect();
            labelPaint.getTextBounds(distanceText, 0, distanceText.length(), textBounds);

            // Calculate midpoint for text position
            float midX = (p1.x + p2.x) / 2f;
            float midY = (p1.y + p2.y) / 2f;

            float textX, textY;
            // Both branches place the label at the midpoint moved labelOffset along angleDeg +
            // 90°, which is perpendicular to the line; for a horizontal line (0°) that gives textX
            // = midX and textY = midY + labelOffset, just below the line on screen.
            if (Math.abs(angleDeg) > 60 && Math.abs(angleDeg) < 120) {
                // Line is more vertical
                float offsetAngle = (90 + angleDeg) * (float) Math.PI / 180;
                textX = midX + (float) Math.cos(offsetAngle) * labelOffset;
                textY = midY + (float) Math.sin(offsetAngle) * labelOffset;
            } else {
                // Line is more horizontal
                float offsetAngle = (90 + angleDeg) * (float) Math.PI / 180;
                textX = midX + (float) Math.cos(offsetAngle) * labelOffset;
                textY = midY + (float) Math.sin(offsetAngle) * labelOffset;
            }

            // The canvas is rotated around the label anchor and restored afterwards, so later
            // drawing is not rotated; adding half the text height to y centres the glyphs on the
            // anchor instead of sitting them on its baseline.
            canvas.save();
            canvas.rotate(angleDeg, textX, textY);

            // Draw text
            canvas.drawText(distanceText, textX, textY + textBounds.height() / 2, labelPaint);

            canvas.restore();
        }
    }
}
