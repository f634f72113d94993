/*
 * Handles OK in the add-POI dialog, which has a private mode and a shared mode chosen by the
 * string held in settings. Both modes require a non-empty trimmed name and a whole-number radius
 * clamped to 10–500. The private mode remembers the chosen group, starts AddCustomPoiCoroutine and
 * closes the dialog. The shared mode checks the team and collection choices, remembers the
 * collection per team and starts CreateSharedPoiTask, handing it the dialog. Validation failures
 * show a toast and keep the dialog open.
 */
package app.map.team;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.lifecycle.LifecycleOwnerKt;

import app.location.SecureKeyStore;
import app.storage.AppSettings;
import androidx.appcompat.app.AlertDialog;
import app.logging.AppLogger;
import app.common.ToastHelper;

import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PoiDialogConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final MapFragment mapFragment;
    public final Spinner teamSpinner;
    public final EditText sharedNameInput;
    public final EditText radiusInput;
    public final EditText sharedRadiusInput;
    public final Ref.ObjectRef teams;
    public final Spinner collectionSpinner;
    public final PozCore pozCore;
    public final Spinner groupSpinner;
    public final Ref.ObjectRef settings;

    public PoiDialogConfirmListener(Ref.ObjectRef settings, EditText nameInput, EditText radiusInput, MapFragment mapFragment, Spinner groupSpinner, PozCore pozCore, AlertDialog dialog, EditText sharedNameInput, EditText sharedRadiusInput, Spinner teamSpinner, Ref.ObjectRef teams, Spinner collectionSpinner) {
        this.settings = settings;
        this.nameInput = nameInput;
        this.radiusInput = radiusInput;
        this.mapFragment = mapFragment;
        this.groupSpinner = groupSpinner;
        this.pozCore = pozCore;
        this.dialog = dialog;
        this.sharedNameInput = sharedNameInput;
        this.sharedRadiusInput = sharedRadiusInput;
        this.teamSpinner = teamSpinner;
        this.teams = teams;
        this.collectionSpinner = collectionSpinner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppLogger.logger.debug("[USR-CLK] POI dialog OK");
        // Any value other than "private", including null, takes the shared branch.
        boolean isPrivate = Intrinsics.areEqual(settings.element, "private");
        int radius;
        if (isPrivate) {
            String name = ToastHelper.getTrimmedText(nameInput);
            String radiusText = ToastHelper.getTrimmedText(radiusInput);
            if (name.length() < 1) {
                ToastHelper.showToast(mapFragment, "POI name cannot be empty", 0);
                return;
            }
            // Radius is clamped to 10..500
            try {
                // For example, "5" and "-20" become 10, "750" becomes 500 and "120" stays 120.
                // Text such as "12.5", "abc" or a number beyond int range throws and is reported
                // below.
                int parsedRadius = Integer.parseInt(radiusText);
                int clampedRadius = 10;
                if (parsedRadius >= 10) {
                    clampedRadius = parsedRadius > 500 ? 500 : parsedRadius;
                }
                radius = clampedRadius;
            } catch (NumberFormatException unused) {
                ToastHelper.showToast(mapFragment, "Please enter a valid radius number", 0);
                return;
            }
            String groupName = groupSpinner.getSelectedItem().toString();
            // The group shown as "Main" is stored on the POI as "_Main", but the remembered last
            // choice saved below keeps the displayed name.
            String poiGroup = Intrinsics.areEqual(groupName, "Main") ? "_Main" : groupName;
            AppSettings appSettings = mapFragment._settingsStorage;
            // _settingsStorage is a late-initialised property; reading it before the fragment sets
            // it throws instead of skipping the save.
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
                throw null;
            }
            ((SecureKeyStore) appSettings.store).saveString("last_private_poi_group", groupName);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mapFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddCustomPoiCoroutine(radius, null, pozCore, mapFragment, name, poiGroup));
            // The dialog closes right after the launch, without waiting for the coroutine to
            // finish.
            dialog.dismiss();
            return;
        }
        String sharedName = ToastHelper.getTrimmedText(sharedNameInput);
        String sharedRadiusText = ToastHelper.getTrimmedText(sharedRadiusInput);
        if (sharedName.length() < 1) {
            ToastHelper.showToast(mapFragment, "POI name cannot be empty", 0);
            return;
        }
        try {
            // The shared radius gets the same parsing and clamping as the private one.
            int parsedRadius = Integer.parseInt(sharedRadiusText);
            int clampedRadius = 10;
            if (parsedRadius >= 10) {
                clampedRadius = parsedRadius > 500 ? 500 : parsedRadius;
            }
            radius = clampedRadius;
        } catch (NumberFormatException unused) {
            ToastHelper.showToast(mapFragment, "Please enter a valid radius number", 0);
            return;
        }
        int selectedItemPosition = teamSpinner.getSelectedItemPosition();
        // The spinner position indexes the teams list directly, so -1 (no selection) or a position
        // past the current list size is rejected before get is called.
        if (selectedItemPosition < 0 || selectedItemPosition >= ((List) teams.element).size()) {
            ToastHelper.showToast(mapFragment, "Please select a valid team", 0);
            return;
        }
        // This check comes before getSelectedItem, which gives null on an empty adapter and would
        // then fail on toString.
        if (collectionSpinner.getAdapter().getCount() == 0) {
            ToastHelper.showToast(mapFragment, "No shared collections available for this team", 0);
            return;
        }
        TeamInfo teamInfo = (TeamInfo) ((List) teams.element).get(selectedItemPosition);
        String collectionName = collectionSpinner.getSelectedItem().toString();
        AppSettings sharedSettings = mapFragment._settingsStorage;
        if (sharedSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
            throw null;
        }
        String teamName = teamInfo.getTeamName();
        // The last collection is remembered separately for each team, keyed by team name, so two
        // teams with the same name share one entry.
        String key = "last_shared_poi_group_team_".concat(teamName);
        ((SecureKeyStore) sharedSettings.store).saveString(key, collectionName);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mapFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreateSharedPoiTask(mapFragment, collectionName, teamInfo, dialog, pozCore, radius, sharedName, null));
    }
}
