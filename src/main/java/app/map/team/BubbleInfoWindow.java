/*
 * Shows an osmdroid marker bubble tinted with one fixed color and picks text that stays readable
 * on it. The constructor stores the color and loads the library's bubble layout. Each onOpen first
 * lets the base class fill in the bubble, then repaints the root background, adds padding and
 * recolors the title, description and subdescription texts.
 */
package app.map.team;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.osmdroid.library.R;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public final class BubbleInfoWindow extends MarkerInfoWindow {
    /**
     * ARGB color int; its red, green and blue parts feed the brightness test, and the whole value,
     * alpha included, becomes the background.
     */
    public final int bubbleColor;

    public BubbleInfoWindow(int i, MapView mapView) {
        super(R.layout.bonuspack_bubble, mapView);
        this.bubbleColor = i;
    }

    @Override
    public final void onOpen(Object obj) {
        boolean z;
        super.onOpen(obj);
        int i = this.bubbleColor;
        // Perceived luminance decides between white and black text
        if (((((double) Color.blue(i)) * 0.114d) + (((double) Color.green(i)) * 0.587d) + (((double) Color.red(i)) * 0.299d)) / 255.0d < 0.5d) {
            z = true;
        } else {
            z = false;
        }
        int fgColor = z ? -1 : -16777216;
        // 12 dp in pixels, for example 36 px at density 3; the cast truncates any fraction.
        int paddingPx = (int) (((float) 12) * this.mView.getResources().getDisplayMetrics().density);
        View view = this.mView;
        // Background and padding are applied only when the layout root is a LinearLayout;
        // otherwise only the text views change.
        LinearLayout linearLayout = view instanceof LinearLayout ? (LinearLayout) view : null;
        if (linearLayout != null) {
            linearLayout.setBackground(new ColorDrawable(i));
        }
        if (linearLayout != null) {
            linearLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }
        TextView textView = (TextView) this.mView.findViewById(R.id.bubble_title);
        if (textView != null) {
            textView.setTextColor(fgColor);
        }
        TextView textView2 = (TextView) this.mView.findViewById(R.id.bubble_description);
        if (textView2 != null) {
            textView2.setTextColor(fgColor);
        }
        TextView textView3 = (TextView) this.mView.findViewById(R.id.bubble_subdescription);
        if (textView3 != null) {
            textView3.setTextSize(12.0f);
        }
        if (textView3 != null) {
            textView3.setTextColor(fgColor);
        }
    }
}
