/*
 * Routes click events for many screens through one View.OnClickListener. Each instance holds an
 * action number and two untyped objects, and onClick casts target and data to the types that
 * action expects before running it. Action 0 handles navigation-drawer menu items on the main
 * activity: by item id it opens drawer fragments, dialogs, the run toggle, an emergency alert flow
 * and external links, and then closes the drawers. The other actions cover theme cycling, geofence
 * deletion, share and attribution links, collection creation, JSON import, folder editing, device
 * removal, attachment clicks and snackbar actions, with group renaming as the default. Several
 * actions launch coroutines on a fragment's lifecycle scope, so onClick returns before that work
 * finishes.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.UiUpdateLambda;
import app.common.StringFormat;
import app.core.RunMeter;
import app.core.RunTrackSaveCoroutine;
import app.location.LocationServiceControl;
import app.location.SecureKeyStore;
import app.logging.AppLogger;
import app.map.team.AppUtils;
import app.map.team.MapFragmentAction;
import app.map.team.RealityPanelFragment;
import app.map.team.SnackbarDismissListener;
import app.map.team.UpdateSpeedCoroutine;
import app.map.team.XScalePanelFragment;
import app.nav.menu.DeviceIdGenerator;
import app.points.coroutines.ConfirmDialogListener;
import app.points.coroutines.EditFolderCoroutine;
import app.points.coroutines.TrackGroupDialogListener;
import app.settings.ExportFormatDialogFragment;
import app.storage.StorageHubProvider;
import app.support.ticket.AttachmentAdapter;
import app.support.ticket.AttachmentViewHolder;
import app.trackmanager.TrackManagerFragment;
import app.ui.binding.MapBinding;
import com.google.android.material.snackbar.Snackbar;
import geofencing.GeoFenceMonitorDeleter;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.dto.GeoFenceMonitorDto;
import app.map.team.ResultDispatcher;
import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.model.DateTime;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.MenuItem;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment;
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment;
import com.calvivan.xopoz.ui.map.MapFragment;
import com.calvivan.xopoz.ui.points.PointsFragment;
import com.calvivan.xopoz.ui.settings.SettingsFragment;
import com.calvivan.xopoz.ui.test.TestFragment;

import java.util.ArrayList;
import java.util.List;

// Shared click listener; the action number selects which UI action runs
@SuppressWarnings("all")
public final class ClickDispatcher implements View.OnClickListener {
  /**
   * Fixed at construction. Cases 0 to 10 are handled explicitly, and every other value, including
   * negatives, reaches the group-rename default and its casts.
   */
  public final int action;
  /**
   * What this holds depends on action: an activity, fragment, dialog, view, DTO or string. It must
   * match the type the chosen case casts to, or onClick throws ClassCastException.
   */
  public final Object target;
  /**
   * Paired with target per action. In several cases the roles swap, for example case 4 takes the
   * fragment from target while case 6 takes it from data.
   */
  public final Object data;
  /**
   * Only stores references. Nothing here checks that target and data suit the action, so a
   * mismatch surfaces only when the view is clicked.
   */
  public ClickDispatcher(Object target,int action,Object data) {
    super();
    this.action = action;
    this.target = target;
    this.data = data;
  }
  @Override
  public final void onClick(View view) {
    Object dataObj = this.data;
    Object targetObj = this.target;
    switch(action) {
      case 0: {
        // navigation drawer menu item
        final MenuItem menuItem = (MenuItem)dataObj;
        final MainActivity mainActivity = (MainActivity)targetObj;
        String itemId = menuItem.getId();
        // The hash picks a candidate branch quickly, and the equals check inside each case
        // confirms it. An id that merely shares a hash with a known one therefore reaches the
        // warning instead of running the action.
        switch (itemId.hashCode()) {
          case -2027966037:
            {
              if (itemId.equals("geofencing_manager")) {
                try {
                  // close any open drawer fragment first
                  mainActivity.closeDrawerFragment();
                  // Runs before the transaction is built. The same close, show, replace and record
                  // sequence recurs for the geofencing and test items.
                  mainActivity.showDrawerContainer();
                  GeoFencingManagerFragment geoFencingManagerFragment = new GeoFencingManagerFragment();
                  FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                  FragmentTransaction transaction = fragmentManager.beginTransaction();
                  // put the fragment into the drawer container
                  transaction.replace(/*drawerContainer =*/2131296552, geoFencingManagerFragment, null);
                  // commit() schedules the transaction rather than running it at once, so the
                  // fragment may not be attached yet when the lines below run.
                  transaction.commit();
                  // track the fragment so it can be removed later
                  mainActivity.drawerFragment = geoFencingManagerFragment;
                  DrawerLayout drawerLayout = mainActivity.drawerLayout;
                  // The drawers are closed here and again after the outer switch once this branch
                  // finishes.
                  drawerLayout.closeDrawers();
                  AppLogger.logger.debug("[NAV] Added GeoFencing Manager fragment to drawer container");
                } catch (Exception e) {
                  // Any failure in the sequence is logged and swallowed. Steps that already ran,
                  // such as clearing the previous drawer fragment, stay in effect.
                  AppLogger.logger.error("[NAV] Error navigating to GeoFencing Manager fragment", new Object[0], e);
                }
              }
              else {
                // log unknown id
                AppLogger.logger.warn("Unknown menu item ID: " + itemId);
              }
              break;
            }
          case -1906540332:
            {
              if (itemId.equals("open_map_file")) {
                try {
                  AppLogger.logger.debug("Opening MBTiles file picker for advanced users");
                  // open the file picker ui
                  mainActivity.trackImportLauncher.launch(new String[]{"*/*"});
                  // The toast appears as the picker opens, telling the user what kind of file to
                  // choose.
                  Toast.makeText(mainActivity, "Select MBTiles file for offline map", Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                  AppLogger.logger.error("Error opening MBTiles file picker", new Object[0], e);
                  Toast.makeText(mainActivity, "Error opening file picker", Toast.LENGTH_SHORT).show();
                }
              }
              else {
                // log unknown id
                AppLogger.logger.warn("Unknown menu item ID: " + itemId);
              }
              break;
            }
          case -1854767153:
            {
              if (itemId.equals("support")) {
                try {
                  DrawerLayout drawerLayout = mainActivity.drawerLayout;
                  drawerLayout.closeDrawers();
                  // A fresh store is built per click only to ask about network availability.
                  // Offline users get a plain message dialog instead of the support choices.
                  SecureKeyStore secureKeyStore = new SecureKeyStore(mainActivity);
                  boolean isNetworkAvailable = secureKeyStore.isNetworkAvailable();
                  // no connection fallback dialog
                  if (!isNetworkAvailable) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                    alertDialogBuilder.setTitle("Support");
                    alertDialogBuilder.setMessage(mainActivity.getString(2131951900));
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                  }
                  else {
                    // inflate the choices layout
                    View inflated = mainActivity.getLayoutInflater().
                      inflate(/*support choices layout*/2131492939,
                      null);
                    // custom view dialog
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(mainActivity);
                    alertDialogBuilder2.setView(inflated);
                    // create() is used instead of show() so the dialog instance exists before the
                    // two button listeners are built around it.
                    AlertDialog alertDialog2 = alertDialogBuilder2.create();
                    // transparent window background behind the custom layout
                    Window window = alertDialog2.getWindow();
                    // getWindow() can return null, and then the default dialog background stays.
                    if (window != null) {
                      window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    Button firstButton = (Button)inflated.findViewById(2131296494);
                    // Both buttons use DrawerItemClickListener with the same dialog and activity,
                    // and differ only by the action numbers 2 and 3.
                    firstButton.setOnClickListener(new DrawerItemClickListener(alertDialog2, mainActivity,2));
                    Button secondButton = (Button)inflated.findViewById(2131297202);
                    secondButton.setOnClickListener(new DrawerItemClickListener(alertDialog2, mainActivity,3));
                    alertDialog2.show();
                  }
                } catch (Exception e4) {
                  AppLogger.logger.error("Error showing support options dialog", new Object[0], e4);
                }
              }
              else {
                // log unknown id
                AppLogger.logger.warn("Unknown menu item ID: " + itemId);
              }
              break;
            }
          case -1719629763:
            {
              if (itemId.equals("geofencing")) {
                try {
                  // close any open drawer fragment first
                  mainActivity.closeDrawerFragment();
                  mainActivity.showDrawerContainer();
                  GeoFencingFragment geofencingFragment = new GeoFencingFragment();
                  FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                  FragmentTransaction transaction = fragmentManager.beginTransaction();
                  // put the fragment into the drawer container
                  transaction.replace(/*drawerContainer =*/2131296552, geofencingFragment, null);
                  transaction.commit();
                  // track the fragment so it can be removed later
                  mainActivity.drawerFragment = geofencingFragment;
                  DrawerLayout drawerLayout = mainActivity.drawerLayout;
                  drawerLayout.closeDrawers();
                  AppLogger.logger.debug("[NAV] Added GeoFencing fragment to drawer container");
                } catch (Exception e) {
                  AppLogger.logger.error("[NAV] Error navigating to GeoFencing fragment", new Object[0], e);
                }
              }
              else {
                // log unknown id
                AppLogger.logger.warn("Unknown menu item ID: " + itemId);
              }
              break;
            }
          case -865716088:
            {
              if (itemId.equals("tracks")) {
                // track manager
                mainActivity.showTrackManager(null);
              }
              else {
                // log unknown id
                AppLogger.logger.warn("Unknown menu item ID: " + itemId);
              }
              break;
            }
          case -750218286:
            if (itemId.equals("xscale")) {
              try {
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                drawerLayout.closeDrawers();
                XScalePanelFragment xScalePanelFragment = new XScalePanelFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                // Shown as a dialog fragment under the tag XScalePanel rather than placed in the
                // drawer container, so drawerFragment is left unchanged.
                xScalePanelFragment.show(fragmentManager, "XScalePanel");
                AppLogger.logger.debug("[NAV] Opened xScale panel");
              } catch (Exception e) {
                AppLogger.logger.error("[NAV] Error opening xScale panel", new Object[0], e);
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case -513486405:
            if (itemId.equals("export_trail")) {
              try {
                // show export trail dialog from navigation drawer
                ExportFormatDialogFragment exportFormatDialogFragment = new ExportFormatDialogFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                // Also shown as a tagged dialog fragment. Unlike the panels, this branch does not
                // close the drawers itself and relies on the close after the switch.
                exportFormatDialogFragment.show(fragmentManager, "ExportTrailDialog");
                AppLogger.logger.debug("Export trail dialog shown from navigation drawer");
              } catch (Exception e) {
                AppLogger.logger.error("Error showing export trail dialog", new Object[0], e);
                Toast.makeText(mainActivity, "Error showing export dialog", Toast.LENGTH_SHORT).show();
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case 113291:
            if (itemId.equals("run")) {
              // run state before this toggle
              boolean wasRunning = RunMeter.running;
              if (!wasRunning) {
                // start: seed the run meter
                RunMeter.startElapsed = SystemClock.elapsedRealtime();
                // Stays zero while a run is active. The stop branch overwrites it with the stop
                // instant before elapsedMillis() is logged and shown.
                RunMeter.lastElapsed = 0L;
                RunMeter.startTime = DateTime.Companion.now();
                RunMeter.running = true;
                AppLogger.logger.debug("RunMeter.start() at " + RunMeter.startTime);
                // Paired with setRunActive(false) in the stop branch, so the location service sees
                // the same state as RunMeter.running.
                LocationServiceControl.setRunActive(true);
                // label flips to "Stop" so the user can halt the run
                mainActivity.updateRunMenuCell("Stop", "stop_24px");
              }
              else {
                if (wasRunning) {
                  // The stop instant is captured before running is cleared and before the track
                  // name and save are prepared.
                  RunMeter.lastElapsed = SystemClock.elapsedRealtime();
                  RunMeter.running = false;
                  DateTime startTime = RunMeter.startTime;
                  DateTime endTime = DateTime.Companion.now();
                  // track name from the start time
                  String humanReadable = startTime.toHumanReadable();
                  // The name is "Run " followed by the start time's readable text, so two runs
                  // started at different times get different names.
                  String trackName = StringFormat.concat("Run ", humanReadable);
                  AppLogger.logger.debug("RunMeter.stopAndSave() after " + RunMeter.elapsedMillis() + "ms \u2014 saving '" + trackName + "'");
                  // persist the track
                  BuildersKt.launch(RunMeter.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RunTrackSaveCoroutine(trackName, startTime, endTime, null));
                }
                LocationServiceControl.setRunActive(false);
                // label reverts to "Run"
                mainActivity.updateRunMenuCell("Run", "directions_run_24px");
              }
              // Called for both start and stop, after the meter state and the menu label are
              // updated.
              DeviceIdGenerator.handleUserClick(mainActivity);
              try {
                // nav to map
                NavController navController = Navigation.findNavController(mainActivity, 2131296790);
                navController.navigate(2131296805, null, MainActivity.buildNavOptions(navController));
              } catch (Exception e3) {
                AppLogger.logger.warn(e3, "toggleRunSession: navigate to map failed");
              }
              // find the MapFragment among the child fragments of the container
              Fragment containerFragment = mainActivity.getSupportFragmentManager().findFragmentById(2131296790);
              FragmentManager childManager;
              Iterable fragments;
              MapFragment mapFragment;
              if (containerFragment != null && (childManager = containerFragment.getChildFragmentManager()) != null && (fragments = childManager.getFragments()) != null) {
                // Every MapFragment child is collected and the first is used. With none found, or
                // a null container or list, mapFragment is null and the map updates below are
                // skipped.
                ArrayList list = new ArrayList<>();
                for (Object obj : fragments) {
                  if (obj instanceof MapFragment) {
                    list.add(obj);
                  }
                }
                mapFragment = list.isEmpty() ? null : (MapFragment)list.get(0);
              } else {
                mapFragment = null;
              }
              // propagate start or stop to the map
              if (!wasRunning) {
                if (mapFragment != null) {
                  mapFragment.onRunStarted();
                }
              } else if (mapFragment != null) {
                mapFragment.onRunStopped();
                if (mapFragment.hasBinding()) {
                  MapBinding mapBinding = mapFragment.binding;
                  // Shows the final duration once on stop. For example, 90000 elapsed milliseconds
                  // are passed to formatDuration, which decides the text format.
                  String elapsed = AppUtils.formatDuration(RunMeter.elapsedMillis());
                  mapBinding.elapsedText.setText(elapsed);
                }
                LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(mapFragment);
                // The speed refresh runs in the map fragment's lifecycle scope, so it is cancelled
                // if that fragment is destroyed.
                BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateSpeedCoroutine(mapFragment, null));
                if (mapFragment.hasBinding()) {
                  MapFragmentAction mapFragmentAction = new MapFragmentAction(mapFragment, 4);
                  // The task is stored on the fragment before posting, so the fragment holds a
                  // reference to the pending hide. It runs 60000 ms, one minute, after the stop.
                  mapFragment.pendingHideRunnable = mapFragmentAction;
                  MapBinding mapBinding2 = mapFragment.binding;
                  mapBinding2.runPanel.postDelayed(mapFragmentAction, 60000L);
                }
              }
              // Chosen from the state before the toggle, so the log reads run-start when a run
              // begins and run-stop when it ends.
              String breadcrumb = !wasRunning ? "start" : "stop";
              AppLogger.logger.debug("[USR-CLK] run-" + breadcrumb);
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case 3556498:
            // test fragment
            if (itemId.equals("test")) {
              try {
                mainActivity.closeDrawerFragment();
                mainActivity.showDrawerContainer();
                TestFragment testFragment = new TestFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // put the fragment into the drawer container
                transaction.replace(/*drawerContainer =*/2131296552, testFragment, null);
                transaction.commit();
                // keep track for later removal
                mainActivity.drawerFragment = testFragment;
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                drawerLayout.closeDrawers();
                AppLogger.logger.debug("[NAV] Added Test fragment to drawer container");
              } catch (final Exception e) {
                AppLogger.logger.error("[NAV] Error navigating to Test fragment", new Object[0], e);
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case 1080652368:
            if (itemId.equals("reality")) {
              try {
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                drawerLayout.closeDrawers();
                // open reality panel
                RealityPanelFragment realityPanelFragment = new RealityPanelFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                realityPanelFragment.show(fragmentManager, "RealityPanel");
                AppLogger.logger.debug("[NAV] Opened reality panel");
              } catch (final Exception e) {
                AppLogger.logger.error("[NAV] Error opening reality panel", new Object[0], e);
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case 1710796009:
            if (itemId.equals("sos_emergency")) {
              try {
                // Teams come from the shared preference store. A null list and an empty list are
                // treated alike and lead to the error dialog.
                List teams = StorageHubProvider.getInstance().prefStore.getTeams();
                if (teams != null && !teams.isEmpty()) {
                  // With exactly one team the picker is skipped and a one-element list goes
                  // straight to alert composition. With two or more, the user chooses.
                  if (teams.size() == 1) {
                    // single team: select it directly
                    TeamInfo selectedTeam = (TeamInfo)teams.get(0);
                    mainActivity.showAlarmComposition(java.util.Collections.singletonList(selectedTeam));
                  }
                  else {
                    // multiple teams: show picker
                    mainActivity.showTeamPicker(teams);
                  }
                }
                else {
                  // no teams error
                  AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
                  alertDialog.setTitle("Error");
                  alertDialog.setMessage("You must be inside a team to send an alert");
                  alertDialog.setPositiveButton("OK", null);
                  alertDialog.show();
                }
              } catch (Exception e) {
                AppLogger.logger.error("Error in alarm workflow", new Object[0], e);
                // The exception message is appended as is, so an exception without a message shows
                // "Error: null".
                Toast.makeText(mainActivity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          case 1923761544:
            if (itemId.equals("user_guide")) {
              try {
                // open the user guide in the browser
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri parse = Uri.parse("https://guide.example/user-guide");
                intent.setData(parse);
                mainActivity.startActivity(intent);
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                drawerLayout.closeDrawers();
                AppLogger.logger.debug("Opened User Guide in browser");
              } catch (Exception e) {
                AppLogger.logger.error("Error opening User Guide URL", new Object[0], e);
                Toast.makeText(mainActivity, "Error opening User Guide", Toast.LENGTH_SHORT).show();
              }
            }
            else {
              // log unknown id
              AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            }
            break;
          default:
            // Log unknown
            AppLogger.logger.warn("Unknown menu item ID: " + itemId);
            break;
        }
        // post action
        DrawerLayout drawerLayout = mainActivity.drawerLayout;
        drawerLayout.closeDrawers();
        break;
      }
      case 1: {
        // theme toggle: light becomes dark, anything else becomes light
        final TextView textView = (TextView)dataObj;
        final MainActivity mainActivity2 = (MainActivity)targetObj;
        String nextTheme;
        try {
          // Defaults to light, so any stored value other than light, such as dark or an unexpected
          // string, switches to light. Only light switches to dark.
          nextTheme = "light";
          // The detected system theme is the fallback when no theme_mode value has been saved yet.
          String currentTheme = mainActivity2.envData.readString("theme_mode", mainActivity2.detectSystemTheme());
          if (currentTheme.equals("light")) {
            nextTheme = "dark";
          }
          // persist theme
          mainActivity2.envData.saveString("theme_mode", nextTheme);
          // Apply the theme immediately
          MainActivity.applyThemeMode(nextTheme);
          AppLogger.logger.debug("Theme cycled from " + currentTheme + " to " + nextTheme);
        } catch (Exception e) {
          AppLogger.logger.error("Error cycling theme", new Object[0], e);
          // On failure the label shows the detected system theme, which may differ from what is
          // stored or applied.
          nextTheme = mainActivity2.detectSystemTheme();
        }
        // The label shows the theme just chosen, not the one that was active before the click.
        textView.setText(nextTheme);
        AppLogger.logger.debug("Theme switched to: " + nextTheme);
        break;
      }
      case 2: {
        AppLogger.logger.debug("[USR-CLK] delete geofence monitor");
        GeoFencingManagerFragment geoFencingManagerFragment = (GeoFencingManagerFragment)targetObj;
        // Deletion runs in the manager fragment's lifecycle scope, so it is tied to that
        // fragment's lifetime, and the click returns at once.
        LifecycleCoroutineScope lifecycleCoroutineScopeImpl = LifecycleOwnerKt.getLifecycleScope(geoFencingManagerFragment);
        GeoFenceMonitorDto geoFenceMonitorDto = (GeoFenceMonitorDto)dataObj;
        // delete the geofence
        BuildersKt.launch(lifecycleCoroutineScopeImpl, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GeoFenceMonitorDeleter(geoFencingManagerFragment, geoFenceMonitorDto, null));
        break;
      }
      case 3: {
        TextView urlView = (TextView)targetObj;
        MapFragment mapFragment = (MapFragment)dataObj;
        AppLogger.logger.debug("[USR-CLK] share location open url");
        try {
            String url = urlView.getText().toString();
            if (url.startsWith("https://")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                mapFragment.startActivity(intent);
            }
        }
        catch (Exception e) {
            AppLogger.logger.error("Failed to open share URL", new Object[0], e);
        }
        break;
      }
      case 4: {
        AppLogger.logger.debug("[USR-CLK] create collection");
        Spinner spinner = (Spinner)dataObj;
        MapFragment mapFragment = (MapFragment)targetObj;
        // The spinner travels inside ResultDispatcher under action number 2. What the boolean and
        // null arguments select is decided by showCollectionDialog.
        ResultDispatcher callback = new ResultDispatcher(mapFragment, 2, spinner);
        // create the collection
        mapFragment.showCollectionDialog(true, null, callback);
        break;
      }
      case 5: {
        ((AlertDialog)targetObj).dismiss();
        ((PointsFragment)dataObj).documentLauncher.launch(new String[]{"application/json", "text/json", "text/plain", "*/*"});
        break;
      }
      case 6: {
        String folder = (String)targetObj;
        AppLogger.logger.debug("[USR-CLK] edit folder: " + folder);
        PointsFragment pointsFragment = (PointsFragment)dataObj;
        LifecycleCoroutineScope lifecycleCoroutineScopeImpl = LifecycleOwnerKt.getLifecycleScope(pointsFragment);
        // The folder name is passed to the coroutine, which runs in the points fragment's
        // lifecycle scope after onClick returns.
        BuildersKt.launch(lifecycleCoroutineScopeImpl, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EditFolderCoroutine(pointsFragment, folder, null));
        break;
      }
      case 7: {
        DeviceDetails deviceDetails = (DeviceDetails)targetObj;
        AppLogger.logger.debug(StringFormat.concat("[USR-CLK] delete device: ", deviceDetails.getDisplayName()));
        SettingsFragment settingsFragment = (SettingsFragment)dataObj;
        Context context = settingsFragment.requireContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Delete Device");
        alertDialogBuilder.setMessage("Remove \"" + deviceDetails.getDisplayName() + "\" from your account?");
        // Removal happens only if the user taps Delete, which hands the fragment and the device to
        // ConfirmDialogListener with action 1. Cancel just closes the dialog.
        ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(settingsFragment, 1, deviceDetails);
        alertDialogBuilder.setPositiveButton("Delete", confirmDialogListener);
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.show();
        break;
      }
      case 8: {
        SettingsFragment settingsFragment = (SettingsFragment)dataObj;
        String link = (String)targetObj;
        AppLogger.logger.debug("[USR-CLK] attribution visit " + link);
        try {
          // A malformed or unhandled link usually fails at startActivity. The catch logs it and
          // shows a toast with duration 0, the value of Toast.LENGTH_SHORT.
          Uri parse = Uri.parse(link);
          Intent intent = new Intent("android.intent.action.VIEW", parse);
          settingsFragment.startActivity(intent);
        } catch (Exception e) {
          AppLogger.logger.warn(e, StringFormat.concat("Failed to open attribution link: ", link));
          StringFormat.showToast(settingsFragment, "Cannot open link", 0);
        }
        break;
      }
      case 9: {
        UiUpdateLambda onItemClick = ((AttachmentAdapter)targetObj).onItemClick;
        AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder)dataObj;
        // adapter position of the holder, or -1 when it is not bound to the current adapter
        RecyclerView.Adapter bindingAdapter = attachmentViewHolder.getBindingAdapter();
        int position = -1;
        if (bindingAdapter != null) {
          // The position is accepted only when the holder's binding adapter is the RecyclerView's
          // own adapter. For example, child position 3 with matching adapters gives 3, while a
          // detached holder or a mismatch leaves -1.
          RecyclerView recyclerView = (RecyclerView)attachmentViewHolder.itemView.getParent();
          if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              int adapterPosition = recyclerView.getChildAdapterPosition(attachmentViewHolder.itemView);
              if (adapterPosition != -1 && bindingAdapter == adapter) {
                position = adapterPosition;
              }
            }
          }
        }
        // The callback is invoked even with -1, so it receives unbound holders too.
        onItemClick.invoke(position);
        break;
      }
      case 10: {
        Snackbar snackbar = (Snackbar)targetObj;
        SnackbarDismissListener snackbarDismissListener = (SnackbarDismissListener)dataObj;
        // The listener's own click runs first and the snackbar is dismissed after it, so that
        // action runs while the snackbar is still shown.
        snackbarDismissListener.onClick(view);
        snackbar.dismiss();
        break;
      }
      default: {
        TrackGroupDto trackGroupDto = (TrackGroupDto)targetObj;
        AppLogger.logger.debug("[USR-CLK] group-rename id=" + trackGroupDto.getId());
        TrackManagerFragment trackManagerFragment = (TrackManagerFragment)dataObj;
        Context context = trackManagerFragment.requireContext();
        EditText editText = new EditText(context);
        editText.setHint("Group name");
        // Input type 1 is InputType.TYPE_CLASS_TEXT, a plain text field with no multi-line flag.
        editText.setInputType(1);
        editText.setText(trackGroupDto.getName());
        // Selecting all after setText means typing replaces the current group name instead of
        // appending to it.
        editText.selectAll();
        Context dialogContext = trackManagerFragment.requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("Rename Group")
            .setView(editText)
            .setPositiveButton(
                "Rename",
                new TrackGroupDialogListener(editText, trackManagerFragment, trackGroupDto, 1))
            .setNegativeButton("Cancel", null)
            .show();
        break;
      }
    }
  }
}
