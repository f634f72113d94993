/*
 * Handles taps on one track's row buttons, with action choosing what happens for the TrackDto it
 * holds. Action 0 calls navigateToTrackBoundingBox on the hosting MainActivity. Action 1 opens an
 * edit dialog prefilled from the track. Any other value shows a Delete Track confirmation. Each
 * path first logs the tap with the track's id and name. The dialogs' positive buttons hand their
 * result to ExportDialogListener or ConfirmDialogListener.
 */
package app.trackmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.dto.TrackDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.logging.AppLogger;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.points.coroutines.ConfirmDialogListener;

import kotlin.ranges.RangesKt;

import app.settings.SettingsSeekBarListener;

import adapter.ColorSpinnerAdapter;

public final class TrackItemClickListener
implements View.OnClickListener {
    public final int action;
    public final TrackManagerFragment fragment;
    public final TrackDto track;

    public TrackItemClickListener(TrackDto trackDto, TrackManagerFragment tracks, int action) {
        this.action = action;
        this.track = trackDto;
        this.fragment = tracks;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                TrackDto trackDto = this.track;
                TrackManagerFragment trackManagerFragment = this.fragment;
                AppLogger.logger.d("[USR-CLK] track-delete id=" + trackDto.getId() + " name='" + trackDto.getName() + "'");
                trackManagerFragment.getClass();
                // The message shows the name and point count. Cancel has no listener, so it only
                // closes the dialog.
                new AlertDialog.Builder((Context)trackManagerFragment.requireContext()).setTitle((CharSequence)"Delete Track").setMessage((CharSequence)("Delete track '" + trackDto.getName() + "' and all its " + trackDto.getPointCount() + " points?")).setPositiveButton((CharSequence)"Delete", (DialogInterface.OnClickListener)new ConfirmDialogListener((Object)trackManagerFragment, 3, (Object)trackDto)).setNegativeButton((CharSequence)"Cancel", null).show();
                return;
            }
            case 1: {
                TrackDto trackDto = this.track;
                TrackManagerFragment trackManagerFragment = this.fragment;
                AppLogger logger = AppLogger.logger;
                Object[] formatArgs = new Object[1];
                logger.d("[USR-CLK] track-edit id=" + trackDto.getId() + " name='" + trackDto.getName() + "'");
                View dialogView = LayoutInflater.from((Context)trackManagerFragment.requireContext()).inflate(2131492940, null);
                EditText editText = (EditText)dialogView.findViewById(2131297151);
                Spinner colorSpinner = (Spinner)dialogView.findViewById(2131296457);
                Spinner opacitySpinner = (Spinner)dialogView.findViewById(2131296836);
                SeekBar seekBar = (SeekBar)dialogView.findViewById(2131297120);
                TextView thicknessLabel = (TextView)dialogView.findViewById(2131297119);
                Spinner lineStyleSpinner = (Spinner)dialogView.findViewById(2131296693);
                editText.setText((CharSequence)trackDto.getName());
                ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter((Context)trackManagerFragment.requireContext());
                colorSpinner.setAdapter((SpinnerAdapter)colorSpinnerAdapter);
                // Masking with 0xFFFFFF keeps the low 24 bits and drops the top byte, so the
                // string has exactly six hex digits. For example, color 0xFF3366CC becomes
                // "#3366CC", in upper case because of %X.
                formatArgs[0] = trackDto.getColor() & 0xFFFFFF;
                String colorHex = String.format("#%06X", Arrays.copyOf(formatArgs, 1));
                // The color row is found from the hex string through the adapter's positionOf, so
                // colors are matched as six-digit text.
                colorSpinner.setSelection(colorSpinnerAdapter.positionOf(colorHex));
                List<Pair<String, Integer>> collection = trackManagerFragment.opacityOptions;
                // Only the first element of each opacity pair is shown. The numeric second element
                // is used below, masked to 0..255, to pick the starting row.
                ArrayList<String> arrayList = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(collection, 10));
                Iterator<Pair<String, Integer>> labelIterator = collection.iterator();
                while (labelIterator.hasNext()) arrayList.add(labelIterator.next().getFirst());
                ArrayAdapter arrayAdapter = new ArrayAdapter((Context)trackManagerFragment.requireContext(), 17367048, (List)arrayList);
                arrayAdapter.setDropDownViewResource(17367049);
                opacitySpinner.setAdapter((SpinnerAdapter)arrayAdapter);
                int opacity = trackDto.getOpacity() & 255;
                // pick the option whose value is closest to the track's opacity
                Iterator<Pair<String, Integer>> optionIterator = collection.iterator();
                Pair<String, Integer> closest;
                if (!optionIterator.hasNext()) {
                    closest = null;
                } else {
                    closest = optionIterator.next();
                    if (optionIterator.hasNext()) {
                        int bestDistance = Math.abs(closest.getSecond().intValue() - opacity);
                        do {
                            Pair<String, Integer> candidate = optionIterator.next();
                            int distance = Math.abs(candidate.getSecond().intValue() - opacity);
                            // Only a strictly smaller distance replaces the current best, so on a
                            // tie the earlier option wins. With option values 64 and 128 and
                            // opacity 96, both are 32 away and 64 is kept.
                            if (bestDistance > distance) {
                                bestDistance = distance;
                                closest = candidate;
                            }
                        } while (optionIterator.hasNext());
                    }
                }
                // indexOf returns the first pair equal to the winner. Position 3 is used only when
                // the option list is empty.
                int opacityPosition = closest != null ? collection.indexOf(closest) : 3;
                opacitySpinner.setSelection(opacityPosition);
                int rawThickness = (int) trackDto.getThickness();
                // The cast truncates and coerceIn clamps to 2..10, so progress runs 0..8.
                // Thickness 12.7 becomes 12, then 10, giving progress 8 and label "10dp".
                // Thickness 1.5 becomes 1, then 2, giving progress 0.
                int thickness = RangesKt.coerceIn(rawThickness, 2, 10);
                seekBar.setProgress(thickness - 2);
                thicknessLabel.setText((CharSequence)(thickness + "dp"));
                // The seek bar listener is given the thickness label. The offset of 2 applied to
                // the progress must be added back wherever the progress is read as a thickness.
                seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new SettingsSeekBarListener(6, (Object)thicknessLabel));
                ArrayAdapter lineStyleAdapter = new ArrayAdapter((Context)trackManagerFragment.requireContext(), 17367048, trackManagerFragment.styleLabels);
                lineStyleAdapter.setDropDownViewResource(17367049);
                lineStyleSpinner.setAdapter((SpinnerAdapter)lineStyleAdapter);
                String lineStyle = trackDto.getLineStyle();
                List<String> list = trackManagerFragment.styleValues;
                // A line style missing from styleValues selects the first entry. The spinner shows
                // styleLabels but is positioned by value, so the two lists must stay parallel.
                int styleIndex = list.indexOf(lineStyle);
                if (styleIndex < 0) {
                    styleIndex = 0;
                }
                lineStyleSpinner.setSelection(styleIndex);
                // Save hands every input widget, the color adapter, the track and the fragment to
                // ExportDialogListener. Cancel closes the dialog without any listener.
                new AlertDialog.Builder((Context)trackManagerFragment.requireContext()).setTitle((CharSequence)"Edit Track").setView(dialogView).setPositiveButton((CharSequence)"Save", (DialogInterface.OnClickListener)new ExportDialogListener(editText, colorSpinnerAdapter, colorSpinner, trackDto, trackManagerFragment, opacitySpinner, seekBar, lineStyleSpinner)).setNegativeButton((CharSequence)"Cancel", null).show();
                return;
            }
            case 0: 
        }
        // Only action 0 reaches this point, because case 0 leaves the switch while the other
        // branches return.
        TrackDto trackDto = this.track;
        TrackManagerFragment trackManagerFragment = this.fragment;
        AppLogger logger = AppLogger.logger;
        logger.d("[USR-CLK] track-view id=" + trackDto.getId() + " name='" + trackDto.getName() + "'");
        trackManagerFragment.getClass();
        try {
            FragmentActivity hostActivity = trackManagerFragment.getActivity();
            // A host that is not a MainActivity, or no host at all, makes the tap do nothing.
            if (!(hostActivity instanceof MainActivity)) {
                hostActivity = null;
            }
            MainActivity mainActivity = (MainActivity)hostActivity;
            if (mainActivity == null) return;
            mainActivity.navigateToTrackBoundingBox(trackDto);
        } catch (Exception exception) {
            AppLogger.logger.error("TrackManagerFragment.navigateToTrackBoundingBox() error", new Object[0], exception);
        }
    }
}
