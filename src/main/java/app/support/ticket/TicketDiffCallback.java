/*
 * Tells a ListAdapter whether two rows are the same item and whether that item's contents changed.
 * Depending on the code given at construction, it compares either ticket comments or ticket
 * summaries. Items match by comment id or by getSecId, and contents match by equals on the whole
 * object.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.DiffUtil;

import com.calvivan.xopoz.model.TicketCommentDto;
import com.calvivan.xopoz.model.TicketSummary;

public final class TicketDiffCallback extends DiffUtil.ItemCallback {
    // 0 compares ticket comments, any other value compares ticket summaries
    public final int itemType;

    public TicketDiffCallback(int i) {
        this.itemType = i;
    }

    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        switch (this.itemType) {
            case 0:
                return ((TicketCommentDto) obj).equals((TicketCommentDto) obj2);
            default:
                return ((TicketSummary) obj).equals((TicketSummary) obj2);
        }
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        switch (this.itemType) {
            case 0:
                // Intrinsics.areEqual is null-safe, so two comments that both have a null id count
                // as the same item.
                return Intrinsics.areEqual(((TicketCommentDto) obj).getCommentId(), ((TicketCommentDto) obj2).getCommentId());
            default:
                return Intrinsics.areEqual(((TicketSummary) obj).getSecId(), ((TicketSummary) obj2).getSecId());
        }
    }
}
