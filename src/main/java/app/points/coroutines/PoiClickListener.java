/*
 * Handles the action buttons on a point row and on a shared point row. Kinds 0 and 3 open the
 * point on the map, kinds 1 and 4 start a coroutine that shows an edit dialog, and kind 2 and
 * every other kind ask for delete confirmation. Each click logs a debug line with the point's name
 * before it acts.
 */
package app.points.coroutines;

import android.app.AlertDialog;
import android.view.View;

import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.ui.points.PointsFragment;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.logging.AppLogger;
import app.common.StringFormat;

public final class PoiClickListener implements View.OnClickListener {
    public final Poi poi;
    public final PointsFragment fragment;

    public final int kind;

    public PoiClickListener(int kind, Poi poi, PointsFragment fragment) {
        this.kind = kind;
        this.poi = poi;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kinds 0 and 3 act the same and differ only in their log text.
            case 0:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] navigate to POI: ", poi.getName()));
                fragment.navigateToMap(poi);
                break;
            case 1:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] edit POI: ", poi.getName()));
                PointsFragment localFragment = fragment;
                Poi localPoi = poi;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(localFragment), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new EditPointDialog(localFragment, localPoi, null));
                break;
            case 2:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] delete POI: ", poi.getName()));
                 PointsFragment pointsFragment = fragment;
                Poi locationPoi = poi;
                 // requireContext throws when the fragment has no context. That exception and any
                 // other raised while building or showing the dialog is logged, and no dialog
                 // appears.
                 try {
                    new AlertDialog.Builder(pointsFragment.requireContext())
                            .setTitle("Delete Point")
                            .setMessage("Delete point '" + locationPoi.getName() + "'?")
                            .setPositiveButton("Delete", new PoiConfirmListener(0, locationPoi, pointsFragment))
                            .setNegativeButton("Cancel", null)
                            .show();
                } catch (Exception e) {
                    AppLogger.logger.error("Error showing delete point dialog", new Object[0],
                            e);
                }
                break;

            case 3:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] navigate to shared POI: ", poi.getName()));
                fragment.navigateToMap(poi);
                break;
            case 4:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] edit shared POI: ", poi.getName()));
                 PointsFragment fragment1 = fragment;
                 Poi poi1 = poi;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment1), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new EditSharedPointDialogCoroutine(fragment1, poi1, null));
                break;
            // Kind 5 and any other unlisted kind show the shared-point confirmation, which passes
            // kind 1 to PoiConfirmListener.
            default:
                AppLogger.logger.debug(StringFormat.concat("[USR-CLK] delete shared POI: ", poi.getName()));
                 PointsFragment speaking = fragment;
                Poi localPoi1 = poi;

                try {
                    new AlertDialog.Builder(speaking.requireContext())
                            .setTitle("Delete Shared Point")
                            .setMessage("Delete shared point '" + localPoi1.getName() + "'? " +
                                    "This will remove it for all team members.")
                            .setPositiveButton("Delete", new PoiConfirmListener(1, localPoi1, speaking))
                            .setNegativeButton("Cancel", null)
                            .show();
                } catch (Exception e2) {
                    AppLogger.logger.error("Error showing delete shared point dialog", new Object[0],
                            e2);
                }
        }
    }
}
