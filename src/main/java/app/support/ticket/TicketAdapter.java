/*
 * RecyclerView list adapter for ticket summaries that compares lists through TicketDiffCallback.
 * Each bind turns status, type, category and priority into display labels, formats the update
 * time, paints a rounded status badge and wires the row and its delete button to the two callbacks
 * given at construction. setTickets, addTickets and removeTicketById each build a new list and
 * submit it, and none of them edits the current list in place.
 */
package app.support.ticket;

import com.calvivan.xopoz.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivan.xopoz.model.TicketSummary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * Adapter for displaying support tickets
 */
public final class TicketAdapter extends ListAdapter {
  public final TicketCallback ticketClick;
  public final TicketCallback deleteClick;

  public TicketAdapter(final TicketCallback ticketClick, final TicketCallback deleteClick) {
    super(new TicketDiffCallback(1));
    this.ticketClick = ticketClick;
    this.deleteClick = deleteClick;
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
    final TicketViewHolder viewHolder = (TicketViewHolder) holder;
    // Position i indexes the submitted list directly, so it must lie within the current list's
    // size.
    final TicketSummary summary = (TicketSummary) getCurrentList().get(i);
    Intrinsics.checkNotNull(summary);

    viewHolder.subjectView.setText(summary.getSubject());

    String statusText;
    // Each status maps to one label; for example AWAITING_CUSTOMER shows "AWAITING RESPONSE". Any
    // status not listed throws NoWhenBranchMatchedException.
    switch (summary.getStatus()) {
      case PENDING:
        statusText = "PENDING";
        break;

      case OPEN:
        statusText = "OPEN";
        break;

      case IN_PROGRESS:
        statusText = "IN PROGRESS";
        break;

      case CLOSED:
        statusText = "CLOSED";
        break;

      case AWAITING_CUSTOMER:
        statusText = "AWAITING RESPONSE";
        break;

      case AWAITING_INTERNAL:
        statusText = "AWAITING INTERNAL";

        break;

      case RESOLVED:
        statusText = "RESOLVED";
        break;

      default:
        throw new NoWhenBranchMatchedException();
    }
    viewHolder.statusView.setText(statusText);

    String categoryText = summary.getCategory();

    String typeText;
    switch (summary.getTicketType()) {
      case BUG:
        typeText = "Bug";
        break;

      case FEEDBACK:
        typeText = "Feedback";
        break;

      case QUESTION:
        typeText = "Question";
        break;

      default:
        throw new NoWhenBranchMatchedException();
    }
    // The category is upper-cased with Locale.ROOT so matching does not depend on the device
    // locale; "geofencing" becomes "GeoFencing". An unknown category is shown exactly as received,
    // in its original case, and a null category would throw here.
    String selectorVal = categoryText.toUpperCase(Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(selectorVal, "toUpperCase(...)");
    switch (selectorVal) {
      case "SETTINGS":
        categoryText = "Settings";
        break;

      case "GEOFENCING":
        categoryText = "GeoFencing";
        break;

      case "MAPS":
        categoryText = "Maps";
        break;

      case "TEAM":
        categoryText = "Team";
        break;

      case "ACCOUNT":
        categoryText = "Account";
        break;

      case "NOTIFICATIONS":
        categoryText = "Notifications";
        break;

      case "SECURITY":
        categoryText = "Security";
        break;

      case "GPS":
        categoryText = "GPS";
        break;

      case "POI":
        categoryText = "POI";
        break;

      case "OTHER":
        categoryText = "Other";
        break;

      default:
        break;
    }

    // Example: a BUG ticket in "maps" shows "Bug - Maps".
    viewHolder.categoryView.setText(typeText + " - " + categoryText);

    String priorityText;
    switch (summary.getPriority()) {
      case LOW:
        priorityText = "Low";
        break;

      case NORMAL:
        priorityText = "Normal";
        break;

      case HIGH:
        priorityText = "High";
        break;

      case CRITICAL:
        priorityText = "Critical";
        break;

      default:
        throw new NoWhenBranchMatchedException();
    }
    String priorityVal = "Priority: " + priorityText;
    viewHolder.priorityView.setText(priorityVal);

    final long instant = summary.getUpdatedAt().toTimestamp();
    // A new formatter is made on each bind; month names follow the device locale, and the time
    // uses the 24-hour clock.
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
    final String format = simpleDateFormat.format(new Date(instant));
    Intrinsics.checkNotNullExpressionValue(format, "format(...)");
    final String value = "Updated: " + format;
    viewHolder.updatedView.setText(value);

    final int color;
    // OPEN and IN_PROGRESS share a color, and any status not listed throws, as in the label switch
    // above.
    switch (summary.getStatus()) {
      case PENDING:
        color = Color.parseColor("#FF9800");
        break;

      case OPEN:
        color = Color.parseColor("#2196F3");
        break;

      case IN_PROGRESS:
        color = Color.parseColor("#2196F3");
        break;

      case CLOSED:
        color = Color.parseColor("#9E9E9E");
        break;

      case AWAITING_CUSTOMER:
        color = Color.parseColor("#FFC107");
        break;

      case AWAITING_INTERNAL:
        color = Color.parseColor("#FF5722");
        break;

      case RESOLVED:
        color = Color.parseColor("#4CAF50");
        break;

      default:
        throw new NoWhenBranchMatchedException();
    }
    final GradientDrawable drawable = new GradientDrawable();
    // Shape 0 is GradientDrawable.RECTANGLE. The corners are 12 dp converted to pixels, for
    // example 24 px at density 2.0.
    drawable.setShape(0);
    drawable.setColor(color);
    final View view = viewHolder.itemView;
    drawable.setCornerRadius(view.getContext().getResources().getDisplayMetrics().density * 12.0f);


    viewHolder.statusView.setBackground(drawable);
    // Listeners are made again on every bind, so a recycled holder always acts on the ticket it
    // currently shows.
    view.setOnClickListener(new TicketActionListener(viewHolder, summary));
    TicketActionListener action = new TicketActionListener(summary, viewHolder);
    viewHolder.deleteButton.setOnClickListener(action);
  }

  /** Shows [tickets] in place of the list (a refresh or the first page). */
  public final void setTickets(final java.util.List tickets) {
    // Cleared first, so the new list (and getItemCount) applies at once rather than after a diff.
    submitList(null);
    // Copying keeps the shown list apart from later changes to the caller's list.
    submitList(new java.util.ArrayList(tickets));
  }

  /** Adds a further page after the tickets shown. */
  public final void addTickets(final java.util.List tickets) {
    java.util.ArrayList all = new java.util.ArrayList(getCurrentList());
    // Nothing checks for duplicates, so a page that repeats tickets shows them twice.
    all.addAll(tickets);
    submitList(all);
  }

  /** Drops the ticket with this secId from the list. */
  public final void removeTicketById(final String ticketSecId) {
    java.util.ArrayList all = new java.util.ArrayList();
    for (Object ticket : getCurrentList()) {
      // Every ticket with an equal secId is removed, and a ticket with a null secId would throw
      // here.
      if (!((TicketSummary) ticket).getSecId().equals(ticketSecId)) all.add(ticket);
    }
    // The same clear-then-submit pair as in setTickets applies here.
    submitList(null);
    submitList(all);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
    Intrinsics.checkNotNullParameter(viewGroup, "parent");
    // attachToRoot is false because RecyclerView attaches the row itself.
    final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ticket, viewGroup, false);
    Intrinsics.checkNotNull(inflate);
    final TicketCallback ticketClick = this.ticketClick;
    final TicketCallback deleteClick = this.deleteClick;
    return new TicketViewHolder(inflate, ticketClick, deleteClick);
  }
}
