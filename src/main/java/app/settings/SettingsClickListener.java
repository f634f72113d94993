/*
 * Routes clicks from the settings screen to one branch chosen by the integer fixed at
 * construction: values 0 to 18 each have their own case, and any other value falls to the default
 * branch. Each branch logs a user-click debug line. It then opens a dialog, a confirmation prompt,
 * a child fragment, a coroutine or a browser intent, using the fragment's context, binding,
 * AppSettings and the server store reached through its StorageHub. Cases 4, 6 and 8 each look up
 * the selected map server by id with the same linear search. Any real change is left to a separate
 * listener or coroutine built with the fragment, the inputs and the dialog. The listener itself
 * keeps only its two final fields.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.MapAuthLocation;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.model.MapServerAuth;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import app.auth.DialogCancelListener;
import app.auth.DialogDismissListener;
import app.auth.FilterOrSaveListener;
import app.ui.binding.SettingsBinding;
import kotlin.collections.CollectionsKt;
import app.common.ToastHelper;
import kotlin.Pair;
import app.common.StringFormat;
import app.logging.AppLogger;
import app.log.file.LogStats;
import app.map.team.DialogClickListener;
import app.points.coroutines.ServerDialogClickListener;
import kotlin.text.StringsKt;
import app.request.RequestUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.storage.AppSettings;
import app.storage.MapServerStore;
import app.storage.StorageHub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.LifecycleOwnerKt;

/**
 * Holds no mutable state, so one instance can serve repeated clicks; what a click does depends
 * only on actionId and the fragment it was built with.
 */
public final class SettingsClickListener implements View.OnClickListener {
    // Selects which settings action this listener performs.
    public final int actionId;
    /**
     * Supplies the context, fragment managers, view lifecycle scope, binding and storage for every
     * branch; it must be attached when a click arrives, since requireContext throws
     * IllegalStateException otherwise.
     */
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment settingsFragment, int actionId) {
        this.actionId = actionId;
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        // No case falls through: every branch, including each catch block, ends in return, so a
        // new case needs its own return.
        switch (this.actionId) {
            case 0:
                AppLogger.logger.debug("[USR-CLK] export position");
                try {
                    ExportFormatDialogFragment.Companion.getClass();
                    // Shown on the child fragment manager under a fixed tag, so the dialog belongs
                    // to this settings fragment and can be found again by that tag.
                    new ExportFormatDialogFragment().show(settingsFragment.getChildFragmentManager(), "ExportFormatDialog");
                    AppLogger.logger.debug("Export format dialog shown");
                    return;
                } catch (Exception e) {
                    // Any failure to build or show the dialog is logged with its throwable, and
                    // the exception message is passed to ToastHelper with a fixed prefix instead
                    // of propagating out of onClick.
                    AppLogger.logger.error("Error showing export format dialog", new Object[0], e);
                    Context context = settingsFragment.requireContext();
                    ToastHelper.showMessage("Error showing export format dialog: ", e.getMessage(), context, 1);
                    return;
                }
            case 1:
                AppLogger.logger.debug("[USR-CLK] log statistics");
                LogStats logStats = RequestUtils.getLogStats();
                Object[] objArr = {logStats.totalSizeMB};
                // Copying the one-element array leaves the same single vararg; "%.2f" rounds to
                // two decimals, so 3.14159 becomes "3.14". No locale is given, so the device's
                // default locale picks the decimal separator.
                String format = String.format("%.2f", Arrays.copyOf(objArr, objArr.length));
                // trimIndent drops the blank first and last lines and the shared leading spaces,
                // so the message starts at "File Count"; the OK button has a null listener and
                // only dismisses.
                new AlertDialog.Builder(settingsFragment.requireContext()).setTitle("Log Statistics").setMessage(StringsKt.trimIndent("\n            File Count: " + logStats.fileCount + "\n            Total Size: " + format + " MB\n\n            Logs are stored locally on your device only. They are never sent to the server automatically. Logs are only uploaded when you create a support ticket with the \"Send logs\" checkbox enabled.\n        ")).setPositiveButton("OK", null).show();
                return;
            case 2:
                AppLogger.logger.debug("[USR-CLK] clear logs");
                // Nothing is deleted here; deletion happens only through the
                // SettingsDialogClickListener built with the fragment and 0, when Yes is tapped,
                // while No simply closes the dialog.
                new AlertDialog.Builder(settingsFragment.requireContext()).setTitle("Clear Logs").setMessage("Are you sure you want to delete all log files?").setPositiveButton("Yes", new SettingsDialogClickListener(settingsFragment, 0)).setNegativeButton("No", null).show();
                return;
            case 3:
                AppLogger.logger.debug("[USR-CLK] clear map cache");
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.requireContext());
                builder.setTitle("Clear Map Cache");
                builder.setMessage("This will permanently delete all cached map tiles. This may improve performance if cache is corrupted. You will need to download tiles again when viewing the map.");
                // Cancel and Clear Cache each get their own listener object; the cache is cleared
                // only through the positive listener, never in this method.
                builder.setNegativeButton("Cancel", new DialogDismissListener(3));
                builder.setPositiveButton("Clear Cache", new SettingsDialogClickListener(settingsFragment, 2));
                builder.create().show();
                return;
            case 4:
                AppLogger.logger.debug("[USR-CLK] check server url");
                try {
                    // Haptic feedback is requested only on API 30 and above; a failure is logged
                    // as a warning and does not stop the server check below.
                    if (Build.VERSION.SDK_INT >= 30) {
                        view.performHapticFeedback(16);
                    }
                } catch (Exception e2) {
                    AppLogger.logger.warn(StringFormat.format("Vibrate.Ack failed: ", e2.getMessage()));
                }
                // label16 is the result label; if it is null the whole check is skipped and
                // nothing else happens.
                final SettingsBinding settingsBinding = settingsFragment.binding;
                TextView textView = settingsBinding.label16;
                if (textView != null) {
                    // The placeholder text and color are set before any lookup, so a stale result
                    // is replaced at once on every tap.
                    textView.setText("...");
                    textView.setTextColor(-7829368);
                    StorageHub storageHub = settingsFragment._storageHub;
                    Iterable iterable = storageHub.serverStore.loadServers();
                    AppSettings appSettings = settingsFragment.settingsStorage;
                    String selectedMapServerId = appSettings.getSelectedMapServerId();
                    Iterator it = iterable.iterator();
                    Object serverMatch;
                    // Linear search for the first server whose id equals the selected id; with
                    // duplicate ids the earliest wins, and Intrinsics.areEqual treats two nulls as
                    // equal, so a null selected id matches a server with a null id.
                    while (true) {
                        if (!it.hasNext()) {
                            serverMatch = null;
                            break;
                        } else {
                            serverMatch = it.next();
                            if (Intrinsics.areEqual(((MapServer) serverMatch).getId(), selectedMapServerId)) {
                                break;
                            }
                        }
                    }
                    MapServer mapServer = (MapServer) serverMatch;
                    AppSettings appSettings2 = settingsFragment.settingsStorage;
                    String selectedMapStyle = appSettings2.getSelectedMapStyle();
                    // A missing server or null base URL list falls through to the "Ko" result at
                    // the end, without any network request.
                    if (mapServer != null) {
                        List<String> baseUrls = mapServer.getBaseUrls();
                        if (baseUrls != null) {
                            String str = (String) CollectionsKt.firstOrNull(baseUrls);
                            // An empty base URL list makes firstOrNull return null, which also
                            // ends in "Ko" here.
                            if (str != null) {
                                // Builds a request for the single top-level tile of the selected
                                // style: a template "{style}/{z}/{x}/{y}.png" with style "dark"
                                // becomes "dark/0/0/0.png". Only the first base URL is tested.
                                String replace = str.replace("{style}", selectedMapStyle).replace("{z}", "0").replace("{x}", "0").replace("{y}", "0");
                                final MapServerAuth auth = mapServer.getAuth();
                                // Only URL-located auth is folded into the address; the auth
                                // object is still handed to the coroutine whatever its location.
                                if (auth != null && auth.getLocation() == MapAuthLocation.URL) {
                                    String encode;
                                    String encode2;
                                    try {
                                        // Both the key name and the value are URL-encoded, so a
                                        // name "api key" and a value "a&b" become "api+key" and
                                        // "a%26b".
                                        encode = URLEncoder.encode(auth.getKeyName(), "UTF-8");
                                        encode2 = URLEncoder.encode(auth.getKeyValue(), "UTF-8");
                                    } catch (UnsupportedEncodingException e3) {
                                        throw sneakyThrow(e3);
                                    }
                                    // The separator depends on whether a query already exists:
                                    // "x.png" gains "?api+key=a%26b", while "x.png?v=1" gains
                                    // "&api+key=a%26b".
                                    replace += (replace.contains("?") ? "&" : "?") + encode + "=" + encode2;
                                }
                                // The check runs on the IO dispatcher inside the view's lifecycle
                                // scope, so it is cancelled when the view is destroyed; onClick
                                // returns at once, and the coroutine gets the final URL, the auth
                                // and the label.
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment.getViewLifecycleOwner()), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ServerCheckCoroutine(replace, auth, textView, null));
                                return;
                            }
                            textView.setText("Ko");
                            textView.setTextColor(-65536);
                            return;
                        }
                    }
                    textView.setText("Ko");
                    textView.setTextColor(-65536);
                    return;
                }
                return;
            case 5:
                AppLogger.logger.debug("[USR-CLK] create server");
                LayoutInflater layoutInflater = settingsFragment.getLayoutInflater();
                // Falls back to onGetLayoutInflater(null) if the fragment returns no inflater; the
                // same guard is repeated before each inflated dialog below.
                if (layoutInflater == null) {
                    layoutInflater = settingsFragment.onGetLayoutInflater(null);
                }
                // Inflated without a parent because the dialog supplies its own container; the
                // root's layout params are therefore not applied.
                final View inflate = layoutInflater.inflate(R.layout.dialog_edit_server, (ViewGroup) null);
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                alertDialogBuilder.setView(inflate);
                final Dialog create = alertDialogBuilder.create();
                Window window = create.getWindow();
                // A transparent window background lets the inflated layout's own background show;
                // getWindow can return null, hence the guard.
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                final EditText editText = (EditText) inflate.findViewById(R.id.serverNameInput);
                final EditText editText2 = (EditText) inflate.findViewById(R.id.serverUrlInput);
                final EditText editText3 = (EditText) inflate.findViewById(R.id.serverStylesInput);
                final EditText editText4 = (EditText) inflate.findViewById(R.id.serverAttributionInput);
                final EditText editText5 = (EditText) inflate.findViewById(R.id.serverAttributionLinkInput);
                final Button button = (Button) inflate.findViewById(R.id.createServerButton);
                // New servers start with a URL scheme prefix, a single style named "default" and a
                // default attribution text, all of which the user can edit.
                editText2.setText("https://");
                editText3.setText("default");
                editText4.setText("© OpenStreetMap contributors");
                // A null auth means the auth row starts empty for a new server.
                final AuthBinding authBinding = settingsFragment.bindAuthRow(inflate, null);
                // The create button's listener receives every input, the auth row and the dialog;
                // nothing is saved until that button is tapped.
                button.setOnClickListener(new ServerDialogClickListener(editText, editText2, editText3, settingsFragment, authBinding, editText4, editText5, create, 1));
                create.show();
                return;
            case 6:
                AppLogger.logger.debug("[USR-CLK] update server config");
                StorageHub storageHub2 = settingsFragment._storageHub;
                final MapServerStore mapServerStore = storageHub2.serverStore;
                Iterable iterable2 = mapServerStore.loadServers();
                AppSettings appSettings3 = settingsFragment.settingsStorage;
                String selectedMapServerId2 = appSettings3.getSelectedMapServerId();
                Iterator it2 = iterable2.iterator();
                Object editMatch;
                while (true) {
                    if (!it2.hasNext()) {
                        editMatch = null;
                        break;
                    } else {
                        editMatch = it2.next();
                        if (Intrinsics.areEqual(((MapServer) editMatch).getId(), selectedMapServerId2)) {
                            break;
                        }
                    }
                }
                final MapServer mapServer2 = (MapServer) editMatch;
                // Without a selected server, editing stops with a short toast.
                if (mapServer2 == null) {
                    StringFormat.showToast(settingsFragment, "No server selected", 0);
                    return;
                }
                // Read-only servers are refused with a toast before any dialog is built, so they
                // can never reach the save listener.
                if (mapServer2.isReadOnly()) {
                    Toast.makeText(settingsFragment.requireContext(), "'" + mapServer2.getName() + "' is read-only and cannot be edited", 0).show();
                    return;
                }
                LayoutInflater layoutInflater2 = settingsFragment.getLayoutInflater();
                if (layoutInflater2 == null) {
                    layoutInflater2 = settingsFragment.onGetLayoutInflater(null);
                }
                final View inflate2 = layoutInflater2.inflate(R.layout.dialog_edit_server, (ViewGroup) null);
                MaterialAlertDialogBuilder alertDialogBuilder2 = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                alertDialogBuilder2.setView(inflate2);
                final androidx.appcompat.app.AlertDialog create2 = alertDialogBuilder2.create();
                Window window2 = create2.getWindow();
                if (window2 != null) {
                    window2.setBackgroundDrawableResource(android.R.color.transparent);
                }
                // The same layout as the create dialog is reused; only the title and button text
                // are changed to turn it into an editor.
                TextView textView2 = (TextView) inflate2.findViewById(R.id.dialogTitle);
                final EditText editText6 = (EditText) inflate2.findViewById(R.id.serverNameInput);
                final EditText editText7 = (EditText) inflate2.findViewById(R.id.serverUrlInput);
                final EditText editText8 = (EditText) inflate2.findViewById(R.id.serverStylesInput);
                final EditText editText9 = (EditText) inflate2.findViewById(R.id.serverAttributionInput);
                final EditText editText10 = (EditText) inflate2.findViewById(R.id.serverAttributionLinkInput);
                final Button button2 = (Button) inflate2.findViewById(R.id.createServerButton);
                textView2.setText("Edit Map Server");
                editText6.setText(mapServer2.getName());
                // Only the first base URL is shown for editing; an empty list gives an empty
                // field.
                String str2 = (String) CollectionsKt.firstOrNull(mapServer2.getBaseUrls());
                if (str2 == null) {
                    str2 = "";
                }
                editText7.setText(str2);
                // Styles are shown comma-joined, so ["default", "dark"] becomes "default,dark".
                editText8.setText(String.join(",", mapServer2.getAvailableStyles()));
                editText9.setText(mapServer2.getAttribution());
                String attributionLink = mapServer2.getAttributionLink();
                // A null attribution link is shown as an empty field rather than the text "null".
                editText10.setText(attributionLink != null ? attributionLink : "");
                button2.setText("Save Changes");
                // The auth row is pre-filled from the server's current auth.
                final AuthBinding authBinding2 = settingsFragment.bindAuthRow(inflate2, mapServer2.getAuth());
                // The save listener receives the original server and the store, along with the
                // edited fields and the dialog.
                button2.setOnClickListener(new ServerSaveClickListener(editText6, editText7, editText8, settingsFragment, authBinding2, editText9, editText10, mapServer2, mapServerStore, create2));
                create2.show();
                return;
            case 7:
                AppLogger.logger.debug("[USR-CLK] delete servers");
                LayoutInflater layoutInflater3 = settingsFragment.getLayoutInflater();
                if (layoutInflater3 == null) {
                    layoutInflater3 = settingsFragment.onGetLayoutInflater(null);
                }
                View inflate3 = layoutInflater3.inflate(R.layout.dialog_delete_server, (ViewGroup) null);
                MaterialAlertDialogBuilder alertDialogBuilder3 = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                alertDialogBuilder3.setView(inflate3);
                final androidx.appcompat.app.AlertDialog create3 = alertDialogBuilder3.create();
                StorageHub storageHub3 = settingsFragment._storageHub;
                final MapServerStore mapServerStore2 = storageHub3.serverStore;
                List<MapServer> servers = mapServerStore2.loadServers();
                LinearLayout linearLayout = (LinearLayout) inflate3.findViewById(R.id.serverListLayout);
                View findViewById = inflate3.findViewById(R.id.cancelButton);
                Button button3 = (Button) inflate3.findViewById(R.id.deleteButton);
                ArrayList arrayList = new ArrayList();
                // One checkbox per stored server; an empty store yields an empty list and no
                // checkboxes.
                for (MapServer mapServer3 : servers) {
                    CheckBox checkBox = new CheckBox(settingsFragment.requireContext());
                    checkBox.setText(mapServer3.getName());
                    checkBox.setTextSize(14.0f);
                    // Read-only servers get a disabled, half-transparent checkbox with a
                    // "(read-only)" suffix, so they cannot be ticked for deletion.
                    checkBox.setEnabled(!mapServer3.isReadOnly());
                    if (mapServer3.isReadOnly()) {
                        checkBox.setAlpha(0.5f);
                        checkBox.setText(mapServer3.getName() + " (read-only)");
                    }
                    linearLayout.addView(checkBox);
                    // Each checkbox is paired with its server so the delete listener can map the
                    // ticked boxes back to servers.
                    arrayList.add(new Pair(checkBox, mapServer3));
                }
                findViewById.setOnClickListener(new DialogCancelListener(create3, 2));
                // Deletion happens only in this button's listener, which gets the pairs, the
                // fragment, the store and the dialog.
                button3.setOnClickListener(new DialogClickListener(arrayList, settingsFragment, mapServerStore2, create3, 2));
                create3.show();
                return;
            case 8:
                AppLogger.logger.debug("[USR-CLK] manage styles");
                LayoutInflater layoutInflater4 = settingsFragment.getLayoutInflater();
                if (layoutInflater4 == null) {
                    layoutInflater4 = settingsFragment.onGetLayoutInflater(null);
                }
                final View inflate4 = layoutInflater4.inflate(R.layout.dialog_manage_styles, (ViewGroup) null);
                MaterialAlertDialogBuilder alertDialogBuilder4 = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                alertDialogBuilder4.setView(inflate4);
                final androidx.appcompat.app.AlertDialog create4 = alertDialogBuilder4.create();
                StorageHub storageHub4 = settingsFragment._storageHub;
                final MapServerStore mapServerStore3 = storageHub4.serverStore;
                Iterable iterable3 = mapServerStore3.loadServers();
                AppSettings appSettings4 = settingsFragment.settingsStorage;
                String selectedMapServerId3 = appSettings4.getSelectedMapServerId();
                Iterator it3 = iterable3.iterator();
                Object styleMatch;
                while (true) {
                    if (!it3.hasNext()) {
                        styleMatch = null;
                        break;
                    } else {
                        styleMatch = it3.next();
                        if (Intrinsics.areEqual(((MapServer) styleMatch).getId(), selectedMapServerId3)) {
                            break;
                        }
                    }
                }
                final MapServer mapServer4 = (MapServer) styleMatch;
                if (mapServer4 == null) {
                    StringFormat.showToast(settingsFragment, "No server selected", 0);
                    return;
                }
                EditText editText11 = (EditText) inflate4.findViewById(R.id.newStyleNameInput);
                final Button button4 = (Button) inflate4.findViewById(R.id.saveStylesButton);
                final ListView listView = (ListView) inflate4.findViewById(R.id.stylesListView);
                final Button button5 = (Button) inflate4.findViewById(R.id.addStyleButton);
                final TextView textView3 = (TextView) inflate4.findViewById(R.id.previewUrl);
                final Button button6 = (Button) inflate4.findViewById(R.id.cancelButton);
                final Button button7 = (Button) inflate4.findViewById(R.id.saveButton);
                // A mutable copy of the server's styles; the adapter, the add, filter and item
                // listeners and the save listener all share this one list, so the server's own
                // list is not touched until save.
                final ArrayList arrayList2 = new ArrayList(mapServer4.getAvailableStyles());
                final ArrayAdapter arrayAdapter = new ArrayAdapter(settingsFragment.requireContext(), android.R.layout.simple_list_item_single_choice, arrayList2);
                listView.setAdapter(arrayAdapter);
                // Shared selected-row index for the item listener and the add button; -1 means no
                // row is selected yet.
                Ref.IntRef intRef = new Ref.IntRef();
                intRef.element = -1;
                listView.setOnItemClickListener(new MapServerItemClickListener(intRef, arrayList2, settingsFragment, textView3, mapServer4));
                // The preview label starts from an empty style name and is then refreshed as text
                // is typed in the new style field.
                settingsFragment.applyStyleUrl(textView3, mapServer4, "");
                editText11.addTextChangedListener(new ServerNameWatcher(settingsFragment, textView3, mapServer4));
                button4.setOnClickListener(new FilterOrSaveListener(editText11, arrayList2, arrayAdapter));
                button5.setOnClickListener(new app.points.coroutines.DialogClickListener(intRef, arrayList2, arrayAdapter, listView, settingsFragment, textView3, mapServer4, 2));
                button6.setOnClickListener(new DialogCancelListener(create4, 3));
                // Style changes are written back only when this save button is tapped; cancel just
                // closes the dialog.
                button7.setOnClickListener(new StyleSaveListener(arrayList2, mapServer4, mapServerStore3, settingsFragment, create4));
                create4.show();
                return;
            case 9:
                AppLogger.logger.debug("[USR-CLK] reset servers");
                StorageHub storageHub5 = settingsFragment._storageHub;
                MapServerStore mapServerStore4 = storageHub5.serverStore;
                try {
                    // Any exception from loading the defaults or saving them is logged rather than
                    // propagated, and the spinner refresh and toast below run in either case.
                    mapServerStore4.saveServers(mapServerStore4.loadDefaultServers());
                } catch (Exception e3) {
                    AppLogger.logger.error("Failed to reset to default servers", new Object[0], e3);
                }
                // The spinner is rebuilt so it reflects the stored server list.
                settingsFragment.populateServerSpinner();
                Toast.makeText(settingsFragment.requireContext(), "Reset to default servers", 0).show();
                return;
            case 10:
                AppLogger.logger.debug("[USR-CLK] licenses");
                // The licence text is a fixed string, and the OK button has a null listener, so it
                // only dismisses.
                new AlertDialog.Builder(settingsFragment.requireContext()).setTitle("Open Source Licenses").setMessage("OpenStreetMap\n- Data © OpenStreetMap contributors\n- License: Open Database License (ODbL)\n\nosmdroid\n- License: Apache License 2.0\n\nMaterial Design Icons\n- License: Apache License 2.0\n\nOrbitron Font\n- Copyright 2018 The Orbitron Project Authors\n- License: SIL Open Font License 1.1\n- See: assets/licenses/orbitron_ofl.txt\n\nCourier Prime Font\n- Copyright 2015 The Courier Prime Project Authors\n- License: SIL Open Font License 1.1\n- See: assets/licenses/courier_prime_ofl.txt").setPositiveButton("OK", null).show();
                return;
            case 11:
                AppLogger.logger.debug("[USR-CLK] refresh license");
                // EmptyCoroutineContext adds no dispatcher, so the coroutine runs on the lifecycle
                // scope's own main-thread dispatcher and is cancelled with the view.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseRefreshCoroutine(settingsFragment, null));
                return;
            case 12:
                AppLogger.logger.debug("[USR-CLK] choose sonar sound");
                AppSettings appSettings5 = settingsFragment.settingsStorage;
                // The stored sound filename, falling back to a fixed default, becomes the dialog's
                // current_selection argument.
                String currentSonarSound = appSettings5.store.getString2("sonar_sound_filename", "Sonar 4.mp3");
                SonarSoundFragment.Companion.getClass();
                SonarSoundFragment sonarSoundFragment = new SonarSoundFragment();
                Bundle bundle = new Bundle();
                bundle.putString("current_selection", currentSonarSound);
                sonarSoundFragment.setArguments(bundle);
                // Setting this fragment as target lets the sound dialog reach it; the dialog is
                // shown on the parent fragment manager.
                sonarSoundFragment.setTargetFragment(settingsFragment, 0);
                sonarSoundFragment.show(settingsFragment.getParentFragmentManager(), "SonarSoundSelection");
                return;
            case 13:
                AppLogger.logger.debug("[USR-CLK] fix throttling");
                try {
                    // Opening the page needs an app that handles VIEW intents; if none exists,
                    // startActivity throws and the catch below shows the address in a long toast
                    // instead.
                    settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/faq/Android_GPS_Configuration_FAQ.html")));
                    AppLogger.logger.debug("Opened GPS throttling instructions: https://support.example/faq/Android_GPS_Configuration_FAQ.html");
                    return;
                } catch (Exception e4) {
                    AppLogger.logger.error("Failed to open GPS throttling instructions", new Object[0], e4);
                    StringFormat.showToast(settingsFragment, "Could not open browser. Please visit: https://support.example/faq/Android_GPS_Configuration_FAQ.html", 1);
                    return;
                }
            case 14:
                AppLogger.logger.debug("[USR-CLK] change password");
                // This dialog inflates through a context-based inflater rather than the fragment's
                // own inflater used above.
                final View inflate5 = LayoutInflater.from(settingsFragment.requireContext()).inflate(R.layout.dialog_change_password, (ViewGroup) null);
                final EditText editText12 = (EditText) inflate5.findViewById(R.id.newPasswordInput);
                final Button button8 = (Button) inflate5.findViewById(R.id.saveButton);
                MaterialAlertDialogBuilder alertDialogBuilder5 = new MaterialAlertDialogBuilder(settingsFragment.requireContext());
                alertDialogBuilder5.setView(inflate5);
                final Dialog create5 = alertDialogBuilder5.create();
                Window window3 = create5.getWindow();
                if (window3 != null) {
                    window3.setBackgroundDrawableResource(android.R.color.transparent);
                }
                // The same FilterOrSaveListener class as in the styles dialog is used here through
                // a different constructor, taking the password field, the dialog and the fragment.
                button8.setOnClickListener(new FilterOrSaveListener(editText12, create5, settingsFragment, 5));
                create5.show();
                return;
            case 15:
                AppLogger.logger.debug("[USR-CLK] logout");
                AlertDialog.Builder builder2 = new AlertDialog.Builder(settingsFragment.requireContext());
                builder2.setTitle("Logout");
                builder2.setMessage("Are you sure you want to logout? You will need to sign in again to access your account.");
                // Logout runs only through the positive listener; Cancel just dismisses.
                builder2.setPositiveButton("Logout", new SettingsDialogClickListener(settingsFragment, 4));
                builder2.setNegativeButton("Cancel", new DialogDismissListener(5));
                builder2.create().show();
                return;
            case 16:
                AppLogger.logger.debug("[USR-CLK] delete server history");
                AlertDialog.Builder builder3 = new AlertDialog.Builder(settingsFragment.requireContext());
                builder3.setTitle("Delete Server History");
                builder3.setMessage("This will permanently delete all your position history stored on the server. This action cannot be undone.");
                builder3.setNegativeButton("Cancel", new DialogDismissListener(2));
                // The server history is deleted only if Delete is tapped; the fragment-bound
                // positive listener does the work.
                builder3.setPositiveButton("Delete", new SettingsDialogClickListener(settingsFragment, 1));
                builder3.create().show();
                return;
            case 17:
                AppLogger.logger.debug("[USR-CLK] delete account");
                AlertDialog.Builder builder4 = new AlertDialog.Builder(settingsFragment.requireContext());
                builder4.setTitle("Delete Account");
                builder4.setMessage("This will permanently delete your account and all associated data. This action cannot be undone.");
                builder4.setNegativeButton("Cancel", new DialogDismissListener(6));
                // Account deletion, like the other destructive actions, runs only from the
                // positive button of this confirmation.
                builder4.setPositiveButton("Delete", new SettingsDialogClickListener(settingsFragment, 5));
                builder4.create().show();
                return;
            case 18:
                AppLogger.logger.debug("[USR-CLK] delete local data");
                AlertDialog.Builder builder5 = new AlertDialog.Builder(settingsFragment.requireContext());
                builder5.setTitle("Delete Position History");
                builder5.setMessage("This will permanently delete all position history files (JSON and CSV) stored locally in the cache directory. This action cannot be undone.");
                builder5.setNegativeButton("Cancel", new DialogDismissListener(4));
                // Local history files are removed only through the positive listener.
                builder5.setPositiveButton("Delete", new SettingsDialogClickListener(settingsFragment, 3));
                builder5.create().show();
                return;
            default:
                AppLogger.logger.debug("[USR-CLK] privacy policy link");
                try {
                    // Like the help page above, a missing browser falls to the catch, which logs
                    // the error and shows the address in a long toast.
                    settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/privacy-policy.html")));
                    AppLogger.logger.debug("Opened Privacy Policy: https://support.example/privacy-policy.html");
                    return;
                } catch (Exception e5) {
                    AppLogger.logger.error("Failed to open Privacy Policy", new Object[0], e5);
                    StringFormat.showToast(settingsFragment, "Could not open browser. Please visit: https://support.example/privacy-policy.html", 1);
                    return;
                }
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked at runtime because of erasure, so the original throwable
        // leaves as-is; the method never returns normally, and its return type exists only so
        // callers can write throw.
        throw (T) thrown;
    }
}
