package app.export;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * View binding of the map's slider panels (reality_level_panel, xscale_panel): a slider and its
 * value label.
 */
public final class RealityBinding {
    public final LinearLayout root;
    public final SeekBar seekBar;
    public final TextView label;

    public RealityBinding(LinearLayout root, SeekBar seekBar, TextView label) {
        this.root = root;
        this.seekBar = seekBar;
        this.label = label;
    }
}
