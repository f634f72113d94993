package app.teams;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import Y2.v_2;
import l3.a_2;
import t3.d_2;

/**
 * The button is enabled only when the box is checked and the input, after d_2.u0, is non-empty.
 */
public final class ButtonEnabler implements a_2 {
    public final CheckBox checkBox;
    public final EditText input;
    public final Button button;

    public ButtonEnabler(CheckBox checkBox, EditText editText, Button button) {
        this.checkBox = checkBox;
        this.input = editText;
        this.button = button;
    }

    @Override
    public final Object invoke() {
        boolean isChecked = this.checkBox.isChecked();
        boolean hasText = false;
        if (d_2.u0(this.input.getText().toString()).toString().length() > 0) {
            hasText = true;
        }
        this.button.setEnabled(isChecked && hasText);
        return v_2.a;
    }
}
