/*
 * Shows a full-screen emergency alarm built from the launching intent's message, sender id and
 * coordinates. It wakes the screen and shows over the lock screen, then starts the alarm sound and
 * waits for one of two buttons. The sound runs from the end of onCreate until onDestroy stops it,
 * and back presses do nothing while the alarm is up.
 */
package com.calvivan.xopoz.ui.alarm;

import app.alarm.AlarmActionListener;
import app.alarm.AlarmWindowHelper;
import helpers.NotificationHelper;
import app.logging.AppLogger;
import app.common.ToastHelper;
import app.core.SenderNames;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.calvivan.xopoz.ui.components.XopozStyledButton;

public final class AlarmActivity extends AppCompatActivity {
    public NotificationHelper ringtoneManager;
    /**
     * Sender coordinates from the intent, 0.0 when absent; they are kept on the activity for the
     * show-location action.
     */
    public double latitude;
    public double longitude;
    public String msgSecId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // API 27 and later use the window helper calls; older versions add window flags directly
        // instead.
        if (Build.VERSION.SDK_INT >= 27) {
            AlarmWindowHelper.showWhenLocked(this);
            AlarmWindowHelper.turnScreenOn(this);
        } else {
            getWindow().addFlags(2621440);
        }
        getWindow().addFlags(128);
        setContentView(com.calvivan.xopoz.R.layout.activity_alarm);
        Context applicationContext = getApplicationContext();
        this.ringtoneManager = new NotificationHelper(applicationContext, 8);
        String message = getIntent().getStringExtra("alert_message");
        if (message == null) {
            message = "";
        }
        String senderExtra = getIntent().getStringExtra("sender_device_id");
        String senderId = senderExtra == null ? "Unknown" : senderExtra;
        this.latitude = getIntent().getDoubleExtra("latitude", 0.0d);
        this.longitude = getIntent().getDoubleExtra("longitude", 0.0d);
        this.msgSecId = getIntent().getStringExtra("msg_sec_id");
        String senderName = SenderNames.displayName(senderId);
        // With a non-empty message, the text is the header, the sender name and the message line.
        // A missing or empty message gets a generic assistance line instead.
        String alertText = message.length() > 0 ? ToastHelper.concatFour("EMERGENCY ALERT\n\nFrom: ", senderName, "\nMessage: ", message) : ToastHelper.concatThree("EMERGENCY ALERT\n\nFrom: ", senderName, "\nEmergency assistance needed!");
        TextView textView = findViewById(com.calvivan.xopoz.R.id.tv_alert_message);
        XopozStyledButton showLocationButton = findViewById(com.calvivan.xopoz.R.id.btn_show_location);
        XopozStyledButton dismissButton = findViewById(com.calvivan.xopoz.R.id.btn_dismiss);
        textView.setText(alertText);
        // Show location closes the alarm and opens the map at the sender (1); dismiss stops the
        // sound and closes the alarm (0).
        showLocationButton.setOnClickListener(new AlarmActionListener(this, 1));
        dismissButton.setOnClickListener(new AlarmActionListener(this, 0));
        this.ringtoneManager.start();
        AppLogger.Companion.d("AlarmActivity created - showing emergency alert on lock screen");
    }

    /**
     * Does not call super, so the back button cannot close the alarm.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Stops the sound started in onCreate, so the alarm does not keep ringing after the
        // activity is gone.
        this.ringtoneManager.stop();
        super.onDestroy();
    }
}
