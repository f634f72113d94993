/*
 * Shows a top-anchored, undimmed dialog with a slider and a text label for the map x-scale value
 * kept in the trip settings store. onCreateView inflates the layout and binds its two views.
 * onViewCreated loads the stored value into them and hands slider changes to a MapSliderListener,
 * and onAttach looks for an XScaleListener in the parent fragment or, failing that, the host
 * context. The binding lives from onCreateView to onDestroyView, and the listener from onAttach to
 * onDetach.
 */
package app.map.team;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

import app.export.RealityBinding;
import app.location.SecureKeyStore;
import app.logging.AppLogger;
import app.storage.AppSettings;
import app.storage.StorageHub;
import app.storage.StorageHubProvider;

import java.util.Locale;

public final class XScalePanelFragment extends DialogFragment {

    public RealityBinding binding;
    public XScaleListener listener;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                   @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492941, container, false);
        int missingId = 2131297221;
        // The required views are looked up in turn while missingId tracks the one being checked,
        // so a failure names the first absent view's resource in the NullPointerException instead
        // of leaving binding null.
        SeekBar seekBar = (SeekBar) AppUtils.findChildViewById(view, 2131297221);
        if (seekBar != null) {
            missingId = 2131297222;
            TextView label = (TextView) AppUtils.findChildViewById(view, 2131297222);
            if (label != null) {
                LinearLayout root = (LinearLayout) view;
                binding = new RealityBinding(root, seekBar, label);
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the view references once the view is gone; any code that
        // uses binding after this point would hit null.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Places the dialog at the top of the screen, full width and wrapping its content,
            // with no dimming of what is behind it.
            params.gravity = Gravity.TOP;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setDimAmount(0f);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        StorageHub storage = StorageHubProvider.getInstance();
        AppSettings tripStore = storage.tripStore;

        // Value read under map_xscale, with 100 passed alongside the key. The slider shows half of
        // it and the label shows it divided by 100, so 150 gives progress 75 and "1.50x"; an odd
        // 151 also gives progress 75 after integer division.
        int percent = ((SecureKeyStore) tripStore.store).getInt2(100, "map_xscale");

        RealityBinding b = binding;
        ((SeekBar) b.seekBar).setProgress(percent / 2);

        b = binding;

        ((TextView) b.label).setText(String.format(Locale.US, "%.2fx", percent / 100f));

        // Slider changes are handled by a MapSliderListener that holds this fragment and the
        // settings store.
        b = binding;
        ((SeekBar) b.seekBar).setOnSeekBarChangeListener(
                new MapSliderListener(this, tripStore, 1)
        );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        XScaleListener host = null;
        // A parent fragment that implements XScaleListener takes precedence over the activity
        // context; if neither implements it, listener stays null and only a warning is logged.
        if (getParentFragment() instanceof XScaleListener) {
            host = (XScaleListener) getParentFragment();
        }
        if (host == null && context instanceof XScaleListener) {
            host = (XScaleListener) context;
        }
        listener = host;

        if (listener == null) {
            AppLogger.logger.warn("XScalePanel host does not implement XScaleListener");
        }
    }

    public static final XScalePanelFragmentCompanion Companion = new XScalePanelFragmentCompanion();
    /** The type of the (empty) companion. */
    public static final class XScalePanelFragmentCompanion {
    }
}
