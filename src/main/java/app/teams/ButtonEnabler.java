/*
 * Enables or disables a button from a checkbox and a text field. As a Kotlin Function0 it can be
 * handed to code expecting a no-argument callback, while updateButtonState runs the same check
 * directly.
 */
package app.teams;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * The button is enabled only when the box is checked and the input, after trimming, is non-empty.
 */
public final class ButtonEnabler implements Function0<Unit> {
    public final CheckBox checkBox;
    public final EditText input;
    public final Button button;

    public ButtonEnabler(CheckBox checkBox, EditText editText, Button button) {
        this.checkBox = checkBox;
        this.input = editText;
        this.button = button;
    }

    @Override
    public final Unit invoke() {
        boolean isChecked = this.checkBox.isChecked();
        boolean hasText = false;
        // Trimming first means input of only spaces, such as "   ", counts as empty and keeps the
        // button disabled.
        if (StringsKt.trim((CharSequence) this.input.getText().toString()).toString().length() > 0) {
            hasText = true;
        }
        this.button.setEnabled(isChecked && hasText);
        return Unit.INSTANCE;
    }

    public final void updateButtonState() {
        invoke();
    }
}
