/*
 * Handles confirmation of a track-style dialog. It reads the entered name, the chosen colour,
 * opacity type, line width and icon, falling back to the track's current name and colour when the
 * input is empty or the colour cannot be parsed. It then launches a TrackStyleUpdate coroutine in
 * the fragment's view lifecycle scope to apply the new values.
 */
package app.trackmanager;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.calvivan.xopoz.dto.TrackDto;

import adapter.ColorSpinnerAdapter;
import app.common.ToastHelper;

public final class ExportDialogListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final ColorSpinnerAdapter colorPicker;
    public final Spinner colorSpinner;
    public final TrackDto track;
    public final TrackManagerFragment viewModel;
    public final Spinner typeSpinner;
    public final SeekBar widthSeekBar;
    public final Spinner iconSpinner;

    public ExportDialogListener(EditText editText, ColorSpinnerAdapter adapter, Spinner spinner, TrackDto trackDto, TrackManagerFragment fragment, Spinner spinner2, SeekBar seekBar, Spinner spinner3) {
        this.nameInput = editText;
        this.colorPicker = adapter;
        this.colorSpinner = spinner;
        this.track = trackDto;
        this.viewModel = fragment;
        this.typeSpinner = spinner2;
        this.widthSeekBar = seekBar;
        this.iconSpinner = spinner3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String lowerCase = ToastHelper.textOf(this.nameInput);
        // An empty name field keeps the track's existing name rather than saving a blank one.
        String newName = lowerCase.length() == 0 ? this.track.getName() : lowerCase;
        int selectedPosition = this.colorSpinner.getSelectedItemPosition();
        String colorHex = this.colorPicker.colorHexAt(selectedPosition);
        int newColor;
        try {
            // Color.parseColor throws on text it cannot parse; the catch then keeps the track's
            // current colour.
            newColor = Color.parseColor(colorHex);
        } catch (Exception e) {
            newColor = this.track.getColor();
        }
        TrackManagerFragment viewModel = this.viewModel;
        // opacityOptions is indexed by the type spinner's position; the pair's second value is
        // narrowed to a byte, so any value above 127 wraps negative, e.g. 255 becomes -1.
        byte newOpacity = (byte) ((Number) ((kotlin.Pair) viewModel.opacityOptions.get(this.typeSpinner.getSelectedItemPosition())).getSecond()).intValue();
        // SeekBar progress starts at 0, so the width is offset by 2: progress 0 gives 2.0,
        // progress 5 gives 7.0.
        float newWidth = this.widthSeekBar.getProgress() + 2.0f;
        int selectedPosition1 = this.iconSpinner.getSelectedItemPosition();
        String newIcon = (String) viewModel.styleValues.get(selectedPosition1);
        // Launching in the view lifecycle scope cancels the update if the fragment's view is
        // destroyed before it finishes.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewModel.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackStyleUpdate(viewModel, this.track, newName, newColor, newOpacity, newWidth, newIcon, null));
    }
}
