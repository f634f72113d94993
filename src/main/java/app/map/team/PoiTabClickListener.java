/*
 * Handles a click on one of the two POI tabs. It logs the click and asks
 * PoiDialogContinuation.switchTab to show the chosen tab, passing along the same labels, layouts,
 * fragment and state it was built with. The mode, fixed at construction, selects the tab name: 0
 * means "private" and any other value means "shared".
 */
package app.map.team;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivan.xopoz.ui.map.MapFragment;

import logging.AppLogger;

public final class PoiTabClickListener implements View.OnClickListener {
    public final LinearLayout firstLayout;
    public final TextView firstLabel;
    public final MapFragment mapFragment;
    public final int mode;
    public final LinearLayout secondLayout;
    public final TextView secondLabel;
    public final m3.n_2 state;

    /**
     * Both modes pass the two label/layout pairs to switchTab in the same order, so only the tab
     * name differs between the listeners.
     */
    public PoiTabClickListener(m3.n_2 stateHolder, TextView textView, MapFragment mapFragment, TextView textView2, LinearLayout linearLayout, LinearLayout linearLayout2, int i) {
        this.mode = i;
        this.state = stateHolder;
        this.firstLabel = textView;
        this.mapFragment = mapFragment;
        this.secondLabel = textView2;
        this.firstLayout = linearLayout;
        this.secondLayout = linearLayout2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppLogger.logger.info("[USR-CLK] POI tab private");
                MapFragment mapFragment = this.mapFragment;
                PoiDialogContinuation.switchTab(this.state, this.firstLabel, mapFragment, this.secondLabel, this.firstLayout, this.secondLayout, "private");
                return;
            default:
                AppLogger.logger.info("[USR-CLK] POI tab shared");
                MapFragment mapFragment2 = this.mapFragment;
                PoiDialogContinuation.switchTab(this.state, this.firstLabel, mapFragment2, this.secondLabel, this.firstLayout, this.secondLayout, "shared");
                return;
        }
    }
}
