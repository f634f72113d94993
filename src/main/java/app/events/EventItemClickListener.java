/*
 * Handles a tap on one event row in two stages tracked by a shared BooleanRef. The first tap on an
 * unacknowledged row gives haptic feedback, recolors the row, sets the flag to true and launches
 * AckEventTask on the activity's lifecycle scope. Later taps open the map, picking the first
 * non-null of mapTarget, gpsPosition and memberDevice, so a set mapTarget wins even when a
 * position or device is also present. Because the flag is a Ref handed in from outside, its change
 * is visible to whoever else holds it.
 */
package app.events;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.dto.MsgSecDto;
import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.ui.events.EventViewerFragment;

import app.logging.AppLogger;
import kotlinx.coroutines.BuildersKt;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineStart;

/**
 * Per-row click handler attached to each event in {@link EventViewerFragment}.
 *
 * <p>Two-state behavior:</p>
 * <ul>
 *   <li>Unacked event tapped → vibrate, mark visual "acknowledged" and
 *       launch the acknowledgment task.</li>
 *   <li>Already-acked event tapped → navigate to the map. If a map target
 *       member id is set, jump to it; else if the event carries a GPS
 *       position, jump to that; else if a member device is attached, jump
 *       to that member; otherwise this is a no-op.</li>
 * </ul>
 */
public final class EventItemClickListener implements View.OnClickListener {

    public final MsgSecDto msg;
    /**
     * Mutable acknowledged flag for this row; onClick reads it to choose a branch and sets it to
     * true on the first tap, so later clicks on the same listener see the new state.
     */
    public final Ref.BooleanRef ackState;
    public final View view;
    public final EventViewerFragment fragment;
    public final TextView typeView;
    public final TextView secIdView;
    public final TextView timeView;
    public final TextView ackView;
    public final TextView detailView;
    /**
     * Text color given to the type, secId, time and detail views once the row is acknowledged.
     */
    public final int ackedColor;
    /**
     * Applied only to the ack view when the row is marked acknowledged, while the other four views
     * get ackedColor.
     */
    public final int unackedColor;
    public final MainActivity activity;
    /**
     * Member id for map navigation; when non-null it takes priority over gpsPosition and
     * memberDevice.
     */
    public final String mapTarget;
    public final PozCore gpsPosition;
    public final TeamDeviceCore memberDevice;

    public EventItemClickListener(
            MsgSecDto msg,
            Ref.BooleanRef ackState,
            View view,
            EventViewerFragment fragment,
            TextView typeView,
            TextView secIdView,
            TextView timeView,
            TextView ackView,
            TextView detailView,
            int ackedColor,
            int unackedColor,
            MainActivity activity,
            String mapTarget,
            PozCore gpsPosition,
            TeamDeviceCore memberDevice) {
        this.msg = msg;
        this.ackState = ackState;
        this.view = view;
        this.fragment = fragment;
        this.typeView = typeView;
        this.secIdView = secIdView;
        this.timeView = timeView;
        this.ackView = ackView;
        this.detailView = detailView;
        this.ackedColor = ackedColor;
        this.unackedColor = unackedColor;
        this.activity = activity;
        this.mapTarget = mapTarget;
        this.gpsPosition = gpsPosition;
        this.memberDevice = memberDevice;
    }

    @Override
    public final void onClick(View v) {
        AppLogger.logger.debug("[USR-CLK] event tapped: type=" + msg.getMsgType()
                + " secId=" + msg.getSecId()
                + " acked=" + ackState.element);
        AppLogger logger = AppLogger.logger;

        if (!ackState.element) {
            // ── Vibrate ─────────────────────────────────────────
            try {
                // Haptic feedback is requested only on API level 30 and above; on lower levels the
                // tap stays silent, and any exception is logged as a warning without stopping the
                // acknowledgment.
                if (Build.VERSION.SDK_INT >= 30) {
                    view.performHapticFeedback(16);
                }
            } catch (Exception exception) {
                logger.warn("Vibrate.Ack failed: " + exception.getMessage());
            }
            // ── Mark acknowledged (visual) ──────────────────────
            TextView typeTv = typeView;
            TextView secTv = secIdView;
            TextView timeTv = timeView;
            TextView ackTv = ackView;
            TextView detTv = detailView;

            // The row is recolored before any task is launched, so it looks acknowledged even when
            // activity is null and no AckEventTask starts.
            view.setBackgroundResource(2131165340);
            typeTv.setTextColor(ackedColor);
            secTv.setTextColor(ackedColor);
            timeTv.setTextColor(ackedColor);
            ackTv.setTextColor(unackedColor);
            detTv.setTextColor(ackedColor);
            // From now on a tap on this row takes the navigation branches instead of acknowledging
            // again.
            ackState.element = true;

            // With a null activity the flag is still set but no acknowledgment task runs, since
            // the launch needs the activity's lifecycle scope.
            if (activity != null) {
                BuildersKt.launch(
                        LifecycleOwnerKt.getLifecycleScope(activity),
                        kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT,
                        new AckEventTask(fragment, msg, activity, null));
            }
        } else if (mapTarget != null) {
            // A null activity makes this branch a no-op; unlike the two branches below, the
            // fragment's activity is not consulted here.
            if (activity != null) {
                activity.navigateToMapWithMember(mapTarget);
            }
        } else if (gpsPosition != null) {
            try {
                FragmentActivity act = fragment.getActivity();
                // The fragment's activity is used only when it is a MainActivity; otherwise
                // navigation is skipped but the debug line is still logged.
                Object mainActivity = (act instanceof MainActivity) ? act : null;
                if (mainActivity != null) {
                    ((MainActivity) mainActivity).navigateToLocation(gpsPosition);
                }
                gpsPosition.getLatitude();
                gpsPosition.getLongitude();
                logger.debug("Navigating to map with GPS position: location=AVAILABLE");
            } catch (Exception exception) {
                // Any exception from navigation or logging is caught and reported here, so this
                // branch never throws out of onClick.
                logger.error("Failed to navigate to map with GPS position",
                        new Object[0], exception);
            }
        } else if (memberDevice != null) {
            try {
                FragmentActivity act = fragment.getActivity();
                Object mainActivity = (act instanceof MainActivity) ? act : null;
                // Navigation goes by the device's member id, the same kind of value used for
                // mapTarget above.
                if (mainActivity != null) {
                    ((MainActivity) mainActivity).navigateToMapWithMember(memberDevice.getMemberId());
                }
                logger.debug("Navigating to map for member: " + memberDevice.getMemberId()
                        + " (" + memberDevice.getOwnerDisplayName()
                        + " - " + memberDevice.getDisplayName() + ")");
            } catch (Exception exception) {
                logger.error("Failed to navigate to map with device",
                        new Object[0], exception);
            }
        }
    }
}
