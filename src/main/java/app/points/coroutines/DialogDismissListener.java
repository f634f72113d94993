/*
 * Closes the AlertDialog it holds when the button it is set on is clicked. Kind only decides
 * whether a debug line is logged first: kinds 6 and 8 log their own messages, and any other value
 * outside 0..8 logs the track-cancel message. Kinds 0 to 5 and 7 dismiss with no log.
 */
package app.points.coroutines;

import android.app.AlertDialog;
import android.view.View;

import app.logging.AppLogger;

public final class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public final int kind;

    public DialogDismissListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                AppLogger.logger.debug("[USR-CLK] create team cancel");
                dialog.dismiss();
                break;

            case 7:
                dialog.dismiss();
                break;

            case 8:
                AppLogger.logger.debug("[USR-CLK] export-track-cancel");
                dialog.dismiss();
                break;

            // Any kind outside 0..8, including negative values, ends here and logs before
            // dismissing.
            default:
                AppLogger.logger.debug("[USR-CLK] create-my-track-cancel");
                dialog.dismiss();
        }
    }
}
