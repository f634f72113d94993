/*
 * Dialog panel with a slider and a percent label for the map reality level. onCreateView inflates
 * the layout and binds both views, failing at once if either is absent. onViewCreated reads the
 * saved level from the trip settings store, passing 60 as the default, shows it and only then
 * attaches a mode 0 slider listener. onAttach takes the host listener from the parent fragment or
 * else from the context, and onStart turns the dialog into an undimmed bar at the top. The binding
 * and the listener are cleared when the view and the fragment are released.
 */
package app.map.team;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvivan.xopoz.R;

import app.export.RealityBinding;
import app.location.SecureKeyStore;
import app.logging.AppLogger;
import app.storage.StorageHub;
import app.storage.StorageHubProvider;
import app.storage.AppSettings;

import kotlin.jvm.internal.Intrinsics;

public final class RealityPanelFragment extends DialogFragment {
    public static final EmptyHolder Companion = new EmptyHolder();
    /**
     * Set in onCreateView and cleared in onDestroyView; every access goes through a null check
     * that throws when it is absent.
     */
    public RealityBinding binding;
    /**
     * Host to notify. It is null when neither the parent nor the context implements
     * RealityListener, and then slider changes are saved but no map is updated.
     */
    public RealityListener listener;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.reality_level_panel, container, false);
        // i tracks the id being looked up, so the exception names the view that was missing.
        int i = R.id.seekBar;
        SeekBar seekBar = (SeekBar) AppUtils.findChildViewById(inflate, R.id.seekBar);
        if (seekBar != null) {
            i = R.id.value;
            TextView textView = (TextView) AppUtils.findChildViewById(inflate, R.id.value);
            if (textView != null) {
                this.binding = new RealityBinding((LinearLayout) inflate, seekBar, textView);
                return (LinearLayout) inflate;
            }
        }
        // Reached only when a required child view is absent; the message carries that view's
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        StorageHub.Companion.getClass();
        // The level is read from this settings object's store, and the same object goes to the
        // slider listener, which saves changes back to it.
        AppSettings whereController = StorageHubProvider.getInstance().tripStore;
        int i = 60;
        int val2 = ((SecureKeyStore) whereController.store).getInt2(i, "map_reality");
        RealityBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        ((SeekBar) binding2.seekBar).setProgress(val2);
        RealityBinding binding3 = this.binding;
        Intrinsics.checkNotNull(binding3);
        ((TextView) binding3.label).setText(val2 + "%");
        RealityBinding binding4 = this.binding;
        Intrinsics.checkNotNull(binding4);
        ((SeekBar) binding4.seekBar).setOnSeekBarChangeListener(new MapSliderListener(this, whereController, 0));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog onCreateDialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the panel closes it.
        onCreateDialog.setCanceledOnTouchOutside(true);
        return onCreateDialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Full-width panel pinned to the top, without dimming the map
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 48;
            attributes.width = -1;
            attributes.height = -2;
            window.setAttributes(attributes);
            window.setDimAmount(0.0f);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the views be collected while the fragment instance lives on.
        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        RealityListener realityListener = null;
        // A parent fragment that implements the interface wins over the hosting context.
        if (parentFragment instanceof RealityListener) {
            realityListener = (RealityListener) parentFragment;
        }
        if (realityListener == null) {
            realityListener = context instanceof RealityListener ? (RealityListener) context : null;
        }
        this.listener = realityListener;
        if (realityListener == null) {
            // A missing host is only logged; the panel still shows and saves values.
            AppLogger.logger.warn("RealityPanel host does not implement RealityListener");
        }
    }
}
