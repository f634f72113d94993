package app.support.ticket;

import android.view.View;
import android.widget.TextView;

import com.calvivan.xopoz.R;

import k0.k0_2;

/**
 * Holds the views of one comment row; CommentAdapter fills their text and colours.
 */
public final class CommentViewHolder extends k0_2 {
    public final View accentBar;
    public final TextView authorText;
    public final TextView contentText;
    public final TextView timeText;

    public CommentViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.comment_content);
        m3.h_2.d("findViewById(...)", findViewById);
        this.contentText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.comment_author);
        m3.h_2.d("findViewById(...)", findViewById2);
        this.authorText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.comment_time);
        m3.h_2.d("findViewById(...)", findViewById3);
        this.timeText = (TextView) findViewById3;
        // Stored as a plain View because only its background colour is set.
        View findViewById4 = view.findViewById(R.id.accent_bar);
        m3.h_2.d("findViewById(...)", findViewById4);
        this.accentBar = findViewById4;
    }
}
