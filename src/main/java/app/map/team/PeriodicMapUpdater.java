/*
 * Self-repeating task that, while the fragment's blinkActive flag is set, either follows the
 * current user or stops following, then reposts itself on blinkHandler every 150 ms.
 */
package app.map.team;

import android.os.Handler;

import com.calvivan.xopoz.ui.map.MapFragment;

public final class PeriodicMapUpdater implements Runnable {
	public final MapFragment mapFragment;
	public final boolean followUser;
	
	public PeriodicMapUpdater(MapFragment map, boolean follow ) {
        this.mapFragment = map;
        this.followUser = follow;
    }
	
	
	@Override // java.lang.Runnable
public final void run() {
    MapFragment mapFragment = this.mapFragment;

    if (mapFragment.blinkActive) {
        if (followUser) {
            mapFragment.followCurrentUser();
        } else {
            mapFragment.stopFollowing();
        }

        Handler handler = mapFragment.blinkHandler;
        // The loop stops once blinkActive is cleared or blinkHandler is null.
        if (handler != null) {
            handler.postDelayed(this, 150L);
       		}
    	}
	}
}
