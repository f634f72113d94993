/*
 * Looks up the thumbnail image and the remove button in an attachment item view once, when the
 * holder is created, so each bind can reuse them. Each lookup is null-checked, so a layout without
 * one of these ids fails at creation rather than later.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.calvivan.xopoz.R;


public final class AttachmentViewHolder extends RecyclerView.ViewHolder {
    public final android.widget.ImageView thumbnail;
    public final android.widget.ImageButton removeButton;

    public AttachmentViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.thumbnail);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.thumbnail = (android.widget.ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.remove_button);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.removeButton = (android.widget.ImageButton) findViewById2;
    }
}
