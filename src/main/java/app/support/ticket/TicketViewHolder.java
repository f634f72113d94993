/*
 * Holds one ticket row's views and both click callbacks. The constructor requires non-null
 * callbacks, then looks up five text views and the delete button by id once, so binding never
 * searches the view tree.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


public final class TicketViewHolder extends RecyclerView.ViewHolder {
  public final TicketCallback onTicketClick;
  public final TicketCallback onDeleteClick;
  public final TextView subjectView;
  public final TextView statusView;
  public final TextView categoryView;
  public final TextView priorityView;
  public final TextView updatedView;
  public final ImageButton deleteButton;

  public TicketViewHolder(final View view, final TicketCallback onTicketClick, final TicketCallback onDeleteClick) {
    super(view);
    // Null callbacks fail here, when the holder is created, rather than later on a click.
    Intrinsics.checkNotNullParameter(onTicketClick, "onTicketClick");
    Intrinsics.checkNotNullParameter(onDeleteClick, "onDeleteClick");
    this.onTicketClick = onTicketClick;
    this.onDeleteClick = onDeleteClick;
    final View findViewById = view.findViewById(2131297131);
    // Each lookup fails at once with a NullPointerException if the inflated layout lacks that id,
    // and each cast throws ClassCastException if the view is of another type.
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
    this.subjectView = (TextView) findViewById;
    final View findViewById2 = view.findViewById(2131297039);
    Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
    this.statusView = (TextView) findViewById2;
    final View findViewById3 = view.findViewById(2131297125);
    Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
    this.categoryView = (TextView) findViewById3;
    final View findViewById4 = view.findViewById(2131297129);
    Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
    this.priorityView = (TextView) findViewById4;
    final View findViewById5 = view.findViewById(2131297133);
    Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
    this.updatedView = (TextView) findViewById5;
    // The delete button must be an ImageButton, because this is the view TicketAdapter gives the
    // delete listener.
    final View findViewById6 = view.findViewById(2131296385);
    Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
    this.deleteButton = (ImageButton) findViewById6;
  }
}
