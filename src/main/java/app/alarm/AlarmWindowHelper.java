/*
 * Static helpers that let the ring and alarm screens appear over the lock screen and turn the
 * display on; each overload calls the matching Activity setter with true.
 */
package app.alarm;

import com.calvivan.xopoz.ui.alarm.AlarmActivity;
import com.calvivan.xopoz.ui.ring.RingActivity;

/* Alarm window lock screen helper. */
public abstract class AlarmWindowHelper {
  public static void showWhenLocked(RingActivity step) {
    step.setShowWhenLocked(true);
  }

  public static void turnScreenOn(RingActivity step) {
    step.setTurnScreenOn(true);
  }

  public static void showWhenLocked(AlarmActivity step) {
    step.setShowWhenLocked(true);
  }

  public static void turnScreenOn(AlarmActivity step) {
    step.setTurnScreenOn(true);
  }
}
