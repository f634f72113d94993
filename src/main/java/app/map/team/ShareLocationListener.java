/*
 * Handles confirm in the share-location dialog. It builds a text in the format picked by one of
 * four radio buttons, appends a fixed signature and opens the Android share chooser with it as
 * plain text. onClick only forwards the stored coordinates, buttons, fragment and dialog to the
 * static shareLocation.
 */
package app.map.team;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import app.logging.AppLogger;
import app.logging.AppLogger;
import app.common.ToastHelper;

import com.calvivan.xopoz.ui.map.MapFragment;

public final class ShareLocationListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final double latitude;
    public final RadioButton googleMapsButton;
    public final double longitude;
    public final MapFragment mapFragment;
    public final RadioButton textDdButton;
    public final RadioButton textDmsButton;
    public final RadioButton xopozButton;

    public ShareLocationListener(RadioButton googleMapsButton, double latitude, double longitude, RadioButton xopozButton, RadioButton textDdButton, RadioButton textDmsButton, MapFragment mapFragment, AlertDialog dialog) {
        this.googleMapsButton = googleMapsButton;
        this.latitude = latitude;
        this.longitude = longitude;
        this.xopozButton = xopozButton;
        this.textDdButton = textDdButton;
        this.textDmsButton = textDmsButton;
        this.mapFragment = mapFragment;
        this.dialog = dialog;
    }

    private static void shareLocation(RadioButton googleMapsButton, double latitude, double longitude, RadioButton xopozButton, RadioButton textDdButton, RadioButton textDmsButton, MapFragment mapFragment, AlertDialog dialog) {
        MapFragmentCompanion companion = MapFragment.Companion;
        AppLogger logger = AppLogger.logger;
        logger.debug("[USR-CLK] share location confirm");
        try {
            String locationText;
            boolean googleMapsChecked = googleMapsButton.isChecked();
            // The buttons are tested in this order, so the first checked one wins; with none
            // checked, the Google Maps link is used.
            if (googleMapsChecked) {
                locationText = MapFragment.googleMapsLink(latitude, longitude);
            } else if (xopozButton.isChecked()) {
                locationText = MapFragment.xoposPozUrl(latitude, longitude);
            } else if (textDdButton.isChecked()) {
                locationText = MapFragment.myLocationCoordinatesText(latitude, longitude);
            } else if (textDmsButton.isChecked()) {
                locationText = MapFragment.myLocationText(latitude, longitude);
            } else {
                locationText = MapFragment.googleMapsLink(latitude, longitude);
            }
            String str = locationText + "\n\nShared from Xopoz";
            // ACTION_SEND with type text/plain lets any app that accepts shared text appear in the
            // chooser.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", str);
            intent.setType("text/plain");
            Intent chooser = Intent.createChooser(intent, "Share Location");
            mapFragment.startActivity(chooser);
            // The format name is worked out again from the same buttons, with the same order and
            // fallback, so it names the text that was sent.
            String format = googleMapsButton.isChecked() ? "Google Maps" : xopozButton.isChecked() ? "Xopoz" : textDdButton.isChecked() ? "Text DD" : textDmsButton.isChecked() ? "Text DMS" : "Google Maps";
            // Only the format is logged; the coordinates are replaced by a fixed marker.
            logger.info("Shared location: location=AVAILABLE - Format: ".concat(format));
            // The dialog closes only after the chooser has been started. If building the text or
            // starting the chooser throws, the catch logs the error, shows a toast and leaves the
            // dialog open.
            dialog.dismiss();
        } catch (Exception e) {
            AppLogger.logger.error("Error sharing location", new Object[0], e);
            ToastHelper.showToast(mapFragment, "Error sharing location", 0);
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        shareLocation(googleMapsButton, latitude, longitude, xopozButton, textDdButton, textDmsButton, mapFragment, dialog);
    }
}
