package mainscreen

import android.app.Dialog
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import app.auth.profileSyncJob
import app.auth.replayUnackedAlerts
import app.auth.runDeviceRegistration
import app.auth.runLogout
import app.auth.updateBellTint
import app.logging.AppLogger
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.model.DeviceDetails
import kotlinx.coroutines.CoroutineScope

// MainActivity's names of the main screen's listeners, which the app/auth classes hold.
typealias ActivityResultHandler = app.auth.FilePickerCallback
typealias AlarmPopupClickListener = app.auth.ActionClickListener
typealias BackPressHandler = app.auth.NavigationBackCallback
typealias BottomNavItemSelectedListener = app.auth.NavMenuSwipeListener
typealias BottomNavItemReselectedListener = app.auth.NavItemSelectedListener
typealias DestinationChangedListener = app.auth.DestinationLogger
typealias DialogButtonListener = app.auth.DialogDismissListener
typealias DismissClickListener = app.auth.DialogCancelListener
typealias InsetsPaddingListener = app.auth.WindowInsetsApplier
typealias MapServerComparator = app.auth.SortingComparator
typealias MapServerSelectionListener = app.auth.SpinnerItemListener
typealias MapStyleSelectionListener = app.auth.DrawerOrEventItemListener
typealias MenuCellClickListener = app.auth.ClickDispatcher
typealias RegistrationDialogClickListener = app.auth.DrawerItemClickListener
typealias SettingSwitchListener = app.auth.SettingsToggleListener
typealias SpinnerTextAdapter = app.auth.CenteredSpinnerAdapter
typealias TeamCheckedChangeListener = app.auth.CheckedChangeListener

/** Profile sync from the server when the main screen starts (run on IO). */
class StartupLoadTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = profileSyncJob(activity)
}

/** On each resume: shows an emergency alert that arrived while the screen was away. */
class ResumeRefreshTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = replayUnackedAlerts(activity)
}

/** Registers a device that has no secId yet. */
class RegisterDeviceTask(private val activity: MainActivity, private val device: DeviceDetails) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runDeviceRegistration(activity, device)
}

/** Logout when the registration dialog cannot be shown. */
class SilentLogoutTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runLogout(activity)
}

/** Tints the event viewer's bell while unacknowledged messages wait. */
class UpdateEventMenuIconTask(private val item: MenuItem, private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = updateBellTint(item, activity)
}

/**
 * Select button of the SOS team picker: closes the picker and opens the alarm composition for the
 * checked teams (the list the check boxes fill). Nothing checked keeps the picker open.
 */
class TeamSelectClickListener(
    private val selectedTeams: List<*>,
    private val dialog: Dialog,
    private val activity: MainActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (selectedTeams.isEmpty()) {
            Toast.makeText(activity, "Select at least one team", Toast.LENGTH_SHORT).show()
            return
        }
        AppLogger.debug("[USR-CLK] SOS teams selected: ${selectedTeams.size}")
        dialog.dismiss()
        activity.showAlarmComposition(selectedTeams.toList())
    }
}
