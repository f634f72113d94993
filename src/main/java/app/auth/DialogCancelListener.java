/*
 * Closes a dialog when its cancel button is tapped. Every action dismisses the same stored dialog;
 * the actions differ only in the log line written before dismissing, and action 0 writes none.
 */
package app.auth;

import android.view.View;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.map.MapFragment;

import app.map.team.MapFragmentCompanion;
import android.app.Dialog;
import app.logging.AppLogger;

public final class DialogCancelListener implements View.OnClickListener {
    /** Selects which cancel handler runs. */
    public final int action;
    public final Dialog dialog;

    public DialogCancelListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog alertDialog = this.dialog;
        switch (this.action) {
            case 0: {
                MainActivityCompanion companion = MainActivity.Companion;
                alertDialog.dismiss();
                break;
            }
            case 1: {
                MapFragmentCompanion companion = MapFragment.Companion;
                AppLogger.logger.info("[USR-CLK] create collection cancel");
                alertDialog.dismiss();
                break;
            }
            case 2: {
                AppLogger.logger.info("[USR-CLK] delete servers cancel");
                alertDialog.dismiss();
                break;
            }
            // Every action value other than 0, 1 and 2 lands here, including negative values.
            default: {
                AppLogger.logger.info("[USR-CLK] manage styles cancel");
                alertDialog.dismiss();
                break;
            }
        }
    }
}
