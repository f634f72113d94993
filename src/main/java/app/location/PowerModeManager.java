/*
 * Tracks the current power mode and notifies a listener on each real change. setMode is the one
 * path that updates mode and calls the listener, and both revertToPowerSave and decreasePower go
 * through it. mapVisible and routeActive are public flags that block the timed fallback, and
 * lastChangeTime, set at construction, is the time it measures from.
 */
package app.location;

import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class PowerModeManager {
    public boolean mapVisible;
    public PowerMode mode;
    public final LocationConsumer modeListener;
    public long lastChangeTime;
    public boolean routeActive;
    public final LocalStore timeProvider;

    public PowerModeManager(LocalStore localStore, LocationConsumer locationConsumer) {
        Intrinsics.checkNotNullParameter(localStore, "_timeProvider");
        this.timeProvider = localStore;
        this.modeListener = locationConsumer;
        // Starting as UNDEF means the first setMode with a real mode differs and reaches the
        // listener.
        this.mode = PowerMode.UNDEF;
        this.lastChangeTime = System.currentTimeMillis();
    }

    public final void revertToPowerSave() {
        PowerMode powerMode = this.mode;
        PowerMode powerMode2 = PowerMode.MODE_POWER_SAVE;
        // Nothing happens while already in power save, or while the map is shown or a route is
        // active.
        if (powerMode != powerMode2 && !this.mapVisible && !this.routeActive) {
            this.timeProvider.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            // Falls back to power save after five minutes
            if (currentTimeMillis - this.lastChangeTime >= 300000) {
                AppLogger.logger.info("switch back to powersave mode");
                setMode(powerMode2);
            }
        }
    }

    /** The service's step down when the system saves power: POWER_SAVE whatever the map and route. */
    public final void decreasePower() {
        setMode(PowerMode.MODE_POWER_SAVE);
    }

    public final void setMode(PowerMode powerMode) {
        PowerMode powerMode2 = this.mode;
        // Setting the same mode again is a no-op, with no log line and no listener call.
        if (powerMode != powerMode2) {
            this.mode = powerMode;
            AppLogger logger = AppLogger.logger;
            boolean visible = this.mapVisible;
            logger.info("PowerMode: " + powerMode2 + " → " + powerMode + " (mapVisible:" + visible + ")");
            this.modeListener.invoke(powerMode);
        }
    }
}
