/*
 * Handles the Teams screen's menu buttons by action code: 0 opens a create-team dialog, 1 opens
 * the fragment's rename dialog for joining, and any other value launches a QR scanner through the
 * fragment's barcode launcher. Actions 0 and 1 first check network availability through the
 * fragment's SecureKeyStore and show an explanatory alert instead when offline.
 */
package app.teams;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.calvivan.xopoz.ui.teams.TeamsFragment;

import app.location.SecureKeyStore;
import app.map.team.DialogClickListener;
import app.points.coroutines.DialogDismissListener;
import barcode.BarcodeOptions;
import app.logging.AppLogger;

import java.util.Arrays;
import java.util.HashMap;

public final class TeamsMenuListener implements View.OnClickListener {
    public final int action;
    public final TeamsFragment fragment;

    public TeamsMenuListener(TeamsFragment teamsFragment, int i) {
        this.action = i;
        this.fragment = teamsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppLogger.logger.debug("[USR-CLK] create team");
                TeamsFragment teamsFragment2 = this.fragment;
                SecureKeyStore secureKeyStore = teamsFragment2._envData;
                // Without a network the create dialog is never inflated; the alert's OK button has
                // a null listener, so it just closes.
                if (!secureKeyStore.isNetworkAvailable()) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(teamsFragment2.requireContext());
                    alertDialogBuilder.setTitle("Team Management");
                    alertDialogBuilder.setMessage("Team management cannot be done without network connection.");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                    break;
                } else {
                    View inflate = LayoutInflater.from(teamsFragment2.requireContext()).inflate(2131492920, null);
                    EditText editText = (EditText) inflate.findViewById(2131297077);
                    CheckBox checkBox = (CheckBox) inflate.findViewById(2131296886);
                    Button button = (Button) inflate.findViewById(2131296487);
                    Button button2 = (Button) inflate.findViewById(2131296420);
                    AlertDialog.Builder builder = new AlertDialog.Builder(teamsFragment2.requireContext());
                    builder.setView(inflate);
                    builder.setCancelable(true);
                    AlertDialog create = builder.create();
                    Window window = create.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // The create button gets the name field, checkbox, fragment and dialog, while
                    // the cancel button gets only the dialog.
                    button.setOnClickListener(new DialogClickListener(editText, checkBox, teamsFragment2, create, 5));
                    button2.setOnClickListener(new DialogDismissListener(create, 6));
                    create.show();
                    break;
                }
            case 1:
                AppLogger.logger.debug("[USR-CLK] join team");
                TeamsFragment teamsFragment3 = this.fragment;
                SecureKeyStore secureKeyStore2 = teamsFragment3._envData;
                if (!secureKeyStore2.isNetworkAvailable()) {
                    MaterialAlertDialogBuilder alertDialogBuilder2 = new MaterialAlertDialogBuilder(teamsFragment3.requireContext());
                    alertDialogBuilder2.setTitle("Team Management");
                    alertDialogBuilder2.setMessage("Team management cannot be done without network connection.");
                    alertDialogBuilder2.setPositiveButton("OK", null);
                    alertDialogBuilder2.show();
                    break;
                } else {
                    // Joining by typed key goes through showRenameDialog, the same dialog
                    // TeamActionListener opens for action 0.
                    teamsFragment3.showRenameDialog();
                    break;
                }
            default:
                AppLogger.logger.debug("[USR-CLK] join team scan QR");
                // Scanning has no network check; the options limit the scanner to QR codes and
                // pass extras for the prompt text, no beep and a locked orientation.
                BarcodeOptions barcodeOptions = new BarcodeOptions();
                barcodeOptions.formats = Arrays.asList(new String[]{"QR_CODE"});
                HashMap hashMap = barcodeOptions.extras;
                hashMap.put("PROMPT_MESSAGE", "Scan team QR code");
                Boolean bool = Boolean.FALSE;
                hashMap.put("BEEP_ENABLED", bool);
                hashMap.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                ActivityResultLauncher<BarcodeOptions> barcodeLauncher = this.fragment._barcodeLauncher;
                // The scan result goes to the callback the fragment registered for
                // _barcodeLauncher, not back to this listener.
                barcodeLauncher.launch(barcodeOptions);
                return;
        }
    }
}
