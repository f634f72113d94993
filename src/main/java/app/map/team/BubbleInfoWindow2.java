package app.map.team;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.osmdroid.library.R;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/**
 * Custom InfoWindow that paints the bubble in the given color
 * and chooses readable text (black/white) for it.
 *
 * Targets the inflated bubble view and its known IDs. If any child is missing, it is skipped.
 */
public final class BubbleInfoWindow2 extends MarkerInfoWindow {
    public final int bubbleColor;

    public BubbleInfoWindow2(final int bubbleColor, final MapView mapView) {
        super(R.layout.bonuspack_bubble, mapView);
        this.bubbleColor = bubbleColor;
    }

    @Override
    public void onOpen(final Object item) {
        // The base open runs first, so the colors and sizes set below are applied last.
        super.onOpen(item);

        // Resolve readable foreground for the given background
        int bg = bubbleColor;
        // Rec. 601 luma weights give brightness from 0 to 1. For example, pure red (255, 0, 0)
        // gives 0.299.
        double y = (0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg)) / 255.0;
        // True when luma is under 0.5, which selects white text. Red at 0.299 gets white text, and
        // white at 1.0 gets black.
        final boolean lightBg = y < 0.5;
        final int fgText = lightBg ? 0xFFFFFFFF : 0xFF000000;

        // Dp padding → px
        final int padPx = (int) (12 * mView.getResources().getDisplayMetrics().density);

        // Root container
        View root = mView;
        // Background and padding apply only when the root is a LinearLayout. Any other root keeps
        // its layout's own look.
        LinearLayout container = (root instanceof LinearLayout) ? (LinearLayout) root : null;

        if (container != null) {
            container.setBackground(new ColorDrawable(bg));
        }
        if (container != null) {
            container.setPadding(padPx, padPx, padPx, padPx);
        }

        // Texts
        final TextView title = mView.findViewById(R.id.bubble_title);
        final TextView desc = mView.findViewById(R.id.bubble_description);
        final TextView sub = mView.findViewById(R.id.bubble_subdescription);

        // Each text view is optional, and a missing one is skipped.
        if (title != null) title.setTextColor(fgText);
        if (desc != null) desc.setTextColor(fgText);
        if (sub != null) {
            sub.setTextSize(12f);
            sub.setTextColor(fgText);
        }
    }

}
