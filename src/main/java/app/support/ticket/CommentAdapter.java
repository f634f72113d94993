/*
 * Renders ticket comments from the list that ListAdapter keeps, diffed by the callback passed to
 * the constructor. For each row it sets the comment text and labels the author "You" for
 * customer-origin comments and "Support Agent" otherwise. It then shows a relative age and picks
 * one of two color schemes by that same origin.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.CommentOrigin;
import com.calvivan.xopoz.model.TicketCommentDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public final class CommentAdapter extends ListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String format;
        CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
        Object obj = getCurrentList().get(i);
        Intrinsics.checkNotNull(obj);
        TicketCommentDto ticketCommentDto = (TicketCommentDto) obj;
        commentViewHolder.contentText.setText(ticketCommentDto.getContent());
        TextView textView = commentViewHolder.authorText;
        textView.setText(ticketCommentDto.getOrigin() == CommentOrigin.CUSTOMER ? "You" : "Support Agent");
        long toTimestamp = ticketCommentDto.getCreatedAt().toTimestamp();
        // Elapsed milliseconds since the comment was created. A creation time in the future gives
        // a negative value, which falls into "Just now" because minutes < 1.
        long currentTimeMillis = System.currentTimeMillis() - toTimestamp;
        long j = currentTimeMillis / 60000;
        long j2 = currentTimeMillis / 3600000;
        long j3 = currentTimeMillis / 86400000;
        // The first matching bucket wins. At 90 minutes, j=90 is not below 60 and j2=1 is below
        // 24, giving "1 hour ago". At 30 hours, j2=30 and j3=1, giving "Yesterday". At 3 days the
        // result is "3 days ago", and at 10 days a formatted date.
        if (j < 1) {
            format = "Just now";
        } else if (j < 60) {
            // The plural "s" is added only above 1, so one minute reads "1 minute ago".
            String str2 = j > 1 ? "s" : "";
            format = j + " minute" + str2 + " ago";
        } else if (j2 < 24) {
            String str3 = j2 > 1 ? "s" : "";
            format = j2 + " hour" + str3 + " ago";
        } else if (j3 == 1) {
            format = "Yesterday";
        } else if (j3 < 7) {
            format = j3 + " days ago";
        } else {
            // Comments older than a week show an abbreviated month, a two-digit day and a
            // four-digit year, in the device's default locale.
            String format2 = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(toTimestamp));
            Intrinsics.checkNotNull(format2);
            format = format2;
        }
        commentViewHolder.timeText.setText(format);
        CommentOrigin origin = ticketCommentDto.getOrigin();
        View view = commentViewHolder.accentBar;
        TextView textView2 = commentViewHolder.timeText;
        TextView textView3 = commentViewHolder.contentText;
        // Holders are recycled, so both branches set the bar color and all three text colors; this
        // keeps a previous bind's scheme from leaking into this row.
        if (origin == CommentOrigin.CUSTOMER) {
            view.setBackgroundColor(-14575885);
            textView3.setTextColor(-1);
            textView.setTextColor(-1838339);
            textView2.setTextColor(-1838339);
            return;
        }
        view.setBackgroundColor(-1118482);
        textView3.setTextColor(-16777216);
        textView.setTextColor(-10066330);
        textView2.setTextColor(-10066330);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new CommentViewHolder(inflate);
    }

    public CommentAdapter(DiffUtil.ItemCallback diffCallback) {
        super(diffCallback);
    }
}
