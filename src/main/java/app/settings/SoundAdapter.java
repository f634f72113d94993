/*
 * Backs a single-choice RecyclerView list of sound file names. Each row shows the name without its
 * last extension, with a radio button checked when the full name equals selectedSound. Rows are
 * built as SoundViewHolder, and clicks on a row or its radio button go to SoundClickListener,
 * which updates selectedSound and reports the chosen name through onSoundSelected.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.remote.UiUpdateLambda;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.text.StringsKt;

public final class SoundAdapter extends RecyclerView.Adapter {
    /**
     * A raw list whose elements are cast to String in onBindViewHolder.
     */
    public final ArrayList sounds;
    /**
     * Public and mutable, because SoundClickListener writes it directly when the user picks a row.
     */
    public String selectedSound;
    public final UiUpdateLambda onSoundSelected;

    public SoundAdapter(ArrayList arrayList, String str, UiUpdateLambda uiUpdateLambda) {
        Intrinsics.checkNotNullParameter(arrayList, "sounds");
        Intrinsics.checkNotNullParameter(str, "selectedSound");
        this.sounds = arrayList;
        this.selectedSound = str;
        this.onSoundSelected = uiUpdateLambda;
    }

    @Override
    public final int getItemCount() {
        return this.sounds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder powerMode, int i) {
        SoundViewHolder soundViewHolder = (SoundViewHolder) powerMode;
        String str = (String) this.sounds.get(i);
        // Only the last dot is cut: "bell.mp3" shows "bell", "a.b.ogg" shows "a.b", and "chime",
        // which has no dot, stays "chime".
        String displayName = StringsKt.substringBeforeLast(str, ".", str);
        soundViewHolder.titleView.setText(displayName);
        // The comparison uses the full name, extension included, so "bell.mp3" and "bell.wav" are
        // different selections.
        soundViewHolder.radioButton.setChecked(str.equals(this.selectedSound));
        View view = soundViewHolder.itemView;
        // New listeners are made on each bind, so each one carries the position and name current
        // at that bind.
        view.setOnClickListener(new SoundClickListener(this, str, i, 0));
        soundViewHolder.radioButton.setOnClickListener(new SoundClickListener(this, str, i, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        View inflate = from.inflate(2131492962, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new SoundViewHolder(inflate);
    }
}
