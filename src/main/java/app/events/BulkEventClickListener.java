/*
 * Turns a tap on a bulk button into a coroutine launched in the fragment's lifecycle scope: mode 0
 * starts DeleteAllEventsTask, and every other mode starts AckAllEventsTask.
 */
package app.events;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.ui.events.EventViewerFragment;

import app.logging.AppLogger;

import kotlinx.coroutines.BuildersKt;

/**
 * onClick for the bulk operation buttons. Modes:
 * <ul>
 *   <li>{@code 0} — delete all events.</li>
 *   <li>any other value — acknowledge all events.</li>
 * </ul>
 */
public final class BulkEventClickListener implements View.OnClickListener {

    public final int mode;
    public final EventViewerFragment fragment;

    public BulkEventClickListener(EventViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // With only case 0 and a default, any nonzero mode, including negative values,
        // acknowledges all events.
        switch (mode) {
            case 0:
                AppLogger.logger.debug("[USR-CLK] delete all events");
                // Launched with an empty context and default start, so the task begins at once and
                // is cancelled along with the fragment's lifecycle scope.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DeleteAllEventsTask(fragment, null));
                break;

            default:
                AppLogger.logger.debug("[USR-CLK] ack all events");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AckAllEventsTask(fragment, null));
                break;
        }
    }
}
