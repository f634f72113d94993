/*
 * One seek bar listener serves two slider panels, chosen by mode: mode 0 drives the reality level
 * panel and any other mode drives the tile scale panel. Each progress change updates the panel
 * label and saves the clamped value in the settings store. Then, if the panel has a host listener,
 * it finds the last map fragment under the navigation host, applies the value to it and redraws.
 * Drags by the user also trigger haptic feedback, rate-limited through a timestamp that both
 * sliders share. The host must be the panel type that matches the mode, because it is cast without
 * a check.
 */
package app.map.team;

import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.map.MapFragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.export.RealityBinding;
import app.location.SecureKeyStore;
import app.logging.AppLogger;
import app.nav.menu.DeviceIdGenerator;
import app.storage.AppSettings;
import app.common.ToastHelper;
import app.ui.binding.MapBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MapSliderListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * 0 selects the reality panel; every other value selects the scale panel.
     */
    public final int mode;
    /**
     * Settings whose store receives the slider value under map_reality or map_xscale.
     */
    public final AppSettings controller;
    public final DialogFragment host;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public MapSliderListener(DialogFragment host2, AppSettings controller2, int i) {
        this.mode = i;
        this.host = host2;
        this.controller = controller2;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0: {
                int percent = progress;
                // The cast relies on mode 0 being paired with a RealityPanelFragment host, which
                // is how RealityPanelFragment creates this listener.
                RealityPanelFragment realityPanelFragment = (RealityPanelFragment) this.host;
                RealityBinding binding = realityPanelFragment.binding;
                Intrinsics.checkNotNull(binding);
                TextView textView = (TextView) binding.label;
                StringBuilder sb = new StringBuilder();
                sb.append(percent);
                sb.append('%');
                // The label shows the raw progress, for example 45%, while the saved value is
                // clamped to 0..100.
                textView.setText(sb.toString());
                AppSettings controller2 = this.controller;
                controller2.getClass();
                ((SecureKeyStore) controller2.store).saveInt(AppUtils.coerceIntValue(percent, 0, 100), "map_reality");
                RealityListener listener = realityPanelFragment.listener;
                if (listener != null) {
                    // The listener is cast to MainActivity to reach the activity's fragment
                    // manager and the navigation host fragment.
                    Fragment findFragmentById = ((MainActivity) listener).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    FragmentManager parentFragmentManager;
                    List fragments;
                    MapFragment mapFragment;
                    // A missing navigation host, child manager or fragment list yields no map
                    // fragment, and the map is left untouched.
                    if (findFragmentById != null && (parentFragmentManager = findFragmentById.getChildFragmentManager()) != null
                            && (fragments = parentFragmentManager.getFragments()) != null) {
                        ArrayList arrayList = new ArrayList();
                        for (Object next : fragments) {
                            if (next instanceof MapFragment) {
                                arrayList.add(next);
                            }
                        }
                        // When several map fragments are present, the last one in the child list
                        // gets the update.
                        mapFragment = (MapFragment) CollectionsKt.lastOrNull(arrayList);
                    } else {
                        mapFragment = null;
                    }
                    if (mapFragment != null) {
                        GradientOverlay gradientOverlay = mapFragment.dragMarker;
                        if (gradientOverlay != null) {
                            GradientOverlay.Companion.getClass();
                            // The reality percent maps inversely to overlay alpha: 60% gives
                            // (100-60)/100*255 = 102, 100% gives 0 and 0% gives 255.
                            gradientOverlay.alpha = AppUtils.coerceIntValue((int) ((((float) (100 - AppUtils.coerceIntValue(percent, 0, 100))) / 100.0f) * 255.0f), 0, 255);
                        }
                        MapBinding mapBinding = mapFragment.binding;
                        Intrinsics.checkNotNull(mapBinding);
                        // Redraws so the new alpha shows at once.
                        mapBinding.mapView.invalidate();
                    }
                }
                // Only user drags vibrate. The setProgress call in
                // RealityPanelFragment.onViewCreated happens before this listener is attached, so
                // it does not reach this code.
                if (fromUser) {
                    RealityBinding binding2 = realityPanelFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    View view = (SeekBar) binding2.seekBar;
                    // Rate-limit drag haptics to one every 100 ms
                    try {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // lastDragVibrationAt is static, so the reality and scale sliders share
                        // one 100 ms budget.
                        if (uptimeMillis - DeviceIdGenerator.lastDragVibrationAt >= 100L) {
                            DeviceIdGenerator.lastDragVibrationAt = uptimeMillis;
                            view.performHapticFeedback(9);
                        }
                    } catch (Exception e) {
                        AppLogger.logger.verbose(ToastHelper.concat("Vibrate.Drag failed: ", e.getMessage()));
                    }
                }
                return;
            }
            default: {
                Object[] args = new Object[1];
                // Percent is twice the progress, clamped to 40..200: progress 50 gives 100,
                // progress 10 gives 40 after clamping, and progress 150 gives 200.
                int scalePercent = AppUtils.coerceIntValue(progress * 2, 40, 200);
                XScalePanelFragment scalePanelFragment = (XScalePanelFragment) this.host;
                RealityBinding scaleBinding = scalePanelFragment.binding;
                Intrinsics.checkNotNull(scaleBinding);
                XScalePanelFragment.Companion.getClass();
                Locale locale = Locale.US;
                // Percent becomes a factor: 100 gives 1.0, shown as 1.00x. Locale.US keeps the
                // decimal separator a dot on every device.
                float scale = scalePercent / 100.0f;
                args[0] = scale;
                String scaleText = String.format(locale, "%.2fx", Arrays.copyOf(args, 1));
                ((TextView) scaleBinding.label).setText(scaleText);
                AppSettings controller3 = this.controller;
                controller3.getClass();
                ((SecureKeyStore) controller3.store).saveInt(AppUtils.coerceIntValue(scalePercent, 40, 200), "map_xscale");
                XScaleListener scaleListener = scalePanelFragment.listener;
                if (scaleListener != null) {
                    Fragment findFragmentById = ((MainActivity) scaleListener).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    FragmentManager parentFragmentManager;
                    List fragments;
                    MapFragment mapFragment;
                    if (findFragmentById != null && (parentFragmentManager = findFragmentById.getChildFragmentManager()) != null
                            && (fragments = parentFragmentManager.getFragments()) != null) {
                        ArrayList arrayList = new ArrayList();
                        for (Object next : fragments) {
                            if (next instanceof MapFragment) {
                                arrayList.add(next);
                            }
                        }
                        mapFragment = (MapFragment) CollectionsKt.lastOrNull(arrayList);
                    } else {
                        mapFragment = null;
                    }
                    if (mapFragment != null) {
                        MapBinding mapBinding = mapFragment.binding;
                        Intrinsics.checkNotNull(mapBinding);
                        // This branch scales the map tiles directly; unlike mode 0, it leaves the
                        // overlay alpha alone.
                        mapBinding.mapView.setTilesScaleFactor(scale);
                        MapBinding mapBinding2 = mapFragment.binding;
                        Intrinsics.checkNotNull(mapBinding2);
                        mapBinding2.mapView.invalidate();
                    }
                }
                if (fromUser) {
                    RealityBinding scaleBinding2 = scalePanelFragment.binding;
                    Intrinsics.checkNotNull(scaleBinding2);
                    View view = (SeekBar) scaleBinding2.seekBar;
                    // Rate-limit drag haptics to one every 100 ms
                    try {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        if (uptimeMillis - DeviceIdGenerator.lastDragVibrationAt >= 100L) {
                            DeviceIdGenerator.lastDragVibrationAt = uptimeMillis;
                            view.performHapticFeedback(9);
                        }
                    } catch (Exception e) {
                        AppLogger.logger.verbose(ToastHelper.concat("Vibrate.Drag failed: ", e.getMessage()));
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
