/*
 * Click listener that dismisses a given Snackbar, with the index choosing between two variants.
 * Index 0 dismisses silently. Any other value first writes a user-click debug line and then
 * dismisses.
 */
package app.map.team;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.calvivan.xopoz.ui.map.MapFragment;
import app.logging.AppLogger;

public final class SnackbarDismissListener implements View.OnClickListener {
    public SnackbarDismissListener(Snackbar snackbar, int index) {
        this.index = index;
        this.snackbar = snackbar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Snackbar snackbar = this.snackbar;
        switch (index) {
            case 0: {
                MapFragmentCompanion companion = MapFragment.Companion;
                snackbar.dismiss();
                return;
            }
            default: {
                MapFragmentCompanion companion = MapFragment.Companion;
                AppLogger.logger.debug("[USR-CLK] snackbar dismiss");
                snackbar.dismiss();
                return;
            }
        }
    }

    public final int index;
    public final Snackbar snackbar;
}
