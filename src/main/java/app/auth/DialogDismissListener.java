/*
 * Click handler for dialog buttons that dismisses the dialog on every path. The kind chosen at
 * construction only decides whether a debug line is also logged: kind 0 logs for the crash warning
 * and kind 1 for the OS kill warning.
 */
package app.auth;

import android.content.DialogInterface;

import com.calvivan.xopoz.MainActivity;
import app.logging.AppLogger;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; kinds 2 to 7 and any other value, negatives included, behave
     * alike and only dismiss.
     */
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is never read, so every button of a dialog that shares one listener
        // gets the same behaviour.
        switch (this.kind) {
            case 0: {
                MainActivityCompanion companion = MainActivity.Companion;
                dialogInterface.dismiss();
                AppLogger.logger.debug("Crash warning acknowledged by user");
                return;
            }
            case 1: {
                MainActivityCompanion companion = MainActivity.Companion;
                dialogInterface.dismiss();
                AppLogger.logger.debug("OS kill warning acknowledged by user");
                return;
            }
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
