package com.calvivan.xopoz.ui.support;

import common.FragmentListener;

import common.ToastHelper;

import coroutines.MainDispatcherHolder;

import U1.t_2;

import app.remote.ApiClientProvider;

import api.RemoteApiClient;

import app.location.SecureKeyStore;

import app.window.AlertDialog2;

import app.core.MemoryLogger;

import app.remote.UiUpdateLambda;

import listener.LogsCheckListener;

import permission.PermissionHelper;

import scheduling.BackgroundDispatcher;

import app.support.ticket.AttachmentAdapter;
import app.support.ticket.ProgressUpdateContinuation;
import app.support.ticket.SubmitTicketLambda;
import app.support.ticket.SupportClickListener;
import ticket.SupportFragmentCompanion;

import logging.AppLogger;

import Z2.l_2;

import m3.h_2;

import text.StringUtils;

import v3.D_2;
import v3.L_2;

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

import androidx.fragment.app.p_2;
import androidx.fragment.app.v_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.DeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Support ticket form with the ticket type, category, description, an include-logs option,
 * screenshots and a read-only device summary.
 */
public final class SupportFragment extends v_2 {
    public static final SupportFragmentCompanion Companion = new SupportFragmentCompanion();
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
    public final ArrayList screenshotUris = new ArrayList();
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public SecureKeyStore envData;
    public AlertDialog2 progressDialog;
    public String pendingTicketId;
    public final p_2 screenshotPicker;
    public AttachmentAdapter thumbnailAdapter;
    public final LinkedHashSet pendingUris = new LinkedHashSet();

    public SupportFragment() {
        // The screenshot picker is registered in the constructor, before any view exists, so it is
        // ready when the add-screenshot button is clicked.
        p_2 registerForActivityResult = (p_2) S(new t_2(2), new FragmentListener(4, this));
        this.screenshotPicker = registerForActivityResult;
    }

    // Static accessors to the fragment's state
    public static final DeviceInfo getDeviceInfo(SupportFragment fragment) {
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

    public static final Object reportUploadProgress(SupportFragment fragment, int i, int i2, SubmitTicketLambda continuation) {
        // Percent of parts done. For example, 3 of 4 gives 75, and 1 of 3 gives 33 because integer
        // division truncates. A total of 0 throws ArithmeticException.
        int i3 = (i * 100) / i2;
        BackgroundDispatcher backgroundDispatcher = L_2.a;
        // The progress value goes to the UI through the main dispatcher.
        return D_2.w(MainDispatcherHolder.mainDispatcher, new ProgressUpdateContinuation(fragment, i3, null), continuation);
    }

    public final DeviceInfo collectDeviceInfo() {
        try {
            Context context = V();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            boolean z = PermissionHelper.check(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
            PowerManager powerManager = (PowerManager) context.getSystemService(PowerManager.class);
            int i = Build.VERSION.SDK_INT;
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            TimeZone timeZone = TimeZone.getDefault();
            // Whole hours only, truncated toward zero, and without daylight saving. For example,
            // +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
            int rawOffset = timeZone.getRawOffset() / 3600000;
            String str = Build.MANUFACTURER;
            h_2.d("MANUFACTURER", str);
            String str2 = Build.MODEL;
            h_2.d("MODEL", str2);
            String str3 = Build.VERSION.RELEASE;
            h_2.d("RELEASE", str3);
            String str4 = packageInfo.versionName;
            if (str4 == null) {
                str4 = "unknown";
            }
            // From SDK 28 the long version code is cast to int, which keeps only its low 32 bits.
            // Older releases read the int field directly.
            int longVersionCode = i >= 28 ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // envData is created in P. If it is still null, the exception thrown here is meant to
            // land in the catch below, which returns the fallback record.
            SecureKeyStore secureKeyStore = this.envData;
            if (secureKeyStore == null) {
                h_2.j("_envData");
                throw null;
            }
            String androidId = secureKeyStore.getAndroidId();
            SecureKeyStore secureKeyStore2 = this.envData;
            if (secureKeyStore2 == null) {
                h_2.j("_envData");
                throw null;
            }
            boolean hasNotification = secureKeyStore2.hasNotificationPermission();
            SecureKeyStore secureKeyStore3 = this.envData;
            if (secureKeyStore3 == null) {
                h_2.j("_envData");
                throw null;
            }
            boolean canOverlay = secureKeyStore3.hasOverlayPermission();
            SecureKeyStore secureKeyStore4 = this.envData;
            if (secureKeyStore4 == null) {
                h_2.j("_envData");
                throw null;
            }
            boolean gpsEnabled = secureKeyStore4.isGpsProviderEnabled();
            SecureKeyStore secureKeyStore5 = this.envData;
            if (secureKeyStore5 == null) {
                h_2.j("_envData");
                throw null;
            }
            boolean networkEnabled = secureKeyStore5.isNetworkProviderEnabled();
            String id = timeZone.getID();
            h_2.d("getID(...)", id);
            return new DeviceInfo(str, str2, str3, i, str4, longVersionCode, androidId, z, isIgnoringBatteryOptimizations, hasNotification, canOverlay, gpsEnabled, networkEnabled, id, rawOffset);
        } catch (Exception e) {
            AppLogger.logger.error("Error collecting device info", new Object[0], e);
            String str5 = Build.MANUFACTURER;
            h_2.d("MANUFACTURER", str5);
            String str6 = Build.MODEL;
            h_2.d("MODEL", str6);
            String str7 = Build.VERSION.RELEASE;
            h_2.d("RELEASE", str7);
            return new DeviceInfo(str5, str6, str7, Build.VERSION.SDK_INT, "unknown", 0, "unknown", false, false, false, false, false, false, "unknown", 0);
        }
    }

    /**
     * Copies screenshotUris into the adapter's own list (clear, then addAll), so later changes to
     * screenshotUris don't reach the adapter until this runs again. With no screenshots, the
     * thumbnails and the count are hidden.
     */
    public final void refreshThumbnails() {
        AttachmentAdapter attachmentAdapter = this.thumbnailAdapter;
        if (attachmentAdapter == null) {
            h_2.j("_thumbnailAdapter");
            throw null;
        }
        ArrayList arrayList = this.screenshotUris;
        h_2.e("uris", arrayList);
        ArrayList arrayList2 = attachmentAdapter.uris;
        arrayList2.clear();
        arrayList2.addAll(arrayList);
        attachmentAdapter.a.b();
        if (arrayList.isEmpty()) {
            RecyclerView recyclerView = this.screenshotThumbnails;
            if (recyclerView == null) {
                h_2.j("_screenshotThumbnails");
                throw null;
            }
            recyclerView.setVisibility(8);
            TextView textView = this.screenshotCountInfo;
            if (textView != null) {
                textView.setVisibility(8);
                return;
            } else {
                h_2.j("_screenshotCountInfo");
                throw null;
            }
        }
        RecyclerView recyclerView2 = this.screenshotThumbnails;
        if (recyclerView2 == null) {
            h_2.j("_screenshotThumbnails");
            throw null;
        }
        recyclerView2.setVisibility(0);
        TextView textView2 = this.screenshotCountInfo;
        if (textView2 == null) {
            h_2.j("_screenshotCountInfo");
            throw null;
        }
        textView2.setVisibility(0);
        TextView textView3 = this.screenshotCountInfo;
        if (textView3 != null) {
            // The count is passed as the single format argument of the string resource.
            textView3.setText(o().getString(2131951902, Integer.valueOf(arrayList.size())));
        } else {
            h_2.j("_screenshotCountInfo");
            throw null;
        }
    }

    /**
     * A bug report can be submitted only while include-logs is checked. Feature and other tickets
     * can always be submitted. Call this after any change to the type or the checkbox.
     */
    public final void updateSubmitEnabled() {
        boolean z;
        RadioButton radioButton = this.bugRadio;
        if (radioButton == null) {
            h_2.j("_bugRadio");
            throw null;
        }
        if (radioButton.isChecked()) {
            CheckBox checkBox = this.includeLogsCheckbox;
            if (checkBox != null) {
                z = checkBox.isChecked();
            } else {
                h_2.j("_includeLogsCheckbox");
                throw null;
            }
        } else {
            z = true;
        }
        Button button = this.submitButton;
        if (button != null) {
            button.setEnabled(z);
        } else {
            h_2.j("_submitButton");
            throw null;
        }
    }

    @Override
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        h_2.e("inflater", layoutInflater);
        // The view is not attached here; the container only supplies layout params.
        return layoutInflater.inflate(2131492949, viewGroup, false);
    }

    @Override
    public final void P(View view) {
        h_2.e("view", view);
        Context context = V();
        // envData has to exist before the API client is built from it and before collectDeviceInfo
        // reads it.
        this.envData = new SecureKeyStore(context);
        this.ticketViewModel = ApiClientProvider.create(this.envData);
        View findViewById = view.findViewById(R.id.ticketTypeGroup);
        this.ticketTypeGroup = (RadioGroup)  findViewById;
        this.bugRadio = (RadioButton)  view.findViewById(R.id.bugRadio);
        this.featureRadio = (RadioButton) view.findViewById(R.id.featureRadio);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.otherRadio);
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
            h_2.j("_screenshotThumbnails");
            throw null;
        }
        V();
        recyclerView.setLayoutManager(new LinearLayoutManager(0));
        RecyclerView recyclerView2 = this.screenshotThumbnails;
        if (recyclerView2 == null) {
            h_2.j("_screenshotThumbnails");
            throw null;
        }
        AttachmentAdapter attachmentAdapter = this.thumbnailAdapter;
        if (attachmentAdapter == null) {
            h_2.j("_thumbnailAdapter");
            throw null;
        }
        recyclerView2.setAdapter(attachmentAdapter);
        // The spinner shows these categories in this fixed order, so a selected position indexes
        // into this list.
        List listOf = l_2.d0(new String[]{"Account", "Crash", "GeoFencing", "GPS", "Maps", "Notifications", "Other", "POI", "Privacy", "Security", "Settings", "SOS", "Support", "Team", "Tracks", "User Interface"});
        Context context3 = V();
        ArrayAdapter arrayAdapter = new ArrayAdapter(context3, android.R.layout.simple_spinner_item, listOf);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.categorySpinner;
        if (spinner == null) {
            h_2.j("_categorySpinner");
            throw null;
        }
        spinner.setAdapter(arrayAdapter);
        RadioGroup radioGroup = this.ticketTypeGroup;
        if (radioGroup == null) {
            h_2.j("_ticketTypeGroup");
            throw null;
        }
        radioGroup.setOnCheckedChangeListener(new geofencing.RadioCheckListener(2, this));
        CheckBox checkBox = this.includeLogsCheckbox;
        if (checkBox == null) {
            h_2.j("_includeLogsCheckbox");
            throw null;
        }
        checkBox.setOnCheckedChangeListener(new LogsCheckListener(2, this));
        Button button = this.addScreenshotButton;
        if (button == null) {
            h_2.j("_addScreenshotButton");
            throw null;
        }
        button.setOnClickListener(new SupportClickListener(this, 0));
        Button button2 = this.submitButton;
        if (button2 == null) {
            h_2.j("_submitButton");
            throw null;
        }
        button2.setOnClickListener(new SupportClickListener(this, 1));


        // Populate device info
        DeviceInfo deviceInfo = collectDeviceInfo();
        // Negative offsets already print their own minus sign, so only "+" is added. For example,
        // 2 gives "UTC+2", 0 gives "UTC+0" and -5 gives "UTC-5".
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
        // The pieces carry indentation and a leading newline, and trimIndent removes the common
        // indent and the blank edge lines.
        String trimIndent = StringUtils.trimIndent(sb.append("\n        ").toString());
        TextView textView = this.deviceInfoText;
        if (textView == null) {
            h_2.j("_deviceInfoText");
            throw null;
        }
        textView.setText(trimIndent);
        // Runs after the listeners are attached, so the submit button matches the initial type and
        // checkbox state.
        updateSubmitEnabled();
    }

    @Override
    public final void J() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("SupportFragment.onPause", "");
        H = true;
    }

    @Override
    public final void L() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("SupportFragment.onResume", "");
        H = true;
    }

    @Override
    public final void E() {
        // Any progress dialog still open is dismissed here so it does not outlive the fragment.
        H = true;
        AlertDialog2 alertDialog2 = this.progressDialog;
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
    }
}
