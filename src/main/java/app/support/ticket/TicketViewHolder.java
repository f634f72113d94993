package app.support.ticket;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import k0.k0_2;
import m3.h_2;

/**
 * Looks up the row's views once per holder, so binding only sets text and listeners.
 */
public final class TicketViewHolder extends k0_2 {
  public final TicketCallback onTicketClick;
  public final TicketCallback onDeleteClick;
  public final TextView subjectView;
  public final TextView statusView;
  public final TextView categoryView;
  public final TextView priorityView;
  public final TextView updatedView;
  public final ImageButton deleteButton;

  /**
   * Both callbacks are stored and passed on by TicketActionListener with the ticket's secId.
   */
  public TicketViewHolder(final View view, final TicketCallback onTicketClick, final TicketCallback onDeleteClick) {
    super(view);
    h_2.e("onTicketClick", onTicketClick);
    h_2.e("onDeleteClick", onDeleteClick);
    this.onTicketClick = onTicketClick;
    this.onDeleteClick = onDeleteClick;
    // Each lookup is cast to a fixed widget type. A layout with a different view under one of
    // these ids fails with ClassCastException when the holder is built.
    final View findViewById = view.findViewById(2131297131);
    h_2.d("findViewById(...)", findViewById);
    this.subjectView = (TextView) findViewById;
    final View findViewById2 = view.findViewById(2131297039);
    h_2.d("findViewById(...)", findViewById2);
    this.statusView = (TextView) findViewById2;
    final View findViewById3 = view.findViewById(2131297125);
    h_2.d("findViewById(...)", findViewById3);
    this.categoryView = (TextView) findViewById3;
    final View findViewById4 = view.findViewById(2131297129);
    h_2.d("findViewById(...)", findViewById4);
    this.priorityView = (TextView) findViewById4;
    final View findViewById5 = view.findViewById(2131297133);
    h_2.d("findViewById(...)", findViewById5);
    this.updatedView = (TextView) findViewById5;
    final View findViewById6 = view.findViewById(2131296385);
    h_2.d("findViewById(...)", findViewById6);
    this.deleteButton = (ImageButton) findViewById6;
  }
}
