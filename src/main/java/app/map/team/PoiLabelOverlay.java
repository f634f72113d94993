/*
 * Draws the name of one point of interest as centered text just below its map position. Each
 * non-shadow draw builds a fresh black paint with a white glow, using the fragment's density and
 * Roboto font, then projects the point to pixels and draws the name there.
 */
package app.map.team;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.common.FontLoader;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.map.MapFragment;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class PoiLabelOverlay extends Overlay {
    public final MapFragment mapFragment;
    public final Poi poi;

    public PoiLabelOverlay(MapFragment mapFragment, Poi poi) {
        this.mapFragment = mapFragment;
        this.poi = poi;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean z) {
        if (canvas != null && mapView != null && !z) {
            // Density and font come from the fragment, so drawing needs the fragment attached;
            // requireContext throws otherwise.
            float f = this.mapFragment.getResources().getDisplayMetrics().density;
            int color = -16777216;
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setTextSize(16.0f * f);
            paint.setAntiAlias(true);
            paint.setTypeface(FontLoader.getFont(this.mapFragment.requireContext(), R.font.roboto));
            paint.setTextAlign(Paint.Align.CENTER);
            // A translucent white shadow with zero offset forms a halo that keeps the black text
            // readable over dark tiles.
            paint.setShadowLayer(6.0f * f, 0.0f, 0.0f, Color.argb(200, 255, 255, 255));
            Point pixels = mapView.getProjection().toPixels(new GeoPoint(this.poi.getLatitude(), this.poi.getLongitude()), (Point) null);
            // The baseline sits 15 dp below the point, for example 45 px lower at density 3, so
            // the text clears the point itself.
            canvas.drawText(this.poi.getName(), (float) pixels.x, ((float) pixels.y) + (15.0f * f), paint);
        }
    }
}
