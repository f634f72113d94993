/*
 * Handles swipe-to-refresh on the points lists. Kind 0 serves the shared list and every other kind
 * serves the personal one; the two branches differ only in their log text. Each refresh tries a
 * haptic confirmation on API 30 and above, then starts RefreshPointsTask in the fragment's
 * lifecycle scope.
 */
package app.points.coroutines;

import android.os.Build;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.ui.points.PointsFragment;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.logging.AppLogger;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import app.common.StringFormat;

public final class RefreshListener implements OnRefreshListener {
    /**
     * The swipe layout doubles as the view that gives the haptic feedback.
     */
    public final SwipeRefreshLayout layout;
    public final PointsFragment fragment;

    public final int kind;

    public RefreshListener(SwipeRefreshLayout layout, PointsFragment fragment, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 0:
                AppLogger.logger.debug("Swipe-to-refresh triggered (shared) - checking for POI updates");
                 View layout = this.layout;
                try {
                    // Older API levels skip the haptic call but still refresh.
                    if (Build.VERSION.SDK_INT >= 30) {
                        // HapticFeedbackConstants.CONFIRM
                        layout.performHapticFeedback(16);
                    }
                } catch (Exception e) {
                    AppLogger.logger.warn(StringFormat.concat("Vibrate.Ack failed: ", e.getMessage()));
                }
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new RefreshPointsTask(fragment, null));
                break;
            // Any kind other than 0 runs this branch, which launches the same task as the shared
            // branch.
            default:
                AppLogger.logger.debug("Swipe-to-refresh triggered - checking for POI updates");
                 View view = this.layout;
                try {
                    if (Build.VERSION.SDK_INT >= 30) {
                        // HapticFeedbackConstants.CONFIRM
                        view.performHapticFeedback(16);
                    }
                } catch (Exception e) {
                    AppLogger.logger.warn(StringFormat.concat("Vibrate.Ack failed: ", e.getMessage()));
                }
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new RefreshPointsTask(fragment, null));
        }
    }
}
