package app.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.state.NetworkState;

import app.compat.MeteredHelper;

import app.net.CapabilityHelper;
import app.net.NetworkHandleHelper;

import app.work.LogManager;

public abstract class NetworkStateUtils {
    /**
     * TAG is always 0, and the class load registers its log prefix once.
     */
    public static final int TAG;

    static {
        TAG = 0;
        LogManager.tagWithPrefix("NetworkStateTracker");
    }

    /**
     * Builds a snapshot of the active network. With no active network, connected and notRoaming
     * are both false.
     */
    public static final NetworkState getActiveNetworkState(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        boolean validated;
        try {
            NetworkCapabilities networkCapabilities = CapabilityHelper.getCapabilities(connectivityManager, NetworkHandleHelper.getActiveNetwork(connectivityManager));
            // 16: the "validated" network capability
            validated = networkCapabilities != null && CapabilityHelper.hasCapability(networkCapabilities, 16);
        } catch (SecurityException e) {
            // Lacking permission to read capabilities makes validated false, and the other fields
            // are still filled in.
            LogManager.get().getClass();
            validated = false;
        }
        boolean metered = MeteredHelper.isActiveNetworkMetered(connectivityManager);
        // Roaming can be known only from an active network, so none means notRoaming is false.
        boolean notRoaming = activeNetworkInfo != null && !activeNetworkInfo.isRoaming();
        return new NetworkState(connected, validated, metered, notRoaming);
    }

}
