/*
 * Draws a square grid over the whole map, with a cell size equal to a round ground distance chosen
 * for the current zoom. On each draw, computeScaleLength measures the screen width in metres along
 * the vertical middle and picks a value from a 1-to-10 series in each decade. draw then scans
 * pixels from the left edge to find how many pixels cover that distance and uses that count as the
 * grid spacing. updateLabel stores a text form of the chosen distance in label.
 */
package app.map.team;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import app.common.ColorResolver;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public final class ScaleOverlay extends Overlay {
    public final Paint paint;
    public String label = "100 m";

    public ScaleOverlay(@NonNull Context context) {
        super(context);

        // The resolved color keeps its RGB, but its alpha byte is replaced with 0x80, about 50%
        // opacity.
        int baseColor = ColorResolver.getColor(context, 2131034164);
        int alphaColor = (0x80 << 24) | (baseColor & 0x00FFFFFF); // 50% alpha

        paint = new Paint();
        paint.setColor(alphaColor);
        paint.setStrokeWidth(9f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Haversine distance in metres on a sphere of radius 6371000 m; dLat and dLon already hold
     * half of the angular difference in radians, so sin(dLat)² is the haversine of the full
     * latitude difference.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        final double R = 6371000.0; // meters
        double dLat = Math.PI * (lat2 - lat1) / 180.0 / 2;
        double dLon = Math.PI * (lon2 - lon1) / 180.0 / 2;

        double a = Math.sin(dLat) * Math.sin(dLat) +
                Math.cos(Math.PI * lat1 / 180.0) * Math.cos(Math.PI * lat2 / 180.0) *
                        Math.sin(dLon) * Math.sin(dLon);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    public static double computeScaleLength(@NonNull MapView mapView) {
        Projection proj = mapView.getProjection();
        int screenWidth = mapView.getWidth();
        IGeoPoint left = proj.fromPixels(0, mapView.getHeight() / 2);
        IGeoPoint right = proj.fromPixels(screenWidth, mapView.getHeight() / 2);

        double actualMeters = distanceMeters(
                left.getLatitude(), left.getLongitude(),
                right.getLatitude(), right.getLongitude()
        );

        // Candidate lengths run 1–10, 10–100, up to 10000–100000, in steps of each decade's base;
        // 10, 100, 1000 and 10000 are added twice, which does not change which value is found.
        List<Double> values = new ArrayList<>();
        for (Double i = 1d; i <= 10d; i += 1d) values.add(i);
        for (Double i = 10d; i <= 100d; i += 10d) values.add(i);
        for (Double i = 100d; i <= 1000d; i += 100d) values.add(i);
        for (Double i = 1000d; i <= 10000d; i += 1000d) values.add(i);
        for (Double i = 10000d; i <= 100000d; i += 10000d) values.add(i);

        // The ranges are fractions of the screen width w. The search takes the largest candidate
        // in (w/5, w/4], then in (w/4, w/3], then in (w/3, w/2], so a grid cell spans about a
        // fifth to a half of the width. For w = 2000 m, (400, 500] holds 500, which is returned;
        // for w = 1300 m, (260, 325] holds 300.
        double idealScale = actualMeters / 2;
        double lowerRange = actualMeters / 3;
        double lowerRange2 = actualMeters / 4;
        double lowerRange3 = actualMeters / 5;

        // 1) <5 to 4 (4–5)
        for (double v : CollectionsKt.sortedDescending(values)) {
            if (v <= lowerRange2 && v > lowerRange3) return v;
        }

        // 2) <4 to 3 (3–4)
        for (double v : CollectionsKt.sortedDescending(values)) {
            if (v <= lowerRange && v > lowerRange2) return v;
        }

        // 3) <3 to 2 (2–3)
        for (double v : CollectionsKt.sortedDescending(values)) {
            if (v <= idealScale && v > lowerRange) return v;
        }

        // 4) clamp to the largest value, otherwise use the smallest one
        double maxValue = values.stream().mapToDouble(Double::doubleValue).max().orElse(100000.0);
        // Used only when no candidate fits any range: a width above 100000 m returns 100000, and
        // any other width, such as one under 2 m, returns 1.
        double minValue = values.stream().mapToDouble(Double::doubleValue).min().orElse(1.0);
        if (actualMeters > maxValue) return maxValue;
        return minValue;
    }

    /**
     * Whole units with rounding: 500 gives "500 m", 2000 gives "2 km", and 1500 also gives "2 km".
     */
    public void updateLabel(double meters) {
        if (meters >= 1000) {
            label = String.format("%.0f km", meters / 1000);
        } else {
            label = String.format("%.0f m", meters);
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || canvas == null || mapView == null) return;

        double targetScaleLength = ScaleOverlay.computeScaleLength(mapView);

        Projection proj = mapView.getProjection();
        int xMargin = 50;
        int yCenter = mapView.getHeight() / 2;

        // Convert a pixel interval back to geo distance
        IGeoPoint left = proj.fromPixels(0, yCenter);
        // Walks right one pixel at a time from the left edge until the ground distance reaches the
        // target; i ends as the pixel width of the chosen length, or equals the map width if the
        // target is never reached.
        int i = 1;
        while (i < mapView.getWidth()) {
            IGeoPoint right2 = proj.fromPixels(i, yCenter);
            double dist = ScaleOverlay.distanceMeters(
                    left.getLatitude(), left.getLongitude(),
                    right2.getLatitude(), right2.getLongitude()
            );
            if (dist >= targetScaleLength) {
                break;
            }
            i++;
        }

        // Target distance not reached within the width: fall back to a quarter of it
        if (i >= mapView.getWidth()) {
            // Fallback spacing is a quarter of the width, or 50 px when the width is under 4 px.
            i = mapView.getWidth() / 4;
            if (i <= 0) i = 50;
        }
        xMargin = i;

        updateLabel(targetScaleLength);

        // Grid geometry uses the canvas clip bounds rather than the map size, with one line
        // through the centre on each axis.
        Rect bounds = canvas.getClipBounds();
        float width = bounds.width();
        float height = bounds.height();

        float xCenter = width / 2;
        float yCenter2 = height / 2;

        // Vertical lines (right and left sides)
        canvas.drawLine(xCenter, 0, xCenter, height, paint);
        float x = xCenter;
        // Lines step outward from the centre by the same spacing on both axes, so the cells are
        // square; the strict > 0 and < width tests leave out lines lying exactly on the edges.
        while ((x -= xMargin) > 0) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        x = xCenter;
        while ((x += xMargin) < width) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        // Horizontal lines from center up and down with same spacing
        canvas.drawLine(0, yCenter2, width, yCenter2, paint);
        float y = yCenter2;
        while ((y -= xMargin) > 0) {
            canvas.drawLine(0, y, width, y, paint);
        }
        y = yCenter2;
        while ((y += xMargin) < height) {
            canvas.drawLine(0, y, width, y, paint);
        }
    }

}
