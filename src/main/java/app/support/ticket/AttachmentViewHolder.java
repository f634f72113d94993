package app.support.ticket;

import android.view.View;

import com.calvivan.xopoz.R;

import k0.k0_2;

/**
 * Holds the thumbnail and remove button for one attachment row. Each view id must exist in the
 * inflated layout with the cast type, or construction fails.
 */
public final class AttachmentViewHolder extends k0_2 {
    public final android.widget.ImageView thumbnail;
    public final android.widget.ImageButton removeButton;

    public AttachmentViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.thumbnail);
        m3.h_2.d("findViewById(...)", findViewById);
        this.thumbnail = (android.widget.ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.remove_button);
        m3.h_2.d("findViewById(...)", findViewById2);
        this.removeButton = (android.widget.ImageButton) findViewById2;
    }
}
