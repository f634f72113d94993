/*
 * Wraps a list in the platform's simple spinner item layout and restyles every row, both the
 * closed spinner's row and each dropdown row, so its text is centred and it gets the given top and
 * bottom padding.
 */
package app.auth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvivan.xopoz.MainActivity;

import java.util.List;

public final class CenteredSpinnerAdapter extends ArrayAdapter {

    /**
     * Pixels used as both top and bottom padding; left and right padding keep whatever the row
     * layout already has.
     */
    public final int verticalPadding;

    public CenteredSpinnerAdapter(MainActivity mainActivity, List list, int i) {
        super(mainActivity, android.R.layout.simple_spinner_item, list);
        this.verticalPadding = i;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View dropDownView = super.getDropDownView(i, view, viewGroup);
        // A row that is not a TextView is returned unchanged.
        TextView textView = dropDownView instanceof TextView ? (TextView) dropDownView : null;
        if (textView != null) {
            // 17 is Gravity.CENTER, which centres the text both ways.
            textView.setGravity(17);
            int paddingLeft = textView.getPaddingLeft();
            int paddingRight = textView.getPaddingRight();
            int padding = this.verticalPadding;
            textView.setPadding(paddingLeft, padding, paddingRight, padding);
        }
        return dropDownView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = super.getView(i, view, viewGroup);
        TextView textView = itemView instanceof TextView ? (TextView) itemView : null;
        if (textView != null) {
            // This is the same styling as the dropdown rows, so the closed spinner matches its
            // list.
            textView.setGravity(17);
            int paddingLeft = textView.getPaddingLeft();
            int paddingRight = textView.getPaddingRight();
            int padding = this.verticalPadding;
            textView.setPadding(paddingLeft, padding, paddingRight, padding);
        }
        return itemView;
    }
}
