/*
 * Click listener for one ticket row that passes the ticket's secId to the holder's open callback
 * or delete callback; the constructor used decides which.
 */
package app.support.ticket;

import app.logging.AppLogger;

import android.view.View;

import com.calvivan.xopoz.model.TicketSummary;

public final class TicketActionListener implements View.OnClickListener {
  public final TicketSummary ticket;
  public final TicketViewHolder holder;
  // 0 opens the ticket, any other value deletes it
  public final int mode;

  /**
   * Parameter order picks the mode: ticket first gives delete (1), and holder first gives open
   * (0).
   */
  public TicketActionListener(final TicketSummary ticket, final TicketViewHolder holder) {
    mode = 1;
    this.ticket = ticket;
    this.holder = holder;
  }

  public TicketActionListener(final TicketViewHolder holder, final TicketSummary ticket) {
    mode = 0;
    this.holder = holder;
    this.ticket = ticket;
  }


  @Override
  public final void onClick(final View view) {
    switch (mode) {
      case 0:
        holder.onTicketClick.invoke(ticket.getSecId());
        break;
      default:
        // Only deletes are logged before the callback runs.
        AppLogger.logger.d("[USR-CLK] Delete ticket " + ticket.getSecId());
        holder.onDeleteClick.invoke(ticket.getSecId());
        break;
    }
  }
}
