/*
 * Shows picked image Uris as a list of thumbnails, each with a remove button. The adapter keeps
 * the Uris in its own list, and the row count is that list's size. onCreateViewHolder inflates an
 * item view into an AttachmentViewHolder. onBindViewHolder sets the thumbnail from the Uri at that
 * position and attaches a ClickDispatcher to the remove button; the dispatcher is built from this
 * adapter, code 9 and the holder.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivan.xopoz.R;

import java.util.ArrayList;

import app.auth.ClickDispatcher;
import app.remote.UiUpdateLambda;

public final class AttachmentAdapter extends RecyclerView.Adapter {
    public final UiUpdateLambda listener;
    /**
     * Raw list whose entries are cast to Uri on bind, so anything else stored here fails when its
     * row is bound.
     */
    public final ArrayList uris = new ArrayList();

    // The name the remove button's click handler (ClickDispatcher) reads the listener under.
    public final UiUpdateLambda onItemClick;
    public AttachmentAdapter(UiUpdateLambda uiUpdateLambda) {
        this.listener = uiUpdateLambda;
        this.onItemClick = uiUpdateLambda;
    }

    @Override
    public final int getItemCount() {
        return this.uris.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) viewHolder;
        Uri uri = (Uri) this.uris.get(i);
        attachmentViewHolder.thumbnail.setImageURI(uri);
        // A fresh dispatcher is made on every bind so that it carries the holder as it is now
        // bound, because holders are recycled across positions.
        ClickDispatcher clickDispatcher = new ClickDispatcher(this, 9, attachmentViewHolder);
        attachmentViewHolder.removeButton.setOnClickListener(clickDispatcher);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attachment, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new AttachmentViewHolder(inflate);
    }
}
