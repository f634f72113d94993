/*
 * Holds one sound row's radio button and title text view, looked up once when the holder is
 * created so that each later bind can use them without searching the view tree.
 */
package app.settings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class SoundViewHolder extends RecyclerView.ViewHolder {
    public final RadioButton radioButton;
    public final TextView titleView;

    public SoundViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(2131297011);
        // Construction fails at once if the inflated row is missing either view.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.radioButton = (RadioButton) findViewById;
        View findViewById2 = view.findViewById(2131297010);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.titleView = (TextView) findViewById2;
    }
}
