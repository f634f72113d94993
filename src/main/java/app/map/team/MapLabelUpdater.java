/*
 * Refreshes a label with text for a fixed coordinate pair, chosen by which of four radio buttons
 * is checked. It shows the action button only when that text is a web link. The radios are tested
 * in constructor order and the first checked one wins. If none is checked, the Google Maps link is
 * used.
 */
package app.map.team;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class MapLabelUpdater implements Function0<Unit> {
    public final Button actionButton;
    public final RadioButton fourthRadio;
    public final double latitude;
    public final TextView labelView;
    public final double longitude;
    public final RadioButton primaryRadio;
    public final RadioButton secondRadio;
    public final RadioButton thirdRadio;

    public MapLabelUpdater(RadioButton radioButton, double latitude, double longitude, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, TextView textView, Button button) {
        this.primaryRadio = radioButton;
        this.latitude = latitude;
        this.longitude = longitude;
        this.secondRadio = radioButton2;
        this.thirdRadio = radioButton3;
        this.fourthRadio = radioButton4;
        this.labelView = textView;
        this.actionButton = button;
    }

    @Override
    public final Unit invoke() {
        MapFragmentCompanion companion = MapFragment.Companion;
        // Example: with only the third radio checked, the label becomes myLocationCoordinatesText
        // for the stored latitude and longitude.
        String label = this.primaryRadio.isChecked() ? MapFragment.googleMapsLink(this.latitude, this.longitude) : this.secondRadio.isChecked() ? MapFragment.shareLinkUrl(this.latitude, this.longitude) : this.thirdRadio.isChecked() ? MapFragment.myLocationCoordinatesText(this.latitude, this.longitude) : this.fourthRadio.isChecked() ? MapFragment.myLocationText(this.latitude, this.longitude) : MapFragment.googleMapsLink(this.latitude, this.longitude);
        this.labelView.setText(label);
        // The action button is only offered for web links
        this.actionButton.setVisibility(StringsKt.startsWith(label, "https://", false) ? 0 : 8);
        return Unit.INSTANCE;
    }
}
