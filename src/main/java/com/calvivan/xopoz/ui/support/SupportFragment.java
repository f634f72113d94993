/*
 * Runs the support ticket form. onViewCreated builds the API client from a SecureKeyStore, binds
 * each form view into a field, fills the category spinner, wires the listeners and prints a device
 * summary. The form state lives in these fields, and the get_ and static accessors expose it to
 * outside jobs. reportUploadProgress posts upload percentages back to the main thread.
 * refreshThumbnails mirrors screenshotUris into the thumbnail strip, and updateSubmitEnabled
 * decides whether the submit button is enabled. Methods that read the guarded view fields before
 * onViewCreated has bound them throw UninitializedPropertyAccessException.
 */
package com.calvivan.xopoz.ui.support;

import common.FragmentListener;

import app.common.ToastHelper;

import kotlinx.coroutines.Dispatchers;

import androidx.activity.result.contract.ActivityResultContracts;

import app.remote.ApiClientProvider;

import api.RemoteApiClient;

import app.location.SecureKeyStore;

import androidx.appcompat.app.AlertDialog;

import app.core.MemoryLogger;

import app.remote.UiUpdateLambda;

import listener.LogsCheckListener;

import androidx.core.content.ContextCompat;

import kotlinx.coroutines.CoroutineDispatcher;

import app.support.ticket.AttachmentAdapter;
import app.support.ticket.ProgressUpdateContinuation;
import app.support.ticket.SubmitTicketLambda;
import app.support.ticket.SupportClickListener;
import ticket.SupportFragmentCompanion;

import app.logging.AppLogger;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.Continuation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.DeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class SupportFragment extends Fragment {
    public static final SupportFragmentCompanion Companion = new SupportFragmentCompanion();
    /**
     * Built in onViewCreated from envData through ApiClientProvider.
     */
    public RemoteApiClient ticketViewModel;
    public RadioGroup ticketTypeGroup;
    public RadioButton bugRadio;
    public RadioButton featureRadio;
    public Spinner categorySpinner;
    public EditText descriptionInput;
    public TextView descriptionCountInfo;
    public CheckBox includeLogsCheckbox;
    public TextView attachmentInfo;
    public TextView deviceInfoText;
    public Button submitButton;
    public Button addScreenshotButton;
    public TextView screenshotCountInfo;
    public RecyclerView screenshotThumbnails;
    /**
     * The adapter keeps its own list, which refreshThumbnails overwrites from this one, so a
     * change here shows only after that call.
     */
    public final ArrayList<android.net.Uri> screenshotUris = new ArrayList<>();
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    /**
     * Set first in onViewCreated. collectDeviceInfo reads it five times and falls back to
     * placeholder values if it is still unset.
     */
    public SecureKeyStore envData;
    /**
     * Dismissed in onDestroyView when non-null.
     */
    public AlertDialog progressDialog;
    public String pendingTicketId;
    public final ActivityResultLauncher screenshotPicker;
    public AttachmentAdapter thumbnailAdapter;
    public final LinkedHashSet pendingUris = new LinkedHashSet();
    public TextView descriptionError;
    public RadioButton otherRadio;

    // The names the submit job (SubmitTicketLambda) reads the views and the API client under; the
    // "other" type is sent as a question.
    public RemoteApiClient get_apiGate() { return ticketViewModel; }
    public EditText get_descriptionInput() { return descriptionInput; }
    public CheckBox get_includeLogsCheckbox() { return includeLogsCheckbox; }
    public RadioButton get_bugRadio() { return bugRadio; }
    public RadioButton get_questionRadio() { return otherRadio; }
    public Spinner get_categorySpinner() { return categorySpinner; }

    /**
     * Registers the GetContent picker at construction because AndroidX requires activity-result
     * registration before the fragment is created; registering later throws IllegalStateException.
     */
    public SupportFragment() {
        ActivityResultLauncher registerForActivityResult = registerForActivityResult(new ActivityResultContracts.GetContent(), new FragmentListener(4, this));
        this.screenshotPicker = registerForActivityResult;
    }

    // Static accessors to the fragment's state
    public static final DeviceInfo getDeviceInfo(SupportFragment fragment) {
        // Collects afresh on each call rather than returning a cached copy, so permission changes
        // made since the view was built are reflected.
        return fragment.collectDeviceInfo();
    }

    public static final RadioButton getBugRadio(SupportFragment fragment) {
        return fragment.bugRadio;
    }

    public static final Spinner getCategorySpinner(SupportFragment fragment) {
        return fragment.categorySpinner;
    }

    public static final EditText getDescriptionInput(SupportFragment fragment) {
        return fragment.descriptionInput;
    }

    public static final CheckBox getIncludeLogsCheckbox(SupportFragment fragment) {
        return fragment.includeLogsCheckbox;
    }

    public static final RadioButton getFeatureRadio(SupportFragment fragment) {
        return fragment.featureRadio;
    }

    public static final Object reportUploadProgress(SupportFragment fragment, int i, int i2, Continuation continuation) {
        // Turns i done out of i2 into a whole percentage by integer division, for example 3 of 7
        // gives 300 / 7 = 42. An i2 of zero throws ArithmeticException, and an i above 21474836
        // overflows int before the division.
        int i3 = (i * 100) / i2;
        CoroutineDispatcher backgroundDispatcher = Dispatchers.getDefault();
        // Switches to the main dispatcher to apply the percentage through
        // ProgressUpdateContinuation and returns the suspend result for the caller's continuation.
        return BuildersKt.withContext(Dispatchers.getMain(), new ProgressUpdateContinuation(fragment, i3, null), continuation);
    }

    /**
     * Gathers a DeviceInfo snapshot from the package manager, permissions, power manager, default
     * time zone and envData. Any exception in the try, such as an unset envData or a missing
     * package entry, swaps in a record that keeps only manufacturer, model, release and SDK level,
     * with "unknown", 0 or false for everything else.
     */
    public final DeviceInfo collectDeviceInfo() {
        try {
            Context context = requireContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Fine location counts as granted only when checkSelfPermission returns
            // PERMISSION_GRANTED, which is 0.
            boolean z = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
            PowerManager powerManager = (PowerManager) context.getSystemService(PowerManager.class);
            int i = Build.VERSION.SDK_INT;
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            TimeZone timeZone = TimeZone.getDefault();
            // Gives the raw offset, without daylight saving, in whole hours truncated toward zero:
            // UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30 gives -3.
            int rawOffset = timeZone.getRawOffset() / 3600000;
            String str = Build.MANUFACTURER;
            Intrinsics.checkNotNullExpressionValue(str, "MANUFACTURER");
            String str2 = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue(str2, "MODEL");
            String str3 = Build.VERSION.RELEASE;
            Intrinsics.checkNotNullExpressionValue(str3, "RELEASE");
            String str4 = packageInfo.versionName;
            // A null versionName is reported as "unknown".
            if (str4 == null) {
                str4 = "unknown";
            }
            // On SDK 28 and up the long version code is narrowed to int, keeping its low 32 bits;
            // older releases read the int field directly.
            int longVersionCode = i >= 28 ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
            SecureKeyStore secureKeyStore = this.envData;
            if (secureKeyStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            }
            String androidId = secureKeyStore.getAndroidId();
            SecureKeyStore secureKeyStore2 = this.envData;
            if (secureKeyStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            }
            boolean hasNotification = secureKeyStore2.hasNotificationPermission();
            SecureKeyStore secureKeyStore3 = this.envData;
            if (secureKeyStore3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            }
            boolean canOverlay = secureKeyStore3.hasOverlayPermission();
            SecureKeyStore secureKeyStore4 = this.envData;
            if (secureKeyStore4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            }
            boolean gpsEnabled = secureKeyStore4.isGpsProviderEnabled();
            SecureKeyStore secureKeyStore5 = this.envData;
            if (secureKeyStore5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_envData");
                throw null;
            }
            boolean networkEnabled = secureKeyStore5.isNetworkProviderEnabled();
            String id = timeZone.getID();
            Intrinsics.checkNotNullExpressionValue(id, "getID(...)");
            return new DeviceInfo(str, str2, str3, i, str4, longVersionCode, androidId, z, isIgnoringBatteryOptimizations, hasNotification, canOverlay, gpsEnabled, networkEnabled, id, rawOffset);
        } catch (Exception e) {
            AppLogger.logger.error("Error collecting device info", new Object[0], e);
            String str5 = Build.MANUFACTURER;
            Intrinsics.checkNotNullExpressionValue(str5, "MANUFACTURER");
            String str6 = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue(str6, "MODEL");
            String str7 = Build.VERSION.RELEASE;
            Intrinsics.checkNotNullExpressionValue(str7, "RELEASE");
            return new DeviceInfo(str5, str6, str7, Build.VERSION.SDK_INT, "unknown", 0, "unknown", false, false, false, false, false, false, "unknown", 0);
        }
    }

    /**
     * Replaces the adapter's list with the current screenshotUris and redraws it all. An empty
     * list hides both the strip and the count label. Otherwise both are shown and the label is
     * filled from a string resource with the count, for example 2 for two screenshots. Throws if
     * called before onViewCreated has bound the adapter and views.
     */
    public final void refreshThumbnails() {
        AttachmentAdapter attachmentAdapter = this.thumbnailAdapter;
        if (attachmentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_thumbnailAdapter");
            throw null;
        }
        ArrayList arrayList = this.screenshotUris;
        Intrinsics.checkNotNullParameter(arrayList, "uris");
        ArrayList arrayList2 = attachmentAdapter.uris;
        // Clear followed by addAll means a URI removed from screenshotUris also leaves the strip,
        // and none is listed twice by this copy.
        arrayList2.clear();
        arrayList2.addAll(arrayList);
        attachmentAdapter.notifyDataSetChanged();
        if (arrayList.isEmpty()) {
            RecyclerView recyclerView = this.screenshotThumbnails;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_screenshotThumbnails");
                throw null;
            }
            recyclerView.setVisibility(8);
            TextView textView = this.screenshotCountInfo;
            if (textView != null) {
                textView.setVisibility(8);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("_screenshotCountInfo");
                throw null;
            }
        }
        RecyclerView recyclerView2 = this.screenshotThumbnails;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_screenshotThumbnails");
            throw null;
        }
        recyclerView2.setVisibility(0);
        TextView textView2 = this.screenshotCountInfo;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_screenshotCountInfo");
            throw null;
        }
        textView2.setVisibility(0);
        TextView textView3 = this.screenshotCountInfo;
        if (textView3 != null) {
            textView3.setText(getResources().getString(2131951902, Integer.valueOf(arrayList.size())));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_screenshotCountInfo");
            throw null;
        }
    }

    /**
     * With bugRadio checked, submit is enabled only while the logs box is ticked; any other type
     * is always enabled. For example, bug with the box unticked gives false, and feature gives
     * true whatever the box says. It keeps no state, so it must run again after the type or box
     * changes.
     */
    public final void updateSubmitEnabled() {
        boolean z;
        RadioButton radioButton = this.bugRadio;
        if (radioButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_bugRadio");
            throw null;
        }
        if (radioButton.isChecked()) {
            CheckBox checkBox = this.includeLogsCheckbox;
            if (checkBox != null) {
                z = checkBox.isChecked();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("_includeLogsCheckbox");
                throw null;
            }
        } else {
            z = true;
        }
        Button button = this.submitButton;
        if (button != null) {
            button.setEnabled(z);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_submitButton");
            throw null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(2131492949, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context context = requireContext();
        // envData must come first, because the API client on the next line and collectDeviceInfo
        // at the end both read it.
        this.envData = new SecureKeyStore(context);
        this.ticketViewModel = ApiClientProvider.create(this.envData);
        View findViewById = view.findViewById(R.id.ticketTypeGroup);
        this.ticketTypeGroup = (RadioGroup)  findViewById;
        this.bugRadio = (RadioButton)  view.findViewById(R.id.bugRadio);
        this.featureRadio = (RadioButton) view.findViewById(R.id.featureRadio);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.otherRadio);
        this.otherRadio = radioButton;
        this.descriptionError = (TextView) view.findViewById(R.id.descriptionError);
        this.categorySpinner = (Spinner)  view.findViewById(R.id.categorySpinner);
        this.descriptionInput = (EditText)  view.findViewById(R.id.descriptionInput);
        this.descriptionCountInfo = (TextView)  view.findViewById(R.id.descriptionCountInfo);
        this.includeLogsCheckbox = (CheckBox)  view.findViewById(R.id.includeLogsCheckbox);
        this.attachmentInfo = (TextView)  view.findViewById(R.id.attachmentInfo);
        View findViewById2 =  view.findViewById(R.id.deviceInfoText);
        this.deviceInfoText = (TextView)  findViewById2;
        this.submitButton = (Button)  view.findViewById(R.id.submitButton);
        this.addScreenshotButton = (Button)  view.findViewById(R.id.addScreenshotButton);
        this.screenshotCountInfo = (TextView)  view.findViewById(R.id.screenshotCountInfo);
        this.screenshotThumbnails = (RecyclerView)  view.findViewById(R.id.screenshotThumbnails);

        UiUpdateLambda uiUpdateLambda = new UiUpdateLambda(4, this);

        this.thumbnailAdapter = new AttachmentAdapter(uiUpdateLambda);
        RecyclerView recyclerView = this.screenshotThumbnails;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_screenshotThumbnails");
            throw null;
        }
        requireContext();
        // Sets a horizontal, non-reversed layout for the thumbnail strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 0, false));
        RecyclerView recyclerView2 = this.screenshotThumbnails;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_screenshotThumbnails");
            throw null;
        }
        AttachmentAdapter attachmentAdapter = this.thumbnailAdapter;
        if (attachmentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_thumbnailAdapter");
            throw null;
        }
        recyclerView2.setAdapter(attachmentAdapter);
        // Fixed category labels in display order; a spinner position indexes this list, so
        // reordering it changes which label each position means.
        List listOf = ArraysKt.asList(new String[]{"Account", "Crash", "GeoFencing", "GPS", "Maps", "Notifications", "Other", "POI", "Privacy", "Security", "Settings", "SOS", "Support", "Team", "Tracks", "User Interface"});
        Context context3 = requireContext();
        ArrayAdapter arrayAdapter = new ArrayAdapter(context3, android.R.layout.simple_spinner_item, listOf);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.categorySpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_categorySpinner");
            throw null;
        }
        spinner.setAdapter(arrayAdapter);
        RadioGroup radioGroup = this.ticketTypeGroup;
        if (radioGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_ticketTypeGroup");
            throw null;
        }
        // Listeners are attached only after every view they touch is bound above.
        radioGroup.setOnCheckedChangeListener(new geofencing.RadioCheckListener(2, this));
        CheckBox checkBox = this.includeLogsCheckbox;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_includeLogsCheckbox");
            throw null;
        }
        checkBox.setOnCheckedChangeListener(new LogsCheckListener(2, this));
        Button button = this.addScreenshotButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_addScreenshotButton");
            throw null;
        }
        button.setOnClickListener(new SupportClickListener(this, 0));
        Button button2 = this.submitButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_submitButton");
            throw null;
        }
        button2.setOnClickListener(new SupportClickListener(this, 1));


        // Populate device info
        DeviceInfo deviceInfo = collectDeviceInfo();
        // Negative offsets already print their own minus sign, so only zero and positive values
        // get "+": 5 shows as UTC+5, 0 as UTC+0, -3 as UTC-3.
        String str = deviceInfo.getTimeZoneOffsetHours() >= 0 ? "+" : "";
        String manufacturer = deviceInfo.getManufacturer();
        String model = deviceInfo.getModel();
        String androidVersion = deviceInfo.getAndroidVersion();
        int sdkInt = deviceInfo.getSdkInt();
        String appVersion = deviceInfo.getAppVersion();
        int appVersionCode = deviceInfo.getVersionCode();
        String timeZoneId = deviceInfo.getTimeZoneId();
        int timeZoneOffsetHours = deviceInfo.getTimeZoneOffsetHours();
        String str2 = deviceInfo.getHasLocationPermission() ? "Yes" : "No";
        String str3 = deviceInfo.isBatteryOptimizationIgnored() ? "Yes" : "No";
        String str4 = deviceInfo.getHasNotificationPermission() ? "Yes" : "No";
        String str5 = deviceInfo.getHasOverlayPermission() ? "Yes" : "No";
        String str6 = deviceInfo.isGpsProviderEnabled() ? "Enabled" : "Disabled";
        String str7 = deviceInfo.isNetworkProviderEnabled() ? "Enabled" : "Disabled";
        // Each line begins with a newline and twelve spaces so that trimIndent below can strip the
        // shared indent.
        StringBuilder sb = ToastHelper.newBuilder("\n            Device: ", manufacturer, " ", model, "\n            Android: ");
        sb.append(androidVersion);
        sb.append(" (SDK ");
        sb.append(sdkInt);
        sb.append(")\n            App: v");
        sb.append(appVersion);
        sb.append(" (");
        sb.append(appVersionCode);
        sb.append(")\n            Timezone: ");
        sb.append(timeZoneId);
        sb.append(" (UTC");
        sb.append(str);
        sb.append(timeZoneOffsetHours);
        ToastHelper.appendLines(sb, ")\n            Fine Location: ", str2, "\n            Battery Optimization Ignored: ", str3);
        ToastHelper.appendLines(sb, "\n            Notification Permission: ", str4, "\n            Overlay Permission: ", str5);
        ToastHelper.appendLines(sb, "\n            GPS Provider: ", str6, "\n            Network Provider: ", str7);
        // trimIndent drops the blank first line and the blank last line of eight spaces, then
        // removes the common twelve-space indent, leaving one left-aligned line per field.
        String trimIndent = StringsKt.trimIndent(sb.append("\n        ").toString());
        TextView textView = this.deviceInfoText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_deviceInfoText");
            throw null;
        }
        textView.setText(trimIndent);
        // Sets the button's starting state from the initial radio and checkbox state.
        updateSubmitEnabled();
    }

    @Override
    public final void onPause() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        // Logs memory use at each pause and resume before handing on to the superclass.
        MemoryLogger.logMemory("SupportFragment.onPause", "");
        super.onPause();
    }

    @Override
    public final void onResume() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("SupportFragment.onResume", "");
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AlertDialog alertDialog2 = this.progressDialog;
        // Only dismissed here; the field keeps its reference after the view is gone.
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
    }
}
