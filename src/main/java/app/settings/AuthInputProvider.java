/*
 * Reads the authentication part of a server form and turns it into a result. When the enable box
 * is unchecked it returns an AuthResult with null auth. When the box is checked, the trimmed key
 * name and value must both be non-empty. If either is empty it returns null, which
 * ServerSaveClickListener treats as a validation error.
 */
package app.settings;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.common.ToastHelper;
import com.calvivan.xopoz.model.MapAuthLocation;
import com.calvivan.xopoz.model.MapServerAuth;

import java.util.List;
import kotlin.jvm.functions.Function0;

public final class AuthInputProvider implements Function0<Object> {
    public final CheckBox enableCheckBox;
    public final EditText keyNameField;
    public final EditText keyValueField;
    public final List locations;
    public final Spinner locationSpinner;

    public AuthInputProvider(CheckBox enableCheckBox, EditText keyNameField, EditText keyValueField, List locations, Spinner locationSpinner) {
        this.enableCheckBox = enableCheckBox;
        this.keyNameField = keyNameField;
        this.keyValueField = keyValueField;
        this.locations = locations;
        this.locationSpinner = locationSpinner;
    }

    @Override
    public final Object invoke() {
        if (!enableCheckBox.isChecked()) {
            return new AuthResult((MapServerAuth) null);
        }
        String key = ToastHelper.trimmedText(keyNameField);
        String value = ToastHelper.trimmedText(keyValueField);
        // Null here means the input is incomplete, while an AuthResult holding null auth means
        // auth is disabled.
        if (key.length() == 0 || value.length() == 0) {
            return null;
        }
        int idx = locationSpinner.getSelectedItemPosition();
        // The spinner position indexes locations directly, so the list must follow the spinner's
        // items in the same order.
        MapAuthLocation location = (MapAuthLocation) locations.get(idx);
        return new AuthResult(new MapServerAuth(key, value, location));
    }
}
