package app.support.ticket;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivan.xopoz.R;

import java.util.ArrayList;

import app.auth.ClickDispatcher;
import app.remote.UiUpdateLambda;
import k0.k0_2;

/**
 * Lists the picked attachment URIs, one row each; the row count is always the current size of
 * uris.
 */
public final class AttachmentAdapter extends k0.L_2 {
    public final UiUpdateLambda listener;
    public final ArrayList uris = new ArrayList();

    public AttachmentAdapter(UiUpdateLambda uiUpdateLambda) {
        this.listener = uiUpdateLambda;
    }

    @Override
    public final int a() {
        return this.uris.size();
    }

    @Override
    public final void c(k0_2 viewHolder, int i) {
        AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) viewHolder;
        Uri uri = (Uri) this.uris.get(i);
        attachmentViewHolder.thumbnail.setImageURI(uri);
        ClickDispatcher clickDispatcher = new ClickDispatcher(this, 9, attachmentViewHolder);
        attachmentViewHolder.removeButton.setOnClickListener(clickDispatcher);
    }

    @Override
    public final k0_2 d(ViewGroup viewGroup) {
        m3.h_2.e("parent", viewGroup);
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attachment, viewGroup, false);
        m3.h_2.d("inflate(...)", inflate);
        return new AttachmentViewHolder(inflate);
    }
}
