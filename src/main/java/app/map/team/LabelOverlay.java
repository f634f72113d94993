/*
 * Draws a text label on an osmdroid map just below a fixed geographic point. The point is
 * converted to screen pixels on every draw, so the label follows panning and zooming. Sizes are
 * given in density-independent units and multiplied by the screen density.
 */
package app.map.team;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.map.MapFragment;
import app.common.FontLoader;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class LabelOverlay extends Overlay {

    public final MapFragment mapFragment;
    public final GeoPoint point;
    public final String text;

    public LabelOverlay(MapFragment mapFragment, GeoPoint point, String text) {
        this.mapFragment = mapFragment;
        this.point = point;
        this.text = text;
    }

    @Override // org.osmdroid.views.overlay.Overlay
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing is drawn on the shadow pass or when either argument is null.
        if (canvas != null && mapView != null && !shadow) {
            Fragment fragment = mapFragment;
            float density = fragment.getResources().getDisplayMetrics().density;
            // Passing null makes the projection allocate and return a new Point.
            Point screenPoint = mapView.getProjection().toPixels(point, null);
            Paint paint = new Paint();
            paint.setColor(-16777216);
            // At density 2.0 this gives text 32 pixels high.
            paint.setTextSize(16.0f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // requireContext throws if the fragment is not attached; the typeface and the Paint
            // are both rebuilt on every draw.
            Typeface typeface = FontLoader.loadTypeface(fragment.requireContext(), R.font.comic_neue_bold);
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);
            // A blurred white glow around the glyphs, 6 dp in radius and alpha 200, keeps the text
            // readable over busy map tiles.
            paint.setShadowLayer(density * 6.0f, 0.0f, 0.0f, Color.argb(200, 255, 255, 255));
            float x = screenPoint.x;
            // Label sits slightly below the point
            float y = screenPoint.y + (15.0f * density);
            canvas.drawText(text, x, y, paint);
        }
    }
}
