/*
 * Handles taps on the alarm screen's buttons and picks the behaviour from the action code given at
 * construction. Action 0 stops the ringtone and closes the screen a second later. Every other code
 * closes the alarm and opens the main screen on the map at the alarm's stored coordinates. Both
 * paths first clear the stored key for the alarm's msgSecId, if one is set, and block the click
 * thread until that job ends.
 */
package app.alarm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import helpers.NotificationHelper;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.model.DateTime;
import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.ui.alarm.AlarmActivity;


import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import app.auth.ClearStoredKeyJob;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/* Alarm activity action button click handler. */
public final class AlarmActionListener implements View.OnClickListener {
  /**
   * Read on every click to choose the branch: 0 means stop the sound, and any other value means
   * close and navigate.
   */
  public final int action;
  public final AlarmActivity activity;

  public AlarmActionListener(AlarmActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    AlarmActivity self = activity;
    switch (action) {
      case 0:
        AppLogger.instance.debug("[USR-CLK] alarm stop sound");
        NotificationHelper mgr = self.ringtoneManager;
        if (mgr == null) {
          // Guards against a ringtone manager that was never set; the helper throws, so the
          // following throw null is not reached.
          Intrinsics.throwUninitializedPropertyAccessException("_ringtoneManager");
          throw null;
        }
        mgr.stop();
        AppLogger.instance.debug("Alarm sound stopped");
        if (self.msgSecId != null) {
          try {
          // Runs the clear-key job to completion on the calling thread, so the key is cleared
          // before the screen is finished.
          BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ClearStoredKeyJob(self.msgSecId, null));
          } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
          }
        }
        // The alarm screen closes one second after the sound stops, on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(self::finish, 1000L);
        break;
      default:
        AppLogger.instance.debug("[USR-CLK] alarm close");
        if (self.msgSecId != null) {
          try {
          BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ClearStoredKeyJob(self.msgSecId, null));
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
        try {
          MainActivity.Companion.getClass();
          DateTime dt = DateTime.Companion.now();
          PozCore coord = new PozCore(self.latitude, self.longitude, 0.0f, dt, (byte) 0);
          // The position goes to MainActivity through its static field rather than the intent, and
          // it must be set before startActivity.
          MainActivity.pendingLocation = coord;
          Intent intent = new Intent(self, MainActivity.class);
          intent.setFlags(872415232);
          intent.putExtra("navigate_to_map", true);
          self.startActivity(intent);
          self.finish();
          AppLogger.instance.debug("Navigating to map at SOS sender position: " + self.latitude + ", " + self.longitude);
        } catch (Exception e) {
          // On any failure the alarm screen still finishes, so it does not stay open after a close
          // tap.
          AppLogger.instance.error("Error navigating to map", new Object[0], e);
          self.finish();
        }
        break;
    }
  }
}
