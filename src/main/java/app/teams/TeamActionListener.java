/*
 * Handles the buttons on a team entry, choosing by the action code set at construction: 0 opens
 * the fragment's rename dialog, 1 shows a dialog with a group ticket for adding a member, 2 shows
 * an edit dialog for name and colour, and any other value asks to confirm deletion. Each branch
 * logs the click first, builds its dialog from the fragment's context, and wires the dialog's
 * buttons to separate listener classes.
 */
package app.teams;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvivan.xopoz.model.Krypto;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import adapter.ColorSpinnerAdapter;
import app.auth.FilterOrSaveListener;
import app.core.ColorPalette;
import app.location.SecureKeyStore;
import app.map.team.ActionClickListener;
import app.map.team.DialogClickListener;
import app.points.coroutines.DialogDismissListener;
import app.logging.AppLogger;
import app.common.ToastHelper;

import java.util.Arrays;

public final class TeamActionListener implements View.OnClickListener {
    public final int action;
    public final TeamInfo team;
    public final TeamsFragment fragment;

    public TeamActionListener(int action, TeamInfo team, TeamsFragment fragment) {
        this.action = action;
        this.team = team;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppLogger logger = AppLogger.logger;
                logger.debug("[USR-CLK] insert team key: " + this.team.getTeamName());
                // Action 0 reuses the fragment's rename dialog; the team is used only in the log
                // text.
                this.fragment.showRenameDialog();
                break;
            case 1:
                AppLogger logger2 = AppLogger.logger;
                TeamInfo teamInfo = this.team;
                logger2.debug("[USR-CLK] add member to " + teamInfo.getTeamName());
                TeamsFragment teamsFragment = this.fragment;
                View inflate = LayoutInflater.from(teamsFragment.requireContext()).inflate(2131492936, null);
                TextView textView = (TextView) inflate.findViewById(2131297124);
                Button button = (Button) inflate.findViewById(2131296977);
                Button button2 = (Button) inflate.findViewById(2131296898);
                ImageView imageView = (ImageView) inflate.findViewById(2131296899);
                try {
                    // The ticket is generated from the team's secId and the key stored for that
                    // secId in the fragment's SecureKeyStore.
                    SecureKeyStore secureKeyStore = teamsFragment._envData;
                    String secId = teamInfo.getSecId();
                    String generateGroupTicket;
                    try {
                        byte[] teamKey = secureKeyStore.getTeamKey(secId);
                        generateGroupTicket = Krypto.Companion.generateGroupTicket(secId, teamKey);
                    } catch (Exception cause) {
                        AppLogger.logger.error("Failed to generate group ticket for team: ".concat(secId), new Object[0], cause);
                        throw new Exception("Failed to generate group ticket for team: ".concat(secId), cause);
                    }
                    // The same ticket string the user sees is passed to both button listeners.
                    textView.setText(generateGroupTicket);
                    AlertDialog.Builder builder = new AlertDialog.Builder(teamsFragment.requireContext());
                    builder.setView(inflate);
                    builder.setCancelable(true);
                    AlertDialog create = builder.create();
                    Window window = create.getWindow();
                    // getWindow can be null, so the transparent background is applied only when a
                    // window exists.
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    button.setOnClickListener(new DialogClickListener(teamInfo, teamsFragment, generateGroupTicket, create, 3));
                    button2.setOnClickListener(new FilterOrSaveListener(teamInfo, generateGroupTicket, imageView, 8));
                    create.show();
                    break;
                } catch (Exception e) {
                    AppLogger logger3 = AppLogger.logger;
                    logger3.error("Failed to generate group ticket for team: " + teamInfo.getTeamName(), new Object[0], e);
                    Context context = teamsFragment.requireContext();
                    ToastHelper.show("Error generating group ticket: ", e.getMessage(), context, 1);
                    break;
                }
            case 2:
                AppLogger logger4 = AppLogger.logger;
                TeamInfo teamInfo2 = this.team;
                logger4.debug("[USR-CLK] edit team: " + teamInfo2.getTeamName());
                Fragment fragment2 = this.fragment;
                View inflate2 = LayoutInflater.from(fragment2.requireContext()).inflate(2131492926, null);
                EditText editText = (EditText) inflate2.findViewById(2131297076);
                Spinner spinner = (Spinner) inflate2.findViewById(2131297072);
                Button button3 = (Button) inflate2.findViewById(2131296420);
                Button button4 = (Button) inflate2.findViewById(2131296938);
                // The current name is prefilled and fully selected, so typing replaces it.
                editText.setText(teamInfo2.getTeamName());
                editText.selectAll();
                ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(fragment2.requireContext());
                spinner.setAdapter(colorSpinnerAdapter);
                // The spinner starts at the team colour as an uppercase #RRGGBB string, keeping
                // only the low 24 bits, e.g. 0xFF3366CC becomes #3366CC; a colour of 0 selects
                // ColorPalette.defaultHex instead.
                spinner.setSelection(colorSpinnerAdapter.indexOf(teamInfo2.getColor() != 0 ? String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(teamInfo2.getColor() & 16777215)}, 1)) : ColorPalette.defaultHex));
                AlertDialog create2 = new AlertDialog.Builder(fragment2.requireContext()).setView(inflate2).create();
                Window window2 = create2.getWindow();
                if (window2 != null) {
                    window2.setBackgroundDrawableResource(android.R.color.transparent);
                }
                button3.setOnClickListener(new DialogDismissListener(create2, 7));
                button4.setOnClickListener(new ActionClickListener(editText, colorSpinnerAdapter, spinner, fragment2, teamInfo2, create2, 2));
                create2.show();
                break;
            default:
                AppLogger logger5 = AppLogger.logger;
                TeamInfo teamInfo3 = this.team;
                logger5.debug("[USR-CLK] delete team: " + teamInfo3.getTeamName());
                TeamsFragment teamsFragment2 = this.fragment;
                // Deletion is not done here: the positive button hands off to TeamDialogListener
                // with action 0, and Cancel has a null listener, so it just closes the dialog.
                new AlertDialog.Builder(teamsFragment2.requireContext()).setTitle("Delete Team").setMessage("Are you sure you want to delete \"" + teamInfo3.getTeamName() + "\"?\n\nThis action cannot be undone. All team data and member associations will be permanently removed.").setPositiveButton("Delete", new TeamDialogListener(0, teamInfo3, teamsFragment2)).setNegativeButton("Cancel", null).show();
                break;
        }
    }
}
