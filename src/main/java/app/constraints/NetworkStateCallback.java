package app.constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.work.LogManager;

/**
 * Every callback reads the whole active-network state again instead of using the network it was
 * passed.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkStateTracker tracker;

    public NetworkStateCallback(NetworkStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        LogManager logger = LogManager.get();
        int tag = NetworkStateUtils.TAG;
        capabilities.toString();
        logger.getClass();
        // setState ignores an unchanged NetworkState, so repeated capability callbacks do not
        // notify listeners.
        tracker.setState(NetworkStateUtils.getActiveNetworkState(tracker.connectivityManager));
    }

    @Override
    public final void onLost(Network network) {
        LogManager logger = LogManager.get();
        int tag = NetworkStateUtils.TAG;
        logger.getClass();
        // After a loss the state is read from whichever network is active, if any.
        tracker.setState(NetworkStateUtils.getActiveNetworkState(tracker.connectivityManager));
    }
}
