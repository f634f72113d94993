package app.map.team;

import app.logging.AppLogger;

/**
 * Timeout handler that clears the measurement.
 * Mode 0 clears it only while it is incomplete; any other mode always clears it.
 */
public final class MeasureTimeoutRunnable implements Runnable {
    public final int mode;
    public final DistanceOverlay overlay;

    public MeasureTimeoutRunnable(DistanceOverlay overlay, int mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                DistanceOverlay overlay = this.overlay;
                // The flag is read when the timeout fires, so locking the first point before then
                // keeps the measurement.
                if (!overlay.firstPointLocked) {
                    overlay.hideMeasurement();
                    AppLogger.logger.debug("First point timeout - clearing measurement");
                }
                return;
            }
            // Any mode other than 0 clears without checking state.
            default:
                overlay.hideMeasurement();
                AppLogger.logger.debug("Auto-hide timeout - clearing measurement");
                return;
        }
    }
}
