/*
 * Runnable whose run only calls LocationService.killAppProcess.
 */
package app.location;

import com.calvivan.xopoz.service.LocationService;

public final class KillAppProcessRunnable implements Runnable {
    @Override
    public final void run() {
        LocationService.killAppProcess();
    }
}
