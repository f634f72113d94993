/*
 * Shows a ringing screen that can appear over the lock screen. onCreate wakes the display, labels
 * who the ring came from and wires the dismiss button. It then loops the device ringtone through a
 * MediaPlayer that is handed to the NotificationHelper in ringtonePlayer. That helper exists from
 * onCreate until onDestroy releases it. The back key does nothing on this screen.
 */
package com.calvivan.xopoz.ui.ring;

import helpers.NotificationHelper;

import app.alarm.AlarmWindowHelper;
import app.auth.ActionClickListener;
import androidx.appcompat.app.AppCompatActivity;

import app.core.SenderNames;
import app.logging.AppLogger;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.components.XopozStyledButton;

import kotlin.jvm.internal.Intrinsics;

public final class RingActivity extends AppCompatActivity {
    /**
     * Owns the looping MediaPlayer; it is assigned in onCreate, and onDestroy throws if it was
     * never assigned.
     */
    public NotificationHelper ringtonePlayer;
    /**
     * Value of the msg_sec_id extra, or null when the intent lacks it.
     */
    public String messageSecId;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Show over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= 27) {
            AlarmWindowHelper.showWhenLocked(this);
            AlarmWindowHelper.turnScreenOn(this);
        } else {
            getWindow().addFlags(2621440);
        }
        // Keep the screen on while ringing
        getWindow().addFlags(128);
        setContentView(R.layout.activity_ring);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Created before the ringtone block below, which takes its context from this helper.
        this.ringtonePlayer = new NotificationHelper(applicationContext);
        String stringExtra = getIntent().getStringExtra("sender_device_id");
        // A missing sender extra shows as "Unknown" rather than null. The label shows the value
        // after SenderNames.displayName, not the raw id.
        String senderId = stringExtra == null ? "Unknown" : stringExtra;
        this.messageSecId = getIntent().getStringExtra("msg_sec_id");
        // stringExtra is reused here to hold the display name shown in the label.
        stringExtra = SenderNames.displayName(senderId);
        View findViewById = findViewById(R.id.fromText);
        View findViewById2 = findViewById(R.id.dismissButton);
        TextView textView = (TextView) findViewById;
        XopozStyledButton xopozStyledButton = (XopozStyledButton) findViewById2;
        textView.setText("From: " + stringExtra);
        xopozStyledButton.setOnClickListener(new ActionClickListener(5, this));
        NotificationHelper player = this.ringtonePlayer;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_ringtonePlayer");
            throw null;
        }
        Context context = player.context;
        MediaPlayer mediaPlayer = null;
        try {
            // Clears whatever the helper already holds before a new player is attached to it.
            player.release();
            // Prefers the user's chosen ringtone of type 1 and falls back to the system default
            // URI of the same type when none is set.
            Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, 1);
            if (actualDefaultRingtoneUri == null) {
                actualDefaultRingtoneUri = RingtoneManager.getDefaultUri(1);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, actualDefaultRingtoneUri);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(4).build());
            mediaPlayer.setLooping(true);
            // prepare() blocks until the source is ready and throws on an unreadable URI, which
            // lands in the catch below.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Handed to the helper only after start succeeds, so the release in onDestroy stops
            // it.
            player.mediaPlayer = mediaPlayer;
            AppLogger.logger.debug("Ringtone started (user default ringtone)");
        } catch (Exception e) {
            AppLogger.logger.error("Error starting ringtone", new Object[0], e);
            // A player that failed before hand-over is freed here, and one already attached is
            // left to the helper. The screen stays up silent on failure.
            if (mediaPlayer != null && player.mediaPlayer != mediaPlayer) {
                mediaPlayer.release();
            }
        }
        AppLogger.logger.debug("RingActivity created - ringing on lock screen");
    }

    @Override
    public final void onDestroy() {
        NotificationHelper player = this.ringtonePlayer;
        // Stops and frees the ringtone through the helper; if ringtonePlayer was never set this
        // throws instead of finishing.
        if (player != null) {
            player.release();
            super.onDestroy();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_ringtonePlayer");
            throw null;
        }
    }

    /**
     * The empty body means the back key neither closes this screen nor stops the ring.
     */
    @Override
    public final void onBackPressed() {
    }
}
