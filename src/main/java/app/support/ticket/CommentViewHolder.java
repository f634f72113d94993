/*
 * Caches the four views of a comment row (content, author, time and accent bar), found by id once
 * when the holder is created, so that CommentAdapter can set their text and colors on every bind
 * without new lookups. Each lookup is null-checked, so a layout missing one of these ids fails at
 * creation.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.calvivan.xopoz.R;


public final class CommentViewHolder extends RecyclerView.ViewHolder {
    public final View accentBar;
    public final TextView authorText;
    public final TextView contentText;
    public final TextView timeText;

    public CommentViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.comment_content);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.contentText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.comment_author);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.authorText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.comment_time);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.timeText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.accent_bar);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        // Kept as a plain View because only its background color is ever set.
        this.accentBar = findViewById4;
    }
}
