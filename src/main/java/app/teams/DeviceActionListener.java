/*
 * Click handler for a team device row, with the action fixed at construction: 0 reports that
 * removal is not available, and any other value opens the map on the device's member. Constructor
 * arguments come in the order device, fragment, action.
 */
package app.teams;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import app.logging.AppLogger;

public final class DeviceActionListener implements View.OnClickListener {
    public final int action;
    public final TeamDeviceCore device;
    public final TeamsFragment fragment;

    public DeviceActionListener(TeamDeviceCore teamMemberFragment, TeamsFragment teamsFragment, int i) {
        this.action = i;
        this.device = teamMemberFragment;
        this.fragment = teamsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppLogger logger = AppLogger.logger;
                logger.debug("[USR-CLK] remove device: " + this.device.getDisplayName());
                // Removal only logs and shows a toast; the device itself is left untouched.
                Toast.makeText(this.fragment.requireContext(), "Cannot remove device in MVP", 0).show();
                break;
            default:
                AppLogger logger2 = AppLogger.logger;
                TeamDeviceCore teamDeviceCore = this.device;
                logger2.debug("[USR-CLK] navigate to device: " + teamDeviceCore.getDisplayName());
                Fragment hostFragment = this.fragment;
                try {
                    FragmentActivity host = hostFragment.getActivity();
                    MainActivity mainActivity = null;
                    // Navigation runs only when the fragment's host is a MainActivity; a null or
                    // other host skips it without error, and the following debug line is written
                    // either way.
                    if (host instanceof MainActivity) {
                        mainActivity = (MainActivity) host;
                    }
                    if (mainActivity != null) {
                        mainActivity.navigateToMapWithMember(teamDeviceCore.getMemberId());
                    }
                    AppLogger logger3 = AppLogger.logger;
                    logger3.debug("Navigating to map for member: " + teamDeviceCore.getMemberId() + " (" + teamDeviceCore.getOwnerDisplayName() + " - " + teamDeviceCore.getDisplayName() + ")");
                    break;
                } catch (Exception e) {
                    logger2.error("Failed to navigate to map with device", new Object[0], e);
                    break;
                }
        }
    }
}
