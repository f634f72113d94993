/*
 * Reads the latitude and longitude text fields and rewrites a feedback label with either a prompt
 * or the parsed position to six decimals. It is a no-argument Kotlin function object, so callers
 * such as VolumeKeyListener rerun it by calling invoke after each key event on a coordinate field.
 * Every path that returns normally makes the feedback label visible (0) and hides the hint label
 * (8).
 */
package app.map.team;

import android.widget.TextView;

import app.core.ParsedCoordinates;
import com.google.android.material.textfield.TextInputEditText;
import com.calvivan.xopoz.ui.map.MapFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.logging.AppLogger;

public final class CoordinateFeedbackUpdater implements Function0 {
    public CoordinateFeedbackUpdater(TextInputEditText latField, TextInputEditText lonField, TextView feedbackView, TextView hintView) {
        this.latField = latField;
        this.lonField = lonField;
        this.feedbackView = feedbackView;
        this.hintView = hintView;
    }

    @Override
    public final Object invoke() {
        MapFragmentCompanion companion = MapFragment.Companion;
        try {
            CharSequence latText;
            String lon;
            String lat;
            CharSequence lonText;
            latText = latField.getText();
            // A field with no text yields an empty string, which the blank check below treats as
            // missing input.
            lat = latText != null ? latText.toString() : "";
            lonText = lonField.getText();
            lon = lonText != null ? lonText.toString() : "";
            // isBlank also counts whitespace-only text, so "  " in either field shows the prompt
            // without calling the parser.
            if (StringsKt.isBlank(lat) || StringsKt.isBlank(lon)) {
                feedbackView.setText("Enter coordinates above");
                feedbackView.setVisibility(0);
                hintView.setVisibility(8);
                return Unit.INSTANCE;
            }
            ParsedCoordinates parsedCoordinates = CoordinateParser.parse(lat, lon);
            if (parsedCoordinates.isValid) {
                double latitude = parsedCoordinates.latitude;
                double longitude = parsedCoordinates.longitude;
                // String.format without a Locale uses the device default, so 48.8583701 shows as
                // 48.858370, or as 48,858370 in locales with a decimal comma.
                feedbackView.setText("Location: " + String.format("%.6f", latitude) + ", " + String.format("%.6f", longitude));
                feedbackView.setVisibility(0);
                hintView.setVisibility(8);
                return Unit.INSTANCE;
            }
            // Text that was parsed but is not valid falls back to the same prompt as empty input.
            feedbackView.setText("Enter coordinates above");
            feedbackView.setVisibility(0);
            hintView.setVisibility(8);
        } catch (Exception e) {
            // Any exception is only logged, and the labels keep whatever they showed before.
            AppLogger.logger.error("Error updating coordinate feedback", new Object[0], e);
        }
        return Unit.INSTANCE;
    }

    public final TextInputEditText latField;
    public final TextInputEditText lonField;
    public final TextView feedbackView;
    public final TextView hintView;
}
