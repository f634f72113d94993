/*
 * Handles a click on a sound row or on its radio button. Both kinds store the clicked name as the
 * adapter's selectedSound, redraw the previously selected row and the clicked row, then pass the
 * name to onSoundSelected. Kind 0 also logs the old and new selection.
 */
package app.settings;

import android.view.View;

import app.logging.AppLogger;

public final class SoundClickListener implements View.OnClickListener {
    // 0: click on the whole row (logged), otherwise: click on the radio button
    public final int kind;
    public final SoundAdapter adapter;
    public final String sound;
    /**
     * The adapter position as it was when this listener was bound.
     */
    public final int position;

    public SoundClickListener(SoundAdapter soundAdapter, String str, int i, int i2) {
        this.kind = i2;
        this.adapter = soundAdapter;
        this.sound = str;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                String str = this.adapter.selectedSound;
                AppLogger logger = AppLogger.logger;
                logger.debug("🎵 Sound selected in adapter: oldSelection='" + str + "', newSelection='" + this.sound + "'");
                // The selection is updated before the notify calls, so the redrawn rows see the
                // new value.
                this.adapter.selectedSound = this.sound;
                SoundAdapter soundAdapter = this.adapter;
                // The old row is found by name, not by stored position, because only the old name
                // is kept.
                int indexOf = soundAdapter.sounds.indexOf(str);
                SoundAdapter adapterNotifier = soundAdapter;
                adapterNotifier.notifyItemRangeChanged(indexOf, 1);
                // Clicking the row that is already selected notifies that same row twice, which is
                // harmless.
                adapterNotifier.notifyItemRangeChanged(this.position, 1);
                this.adapter.onSoundSelected.invoke(this.sound);
                return;
            default:
                SoundAdapter soundAdapter3 = this.adapter;
                String str2 = soundAdapter3.selectedSound;
                String str3 = this.sound;
                // Same steps as kind 0, without the log line.
                soundAdapter3.selectedSound = str3;
                int indexOf2 = soundAdapter3.sounds.indexOf(str2);
                SoundAdapter adapterNotifier3 = soundAdapter3;
                adapterNotifier3.notifyItemRangeChanged(indexOf2, 1);
                adapterNotifier3.notifyItemRangeChanged(this.position, 1);
                soundAdapter3.onSoundSelected.invoke(str3);
                return;
        }
    }
}
