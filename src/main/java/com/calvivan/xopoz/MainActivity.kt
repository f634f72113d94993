/*
 * Hosts the main screen. On creation it applies the saved light or dark mode, checks or restores
 * the signed-in user and requires a registered device. It then shows a one-time crash or
 * system-kill notice and builds either a toolbar, drawer and bottom bar in portrait or a
 * navigation rail in landscape. Requests to show a place, member, track or deep-link point all
 * navigate to the map with buildNavOptions; a live map gets the target at once, otherwise it is
 * parked in the companion's pending fields. Overlay screens are swapped into one container tracked
 * by drawerFragment, which closeDrawerFragment removes before the next one is shown. Three local
 * broadcast receivers are created as fields, registered at the end of a full onCreate and
 * unregistered in onDestroy.
 */
package com.calvivan.xopoz

import app.alarm.AlarmCompositionFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import callbacks.FragmentLifecycleObserver
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigationrail.NavigationRailView
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MenuItemType
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.alarm.AlarmActivity
import com.calvivan.xopoz.ui.components.XopozStyledButton
import com.calvivan.xopoz.ui.events.EventViewerFragment
import com.calvivan.xopoz.ui.map.MapFragment
import contracts.ImportContract
import app.storage.AppSettings
import data.DataRepository
import data.MapServerRepository
import databinding.ActivityMainBinding
import app.settings.ExportFormat
import app.settings.ExportFormatListener
import helpers.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import mainscreen.ActivityResultHandler
import mainscreen.AlarmPopupClickListener
import mainscreen.BackPressHandler
import mainscreen.BottomNavItemReselectedListener
import mainscreen.BottomNavItemSelectedListener
import mainscreen.DestinationChangedListener
import mainscreen.DialogButtonListener
import mainscreen.DismissClickListener
import mainscreen.InsetsPaddingListener
import app.auth.MainBroadcastReceiver
import mainscreen.MapServerComparator
import mainscreen.MapServerSelectionListener
import mainscreen.MapStyleSelectionListener
import mainscreen.MenuCellClickListener
import mainscreen.RegisterDeviceTask
import mainscreen.RegistrationDialogClickListener
import mainscreen.ResumeRefreshTask
import mainscreen.SettingSwitchListener
import mainscreen.SilentLogoutTask
import mainscreen.SpinnerTextAdapter
import mainscreen.StartupLoadTask
import mainscreen.TeamCheckedChangeListener
import mainscreen.TeamSelectClickListener
import mainscreen.UpdateEventMenuIconTask
import mapui.CenterOnLocationTask
import mapui.CenterOnMemberTask
import mapui.MapHost
import mapui.RefreshPoiDisplayTask
import app.map.team.XScaleListener
import storage.CrashDetector
import app.location.SecureKeyStore
import app.trackmanager.TrackManagerFragment
import tracking.RunTracker
import tracking.TrackingState
import java.io.File
import androidx.appcompat.app.ActionBarDrawerToggle
import app.core.DrawerMenuLoader
import app.core.SenderNames
import data.authCache
import data.deviceDetailsCache
import data.generateCsvFileName
import data.generateGpxFileName
import org.osmdroid.util.GeoPoint
import storage.deleteRunningFlag
import storage.shouldShowOsKillWarning
import storage.store

/**
 * Besides the screen itself, the class answers the export-format callbacks through
 * onFormatSelected and onCancel. Its state lives in two places: the companion, which outlives any
 * single instance within the process, and lateinit fields. Those fields are assigned only when
 * onCreate reaches its layout block, so they stay unset when onCreate returns early.
 */
class MainActivity : AppCompatActivity(), ExportFormatListener, MapHost, XScaleListener {

    /**
     * Companion members are static, so the pending targets and crashCheckDone survive activity
     * recreation, such as a rotation, for as long as the process lives. They are shared by every
     * instance of this activity.
     */
    companion object : app.auth.MainActivityCompanion {
        /**
         * Pending map navigation targets, stored when the MapFragment is not available yet.
         */
        var pendingMemberId: String? = null
        @JvmField
        var pendingLocation: PozCore? = null
        /**
         * Stored as latitude first and longitude second. pendingDeepLinkCoordinates converts to
         * and from this pair.
         */
        var pendingCoordinates: Pair<Double, Double>? = null
        /**
         * Holds minLat, maxLat, minLon and maxLon in that order, the order
         * navigateToTrackBoundingBox writes and zoomOnTrack takes, so any reader must index it the
         * same way.
         */
        var pendingBbox: DoubleArray? = null

        /** The names the map reads the pending targets under when it resumes (and clears them). */
        var pendingTrackingRequest: String?
            get() = pendingMemberId
            set(value) { pendingMemberId = value }
        /**
         * Aliases over the three fields above. Reading or writing either name touches the same
         * storage, so clearing one clears the other.
         */
        var pendingCenterCoordinate: PozCore?
            get() = pendingLocation
            set(value) { pendingLocation = value }
        var pendingZoomOnTrack: DoubleArray?
            get() = pendingBbox
            set(value) { pendingBbox = value }
        /**
         * Each read builds a new GeoPoint from the stored pair, and assigning null clears the
         * pair. For example, setting GeoPoint(47.5, 8.2) stores Pair(47.5, 8.2), and reading it
         * back yields a fresh GeoPoint(47.5, 8.2).
         */
        var pendingDeepLinkCoordinates: GeoPoint?
            get() = pendingCoordinates?.let { GeoPoint(it.first, it.second) }
            set(value) { pendingCoordinates = value?.let { Pair(it.latitude, it.longitude) } }

        /**
         * Whether the crash marker / OS kill flag has already been checked in this process.
         */
        var crashCheckDone: Boolean = false

        /**
         * Apply theme mode IMMEDIATELY from saved preferences
         * This prevents theme flickering during Activity creation
         */
        @JvmStatic
        fun applyThemeMode(themeMode: String) {
            // Exceptions are logged and swallowed, so a failure here leaves the current night mode
            // unchanged.
            try {
                val currentMode = AppCompatDelegate.getDefaultNightMode()
                // Only "light" and "dark" are recognised. Any other value, including an unexpected
                // stored string, maps to MODE_NIGHT_NO.
                val newMode = when (themeMode) {
                    "light" -> AppCompatDelegate.MODE_NIGHT_NO
                    "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_NO // Default to light if unknown
                }

                // setDefaultNightMode is called only on a real change. The mode is process-wide,
                // and changing it makes AppCompat recreate started activities, so skipping equal
                // values avoids needless recreation.
                if (currentMode != newMode) {
                    AppCompatDelegate.setDefaultNightMode(newMode)
                    AppLogger.logger.debug("Theme mode changed: $currentMode -> $newMode ($themeMode)")
                } else {
                    AppLogger.logger.debug("Theme mode already set to: $themeMode (mode=$currentMode)")
                }
            } catch (e: Exception) {
                AppLogger.logger.exception("Error applying theme", emptyArray(), e)
            }
        }

        /**
         * Builds NavOptions for navigating to the Map tab: single top, restore the saved
         * state, and pop up to the graph's start destination while saving its state.
         */
        @JvmStatic
        fun buildNavOptions(navController: NavController): NavOptions {
            // Popping up to the start destination non-inclusively with saveState=true removes
            // everything above the start destination but keeps the start itself. The popped stack
            // is saved so restoreState can bring it back later, and singleTop avoids a second copy
            // when the target is already on top.
            val startDestinationId = navController.graph.startDestinationId
            return NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setRestoreState(true)
                .setPopUpTo(startDestinationId, false, true)
                .build()
        }

        /**
         * Triggers an emergency alert — launches AlarmActivity if overlay permission
         * is granted, otherwise starts the notification helper alert and shows an in-app dialog.
         */
        @JvmStatic
        fun showEmergencyAlert(
            activity: MainActivity,
            alertMessage: String,
            senderDeviceId: String,
            teamId: String,
            latitude: Double,
            longitude: Double,
            msgSecId: String?
        ) {
            // Both branches and any failure inside them end within this method. An exception from
            // either branch is logged and reported with a long toast instead of propagating to the
            // receiver that called it.
            try {
                // With overlay permission a separate activity shows the alarm. It is started with
                // FLAG_ACTIVITY_NEW_TASK, and msg_sec_id is added only when non-null, so the
                // receiving screen must treat that extra as optional.
                if (activity.envData.canDrawOverlays()) {
                    val intent = Intent(activity, AlarmActivity::class.java).apply {
                        putExtra("alert_message", alertMessage)
                        putExtra("sender_device_id", senderDeviceId)
                        putExtra("team_id", teamId)
                        putExtra("latitude", latitude)
                        putExtra("longitude", longitude)
                        msgSecId?.let { putExtra("msg_sec_id", it) }
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    activity.startActivity(intent)
                    AppLogger.logger.info("Launched AlarmActivity for emergency alert at position: location=AVAILABLE")
                } else {
                    // Without overlay permission the alert is shown in this activity. The text
                    // changes only in its last line: an empty message gives "Emergency assistance
                    // needed!" instead of a "Message:" line.
                    val senderName = SenderNames.displayName(senderDeviceId)
                    val contentText = if (alertMessage.isNotEmpty()) {
                        "🚨 EMERGENCY ALERT 🚨\n\nFrom: $senderName\nMessage: $alertMessage"
                    } else {
                        "🚨 EMERGENCY ALERT 🚨\n\nFrom: $senderName\nEmergency assistance needed!"
                    }
                    // The id is stored on the activity before the popup appears, so it outlives
                    // this call. startAlert is skipped when notificationHelper is still null,
                    // which is the case when onCreate returned before its layout block.
                    activity.pendingMsgSecId = msgSecId
                    activity.notificationHelper?.startAlert()
                    activity.showEmergencyPopup(contentText)
                    AppLogger.logger.warn("Overlay permission not granted - showing dialog fallback")
                }
            } catch (e: Exception) {
                AppLogger.logger.exception("Error showing emergency alarm", emptyArray(), e)
                Toast.makeText(activity, "Emergency Alert received but popup failed", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * mapServerSpinnerTag and mapStyleSpinnerTag hold the same strings as these two fields, so
     * either name matches the tag createSpinnerCell puts on its spinners.
     */
    val drawerMapServerSpinnerTag = "drawer_map_server_spinner"
    val drawerMapStyleSpinnerTag = "drawer_map_style_spinner"
    @JvmField
    val mapServerSpinnerTag = drawerMapServerSpinnerTag
    @JvmField
    val mapStyleSpinnerTag = drawerMapStyleSpinnerTag

    /**
     * Assigned only once onCreate reaches the layout block. Touching binding, drawerLayout or
     * drawerContentContainer after an early return throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var drawerLayout: DrawerLayout

    /**
     * Created only in portrait. In landscape it stays null, so onPostCreate,
     * onConfigurationChanged and the home branch of onOptionsItemSelected skip all drawer
     * handling.
     */
    var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * The single overlay fragment currently placed in the drawer container. Each show method
     * replaces it, and closeDrawerFragment removes it and resets it to null.
     */
    @JvmField
    var drawerFragment: Fragment? = null
    lateinit var drawerContentContainer: FrameLayout

    @JvmField
    var notificationHelper: NotificationHelper? = null
    /**
     * The only lateinit assigned before super.onCreate. Theme, auth, registration and crash checks
     * all read it, so it must stay the first assignment in onCreate.
     */
    lateinit var envData: SecureKeyStore
    lateinit var settingsStorage: AppSettings
    /**
     * Holds only the fallback emergency popup. A new popup dismisses the previous one, and
     * onDestroy dismisses whatever is left.
     */
    @JvmField
    var alertDialog: AlertDialog? = null
    @JvmField
    var pendingMsgSecId: String? = null
    /**
     * Null until onCreateOptionsMenu runs. updateMessageMenuIcon returns without doing anything
     * while it is null.
     */
    var eventMenuItem: MenuItem? = null

    // Listens for "com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED"
    val emergencyAlertReceiver = MainBroadcastReceiver(this, 0)

    // Listens for "com.calvivan.xopoz.MESSAGES_PROCESSED"
    val messagesProcessedReceiver = MainBroadcastReceiver(this, 2)

    // Listens for "com.calvivan.xopoz.MAP_SERVERS_CHANGED"
    val mapServersChangedReceiver = MainBroadcastReceiver(this, 1)

    /**
     * Activity-result launchers are registered as field initializers, during construction, which
     * meets the rule that registration must happen before the activity is started. The file name
     * is supplied only when the launcher is launched.
     */
    val gpxExportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/gpx+xml"),
        ActivityResultHandler(this, 0)
    )

    val csvExportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
        ActivityResultHandler(this, 1)
    )

    /**
     * Imports use the same handler class as the exports, told apart by the mode value passed to
     * ActivityResultHandler.
     */
    @JvmField
    val trackImportLauncher = registerForActivityResult(
        ImportContract(3),
        ActivityResultHandler(this, 2)
    )

    /**
     * Runs in a fixed order: theme, super.onCreate, authentication, startup load, a device
     * registration gate, the one-time crash or kill notice, and finally layout and navigation
     * wiring. An unauthenticated or unregistered start stops before the layout, so no content view
     * is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Initializes the tracking state holder before the activity is set up
        TrackingState.instance
        // The key store is created before super.onCreate because the theme has to be read from it
        // before the window is initialised.
        envData = SecureKeyStore(this)

        // Apply theme mode IMMEDIATELY before calling super.onCreate()
        // This must happen before window initialization to prevent theme flashing
        if (savedInstanceState == null) {
            // The theme is applied only on a fresh start. On recreation savedInstanceState is
            // non-null, and the process-wide night mode chosen earlier is still in effect.
            try {
                val preferences =
                    envData
                // When nothing is stored, getString returns its default, and that branch marks a
                // first run.
                var themeMode = preferences.getString("theme_mode", "")
                // The detected system theme is written back, so later starts use the stored value
                // and no longer follow the device setting.
                if (themeMode.isEmpty()) {
                    // First run: detect system theme and save it
                    themeMode = detectSystemTheme()
                    envData.putString("theme_mode", themeMode)
                    AppLogger.logger.info("First run: initialized theme_mode to system theme: $themeMode")
                }
                applyThemeMode(themeMode)
                AppLogger.logger.debug("Theme applied from preferences: $themeMode")
            } catch (e: Exception) {
                AppLogger.logger.exception("Error applying theme from preferences", emptyArray(), e)
            }
        }

        super.onCreate(savedInstanceState)
        AppLogger.logger.info("MainActivity.onCreate() started")

        // ========== AUTHENTICATION CHECK ==========
        // This check prevents any app content from loading if user is not authenticated.
        var isAuthenticated: Boolean
        // isAuthenticated is assigned in every branch. Any exception counts as
        // unauthenticated.
        try {
            // If the in-memory user is not authenticated, cached credentials are restored from
            // local storage. A missing cache, or any exception thrown anywhere in this block,
            // sends the user to login.
            val mainUser = MainUser
            if (!mainUser.isAuthenticated()) {
                AppLogger.logger.info("[AUTH] User not authenticated, checking cache...")

                // Try to load cached credentials from local storage
                val cachedAuthData = DataRepository.getInstance().authCache.loadAuthData()

                if (cachedAuthData != null) {
                    // Found cached auth data - restore authentication state
                    mainUser.setAuthenticatedUser(
                        cachedAuthData.user,
                        cachedAuthData.access_token
                    )
                    AppLogger.logger.info("[AUTH] User authenticated from cache: ${cachedAuthData.user.displayName}")
                    isAuthenticated = true
                } else {
                    // No cached data - redirect to login
                    AppLogger.logger.info("[AUTH] No cached auth found, redirecting to login")
                    // redirectToLogin calls finish(), but onCreate still runs to its end. Only the
                    // isAuthenticated flag keeps the remaining steps from running.
                    redirectToLogin()
                    isAuthenticated = false
                }
            } else {
                AppLogger.logger.info("[AUTH] User already authenticated: ${mainUser.currentUser.displayName}")
                isAuthenticated = true
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("[AUTH] Error checking authentication", emptyArray(), e)
            // Fail-fast: if error occurs during auth check, redirect to login
            redirectToLogin()
            isAuthenticated = false
        }

        if (isAuthenticated) {
            // Startup loading is launched on the IO dispatcher before the registration check. The
            // registration gate's early return does not cancel it, while lifecycleScope cancels it
            // when the activity is destroyed.
            lifecycleScope.launch(Dispatchers.IO, block = StartupLoadTask(this))
        }

        // Check device registration status (only if authenticated)
        if (isAuthenticated) {
            // Only an existing secId counts as registered. Launching RegisterDeviceTask leaves
            // deviceRegistered false, so that path also ends at the registration dialog and the
            // return below.
            var deviceRegistered = false
            try {
                val secId = envData.getSecId()
                if (secId != null) {
                    AppLogger.logger.debug("[AUTH] Device already registered with secId: $secId")
                    deviceRegistered = true
                } else {
                    AppLogger.logger.warn("[AUTH] Device secId not found - registering device with server")
                    // Get device settings and register with server
                    val deviceSettings = DataRepository.getInstance().deviceDetailsCache.loadDeviceDetails()
                    // Without cached device details nothing is sent to the server, and the dialog
                    // below is still shown.
                    if (deviceSettings == null) {
                        AppLogger.logger.warn("[AUTH] No device settings found - device will be registered on next login")
                    } else {
                        lifecycleScope.launch(block = RegisterDeviceTask(this, deviceSettings))
                    }
                }
            } catch (e: Exception) {
                AppLogger.logger.exception("[AUTH] Error checking device registration", emptyArray(), e)
            }

            // Without a registered device the main UI is not set up; the user is prompted instead
            if (!deviceRegistered) {
                try {
                    // The dialog is non-cancelable, so back and outside taps do nothing; only one
                    // of its two buttons can close it.
                    val registrationFailedView = layoutInflater.inflate(2131492923, null)
                    val logoutNowButton = registrationFailedView.findViewById<XopozStyledButton>(2131296707)
                    val closeDialogButton = registrationFailedView.findViewById<XopozStyledButton>(2131296925)

                    val dialogBuilder = MaterialAlertDialogBuilder(this)
                    dialogBuilder.setView(registrationFailedView)
                    dialogBuilder.setCancelable(false)

                    val dialog = dialogBuilder.create()

                    logoutNowButton.setOnClickListener(RegistrationDialogClickListener(dialog, this, 0))
                    closeDialogButton.setOnClickListener(RegistrationDialogClickListener(dialog, this, 1))

                    dialog.show()
                } catch (e: Exception) {
                    AppLogger.logger.exception("Error showing device registration failed dialog", emptyArray(), e)
                    // Fallback: if dialog fails, attempt silent logout
                    lifecycleScope.launch(block = SilentLogoutTask(this))
                }
                // Returning here skips the crash check and all layout setup. crashCheckDone stays
                // false, so a later successful start still performs the check.
                return
            }

            // A crash marker always wins over the OS kill warning; the OS kill warning
            // is shown only when the crash detector reports a recent running flag.
            if (!crashCheckDone) {
                // Because crashCheckDone is static, this block runs at most once per process after
                // a registered start, even across rotations. The flag is set after the checks
                // whether or not a dialog was shown.
                val crashDetector = CrashDetector(envData)
                val crashMarkerExists = try {
                    // Any error while checking for the marker is logged and treated as no marker,
                    // which falls through to the kill-warning check.
                    File(envData.getDataDir(), "xopoz-last-crash.txt").exists()
                } catch (e: Exception) {
                    AppLogger.logger.exception("Error checking crash detection", emptyArray(), e)
                    false
                }
                var timestamp = "unknown"
                val store = crashDetector.store
                if (crashMarkerExists) {
                    // Read the crash marker, then delete it so the dialog is shown only once
                    val markerContent: String? = try {
                        // Reading and deleting happen together, so the details are consumed once.
                        // Any I/O error, or a store that is not a SecureKeyStore, yields null and
                        // the text "unknown".
                        val markerFile = File((store as SecureKeyStore).getDataDir(), "xopoz-last-crash.txt")
                        if (markerFile.exists()) {
                            val content = markerFile.readText().trim()
                            AppLogger.logger.warn("Crash marker content: $content")
                            markerFile.delete()
                            AppLogger.logger.info("Crash marker file deleted after consuming details")
                            content
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        AppLogger.logger.exception("Error getting crash details", emptyArray(), e)
                        null
                    }
                    val crashDetails = markerContent ?: "unknown"

                    // Extract crash timestamp and message for display
                    val parts = crashDetails.split("|")
                    // split always returns at least one element, so without a "|" the first part
                    // is the whole text.
                    val firstPart = parts.getOrNull(0)
                    if (firstPart != null) {
                        timestamp = firstPart
                    }
                    // Only the second and third fields form the message. "T|Err|boom|x" gives
                    // timestamp "T" and message "Err|boom", while "T|boom" has two parts, so the
                    // message is the whole "T|boom".
                    val message = if (parts.size >= 3) "${parts[1]}|${parts[2]}" else crashDetails

                    val crashDialogBuilder = MaterialAlertDialogBuilder(this)
                    crashDialogBuilder.setTitle("Xopoz crashed")
                    crashDialogBuilder.setMessage("Xopoz crashed unexpectedly on $timestamp. Sorry about that — please send a support ticket from the menu so we can fix it.\n\nDetails: $message")
                    crashDialogBuilder.setPositiveButton("OK", DialogButtonListener(0))
                    crashDialogBuilder.setCancelable(false)
                    val dialog = crashDialogBuilder.create()

                    // Show the dialog
                    dialog.show()
                    // Background and button colours are applied after show(), because getButton
                    // returns null until the dialog has been shown; the null check covers that
                    // case.
                    dialog.window?.setBackgroundDrawableResource(2131165331)

                    // Style the OK button
                    val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (okButton != null) {
                        okButton.setBackgroundColor(getColor(2131034851))
                        okButton.setTextColor(getColor(2131034887))
                    }
                    AppLogger.logger.warn("Displayed crash warning to user: $crashDetails")

                    // Delete the generic running flag — this is a confirmed crash path
                    crashDetector.deleteRunningFlag()
                } else if (crashDetector.shouldShowOsKillWarning()) {
                    // substringAfter returns the whole text when its prefix is absent, so a flag
                    // file without it yields its first line. "Service was working until: X\nrest"
                    // gives "X".
                    val killTimestamp: String? = try {
                        val flagFile = File((store as SecureKeyStore).getDataDir(), "xopoz-running-flag.txt")
                        if (flagFile.exists()) {
                            val content = flagFile.readText()
                            AppLogger.logger.warn("Flag file content: $content")
                            val value = content.substringAfter("Service was working until: ").substringBefore("\n")
                            flagFile.delete()
                            AppLogger.logger.info("OS kill flag file deleted after consuming timestamp")
                            value
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        AppLogger.logger.exception("Error getting OS kill timestamp", emptyArray(), e)
                        null
                    }
                    // If the flag file was absent or unreadable, the dialog still appears with
                    // "unknown" as the time.
                    if (killTimestamp != null) {
                        timestamp = killTimestamp
                    }

                    val timestampBuilder = MaterialAlertDialogBuilder(this)
                    timestampBuilder.setTitle("System killed Xopoz")
                    timestampBuilder.setMessage("Your device's operating system killed Xopoz.\n  Xopoz was running until: \n $timestamp\n\nThis is not an application bug, but a device feature that aggressively manages background apps.\nSome modified versions of Android can kill apps.\n\nPlease check the FAQ for guidance, or contact support. ")
                    timestampBuilder.setPositiveButton("I understand", DialogButtonListener(1))
                    timestampBuilder.setCancelable(false)
                    val dialog = timestampBuilder.create()

                    // Show the dialog
                    dialog.show()
                    // Styled after show() for the same reason as the crash dialog: the positive
                    // button does not exist before then.
                    dialog.window?.setBackgroundDrawableResource(2131165331)

                    // Style the OK button
                    val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (okButton != null) {
                        okButton.setBackgroundColor(getColor(2131034851))
                        okButton.setTextColor(getColor(2131034887))
                    }
                    AppLogger.logger.warn("Displayed OS kill warning to user for timestamp: $timestamp")
                }
                crashCheckDone = true
            }

            // Any exception in the layout and wiring steps is logged and rethrown, so activity
            // creation fails instead of continuing with partly set fields.
            try {
                // Inflate binding and set content view (renders full-screen edge-to-edge)
                binding = ActivityMainBinding.inflate(layoutInflater)
                // setContentView must come before findNavController and before any binding view is
                // used.
                setContentView(binding.root)

                // Grab the FrameLayout from the binding for drawer fragment management
                drawerContentContainer = binding.drawerContentContainer

                // Apply window insets to content container so it doesn't render behind system bars
                ViewCompat.setOnApplyWindowInsetsListener(drawerContentContainer, InsetsPaddingListener(0))

                // Let the layout draw behind the system bars
                WindowCompat.setDecorFitsSystemWindows(window, false)

                // Setup toolbar as ActionBar for drawer navigation (only in portrait mode)
                val toolbar = binding.toolbar
                // The binding's toolbar is nullable because not every layout variant declares it.
                // Without it there is no support action bar, and the later supportActionBar?.
                // calls do nothing.
                if (toolbar != null) {
                    setSupportActionBar(toolbar)
                    AppLogger.logger.debug("Toolbar set as ActionBar")
                } else {
                    AppLogger.logger.debug("Toolbar not available (likely landscape mode) - skipping ActionBar setup")
                }

                // settingsStorage must be set before buildMenuGrid runs below, because toggle and
                // spinner cells read it while they are built.
                settingsStorage = AppSettings(envData)

                val applicationContext = applicationContext
                notificationHelper = NotificationHelper(
                    applicationContext,
                    8
                )

                AppLogger.logger.debug("View binding and content view set successfully - edge-to-edge enabled")

                // findNavController looks up the NavController through a view in the content view,
                // so it only works after setContentView.
                val navController = findNavController(2131296790)

                // Detect orientation — landscape means rail is the nav chrome (no toolbar/drawer)
                val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

                // NAVIGATION DRAWER SETUP
                drawerLayout = binding.drawerLayout

                // Back handling tied to the Activity lifecycle
                onBackPressedDispatcher.addCallback(this, BackPressHandler(this, navController))

                // ActionBar navigation: only wire up in portrait mode (toolbar exists)
                if (toolbar != null) {
                    // These four destinations count as top level. On them the toolbar shows the
                    // drawer icon instead of an Up arrow, and that icon opens drawerLayout.
                    val appBarConfiguration = AppBarConfiguration.Builder(
                        setOf(
                            2131296805,
                            2131296809,
                            2131296806,
                            2131296807
                        )
                    ).setOpenableLayout(drawerLayout).build()

                    NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
                    AppLogger.logger.debug("[NAV] ActionBar navigation configured")
                }

                // Set up the menu grid for portrait mode (only visible in portrait)
                if (!isLandscape) {
                    val scrollView = binding.menuScrollView
                    // The grid is built only in portrait. In landscape no cells or version label
                    // are created, so updateRunMenuCell finds no run cell to update.
                    buildMenuGrid(scrollView)

                    // Set version info text at bottom of menu
                    scrollView?.findViewById<TextView>(2131297182)?.let { versionText ->
                        var versionName = "1.0.0"
                        try {
                            // If the lookup fails or versionName is null, the label shows
                            // "v1.0.0".
                            val packageVersionName = packageManager.getPackageInfo(packageName, 0).versionName
                            if (packageVersionName != null) {
                                versionName = packageVersionName
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            AppLogger.logger.exception("Package not found when getting version name", emptyArray(), e)
                        } catch (e: Exception) {
                            AppLogger.logger.exception("Error getting version name", emptyArray(), e)
                        }
                        versionText.text = "v$versionName"
                    }
                }

                // Wire up navigation chrome based on orientation
                if (isLandscape) {
                    // LANDSCAPE MODE: Set up rail navigation, hide action bar
                    supportActionBar?.hide()
                    AppLogger.logger.debug("Action bar hidden in landscape mode")

                    // The same navView binding field is cast differently per orientation. A layout
                    // that does not supply a NavigationRailView here throws ClassCastException,
                    // which reaches the rethrowing catch.
                    val navRail = binding.navView as NavigationRailView
                    NavigationUI.setupWithNavController(navRail, navController)
                    ViewCompat.setOnApplyWindowInsetsListener(navRail, InsetsPaddingListener(1))
                } else {
                    // PORTRAIT MODE: Set up bottom NavigationView with drawer integration
                    supportActionBar?.show()
                    AppLogger.logger.debug("Action bar shown in portrait mode")

                    // Set up the drawer toggle (hamburger icon)
                    val toggle = ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
                    drawerToggle = toggle
                    drawerLayout.addDrawerListener(toggle)

                    val bottomNav = binding.navView as BottomNavigationView
                    NavigationUI.setupWithNavController(bottomNav, navController)

                    // This replaces the selection listener installed by setupWithNavController, so
                    // taps are handled by BottomNavItemSelectedListener. NavigationUI's own
                    // destination listener still updates the checked item.
                    bottomNav.setOnItemSelectedListener(BottomNavItemSelectedListener(navController, this))
                    bottomNav.setOnItemReselectedListener(BottomNavItemReselectedListener(navController))

                    ViewCompat.setOnApplyWindowInsetsListener(bottomNav, InsetsPaddingListener(2))
                }

                // Added in both orientations, after the rail or bottom bar has been wired to the
                // controller.
                navController.addOnDestinationChangedListener(DestinationChangedListener(this, navController))

                // Register emergency alert broadcast receiver
                val emergencyAlertFilter = IntentFilter("com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED")
                // All three receivers are registered only on a full start, after the layout.
                // Broadcasts sent before this point, or during an early-return start, are not
                // received by this activity.
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    emergencyAlertReceiver,
                    emergencyAlertFilter
                )

                // Register map servers changed broadcast receiver
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    mapServersChangedReceiver,
                    IntentFilter("com.calvivan.xopoz.MAP_SERVERS_CHANGED")
                )

                LocalBroadcastManager.getInstance(this).registerReceiver(
                    messagesProcessedReceiver,
                    IntentFilter("com.calvivan.xopoz.MESSAGES_PROCESSED")
                )

                // recursive=false reports only fragments added directly to the activity's fragment
                // manager, not the children of the navigation host fragment.
                supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleObserver(22, this), false)

                AppLogger.logger.info("MainActivity.onCreate() completed successfully")

                // Handle deep link for geolocation (xopoz://location?lat={lat}&lon={lon})
                handleDeepLink(intent)
            } catch (e: Exception) {
                AppLogger.logger.exception("Fatal error in MainActivity.onCreate()", emptyArray(), e)
                throw e
            }
        }
    }

    /**
     * Converts dp to pixels and truncates. At density 2.75, dp(120) is 330 and dp(1) is 2.
     */
    fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Rebuilds the whole grid from DrawerMenuLoader on every call. Any error is logged and leaves
     * whatever cells were already added.
     */
    fun buildMenuGrid(scrollView: ScrollView?) {
        try {
            // A null scroll view or a missing grid logs an error and ends the build without
            // touching anything.
            val layout = scrollView?.findViewById<GridLayout>(2131296752) ?: run {
                AppLogger.logger.error("Menu grid layout not found")
                return
            }

            // Clear existing cells to avoid duplicates on re-call
            layout.removeAllViews()

            // Only enabled items, never the test item
            val items = DrawerMenuLoader
                .load(this)
                .filter {
                    // Keeps an item only if it is enabled and its id is not "test", which is
                    // equivalent to it.id != "test" && it.enabled.
                    !((it.id == "test") || !it.enabled)
                }

            items.forEach { item ->
                val cell = when (item.type) {
                    MenuItemType.SWITCH -> createToggleCell(item)
                    MenuItemType.SPINNER -> createSpinnerCell(item)
                    MenuItemType.ACTION -> createRunCell(item)
                }
                layout.addView(cell)
            }

            // Add full-width empty cell at end (spans 2 columns)
            val spacer = View(this).apply {
                // A trailing 120dp spacer spanning two columns. Width 0 with weight 1 lets
                // GridLayout give it the full span.
                layoutParams = GridLayout.LayoutParams().apply {
                    width = 0
                    height = dp(120)
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2, 1f)
                }
            }
            layout.addView(spacer)
        } catch (e: Exception) {
            AppLogger.logger.exception("Error setting up menu grid", emptyArray(), e)
        }
    }

    /**
     * Detect the current system theme setting (light or dark)
     * Used on first run to initialize theme mode to match device configuration
     */
    fun detectSystemTheme(): String {
        // UI_MODE_NIGHT_UNDEFINED, any other flag value and any exception all fall back to
        // "light", matching applyThemeMode's default.
        return try {
            val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (nightModeFlags) {
                Configuration.UI_MODE_NIGHT_NO -> "light"
                Configuration.UI_MODE_NIGHT_YES -> "dark"
                else -> "light" // Default to light for undefined mode
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("Error detecting system theme", emptyArray(), e)
            "light" // Fallback to light if detection fails
        }
    }

    /**
     * Returns the display name of a content URI, falling back to its last path segment.
     */
    fun getFileName(uri: Uri): String? {
        // Returns null only when the resolver gives no cursor or the name column holds null. An
        // empty cursor, a missing column or an exception fall back to the URI's last path segment.
        return try {
            val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
            // use closes the cursor on every path, including a return from inside the block.
            cursor.use {
                if (it.moveToFirst()) {
                    // "_display_name" is the name of the OpenableColumns.DISPLAY_NAME column.
                    // getColumnIndex returns -1 when the provider lacks it.
                    val columnIndex = it.getColumnIndex("_display_name")
                    if (columnIndex >= 0) it.getString(columnIndex) else uri.lastPathSegment
                } else {
                    uri.lastPathSegment
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("Error getting filename from URI", emptyArray(), e)
            uri.lastPathSegment
        }
    }

    /**
     * Create a toggle cell (Switch type).
     */
    fun createToggleCell(item: com.calvivan.xopoz.model.MenuItem): LinearLayout {
        // The cell@ label lets each nested apply block add itself to the outer layout, since
        // inside those blocks `this` is the child view.
        return LinearLayout(this).apply cell@{
            // Width 0 with column weight 1 lets GridLayout size the cell from the column weights;
            // each cell spans one column with 8dp margins.
            layoutParams = GridLayout.LayoutParams().apply {
                width = 0
                height = dp(120)
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                setMargins(dp(8), dp(8), dp(8), dp(8))
            }
            orientation = LinearLayout.VERTICAL
            setPadding(dp(1), dp(1), dp(1), dp(1))
            setBackgroundResource(2131165321)
            isClickable = true
            isFocusable = true
            gravity = Gravity.CENTER

            // Add icon if exists
            if (item.iconName.isNotEmpty()) {
                ImageView(this@MainActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(32), dp(32))
                    // getIdentifier returns 0 when no drawable has this name. The icon is then
                    // left out, and the cell shows only the title and switch.
                    val resId = resources.getIdentifier(item.iconName, "drawable", packageName)
                    AppLogger.logger.debug("Icon lookup for ${item.id}: iconName='${item.iconName}', resId=$resId, package=$packageName")
                    if (resId != 0) {
                        setImageResource(resId)
                        (layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(8)
                        contentDescription = item.title
                        this@cell.addView(this)
                    } else {
                        AppLogger.logger.warn("Icon not found for ${item.id}: iconName='${item.iconName}'")
                    }
                }
            }

            TextView(this@MainActivity).apply {
                layoutParams = LinearLayout.LayoutParams(-2, -2)
                text = item.title
                textSize = 14f
                typeface = resources.getFont(R.font.menu_cell_font)
                (layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(8)
                this@cell.addView(this)
            }

            Switch(this@MainActivity).apply {
                layoutParams = LinearLayout.LayoutParams(-2, -2)
                thumbTintList = ContextCompat.getColorStateList(this@MainActivity, 2131034870)
                trackTintList = ContextCompat.getColorStateList(this@MainActivity, 2131034877)
                // Use item.id to determine which setting
                when (item.id) {
                    "sonar_sound" -> {
                        // Stored defaults when nothing is saved: sonar sound off, zoom buttons off
                        // and compass on. An id not listed gets an unchecked switch with no
                        // listener.
                        isChecked = (settingsStorage.store as SecureKeyStore).getBoolean("sonar_sound_enabled", false)
                        setOnCheckedChangeListener(SettingSwitchListener(this@MainActivity, 0))
                    }
                    "zoom_buttons" -> {
                        isChecked = (settingsStorage.store as SecureKeyStore).getBoolean("show_map_zoom_buttons", false)
                        setOnCheckedChangeListener(SettingSwitchListener(this@MainActivity, 1))
                    }
                    "compass" -> {
                        isChecked = (settingsStorage.store as SecureKeyStore).getBoolean("compass_enabled", true)
                        setOnCheckedChangeListener(SettingSwitchListener(this@MainActivity, 2))
                    }
                }
                this@cell.addView(this)
            }
        }
    }

    /**
     * The map is searched among the child fragments of the navigation host fragment. If it is not
     * there, nothing is launched, though the log line is still written.
     */
    fun refreshPoiVisibility() {
        val fragment = supportFragmentManager.findFragmentById(2131296790)
            ?.childFragmentManager?.fragments
            ?.filterIsInstance<MapFragment>()?.firstOrNull()
        fragment?.let {
            // Runs on the map fragment's own lifecycleScope, so it is cancelled if that fragment
            // is destroyed.
            it.lifecycleScope.launch(block = RefreshPoiDisplayTask(it))
        }
        AppLogger.logger.info("[NAV] onPoiVisibilityChanged: triggered POI display refresh")
    }

    /**
     * drawTracks is called directly on the main thread when a MapFragment is found, and skipped
     * otherwise.
     */
    fun refreshTrackVisibility() {
        val fragment = supportFragmentManager.findFragmentById(2131296790)
            ?.childFragmentManager?.fragments
            ?.filterIsInstance<MapFragment>()?.firstOrNull()
        fragment?.drawTracks()
        AppLogger.logger.info("[NAV] onTrackVisibilityChanged: triggered DrawTracks refresh")
    }

    /**
     * Create a spinner cell (map server, map style or theme).
     */
    fun createSpinnerCell(item: com.calvivan.xopoz.model.MenuItem): LinearLayout {
        // Uses the same cell frame as the toggle cell. What appears below the title depends on
        // item.id, and an unlisted id gets only its icon and title.
        return LinearLayout(this).apply cell@{
            layoutParams = GridLayout.LayoutParams().apply {
                width = 0  // Takes column width
                height = dp(120)
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                setMargins(dp(8), dp(8), dp(8), dp(8))
            }
            orientation = LinearLayout.VERTICAL
            setPadding(dp(1), dp(1), dp(1), dp(1))
            setBackgroundResource(2131165321)
            isClickable = true
            isFocusable = true
            gravity = Gravity.CENTER

            // Add icon if exists
            if (item.iconName.isNotEmpty()) {
                ImageView(this@MainActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(32), dp(32))
                    val resId = resources.getIdentifier(item.iconName, "drawable", packageName)
                    AppLogger.logger.debug("Icon lookup for ${item.id}: iconName='${item.iconName}', resId=$resId, package=$packageName")
                    if (resId != 0) {
                        setImageResource(resId)
                        (layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(8)
                        contentDescription = item.title
                        this@cell.addView(this)
                    } else {
                        AppLogger.logger.warn("Icon not found for ${item.id}: iconName='${item.iconName}'")
                    }
                }
            }

            // The font is loaded once and shared by the title and, for the theme cell, the value
            // text.
            val font = resources.getFont(R.font.menu_cell_font)
            TextView(this@MainActivity).apply {
                layoutParams = LinearLayout.LayoutParams(-2, -2)
                text = item.title
                textSize = 14f
                typeface = font
                (layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(8)
                this@cell.addView(this)
            }

            // Spinner-specific UI
            when (item.id) {
                "map_server" -> {
                    Spinner(this@MainActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(dp(120), -2)  // Fixed width vs fill
                        setBackgroundResource(2131165321)
                        // The tag is set before setup and insertion so the spinner can be
                        // recognised by tag once it sits in the grid.
                        tag = drawerMapServerSpinnerTag
                        setupMapServerSpinner(this)
                        this@cell.addView(this)
                    }
                }
                "map_style" -> {
                    Spinner(this@MainActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(dp(120), -2)
                        setBackgroundResource(2131165321)
                        tag = drawerMapStyleSpinnerTag
                        setupMapStyleSpinner(this)
                        this@cell.addView(this)
                    }
                }
                "style_theme" -> {
                    // Shows the stored theme string, or the detected system theme when none is
                    // stored. The whole cell takes the click, and this TextView is handed to the
                    // listener.
                    val value = TextView(this@MainActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(-2, -2)
                        text = envData.getString("theme_mode", detectSystemTheme())
                        textSize = 12f
                        typeface = font
                        this@cell.addView(this)
                    }
                    setOnClickListener(MenuCellClickListener(this@MainActivity, 1, value))
                }
            }
        }
    }

    /**
     * Can be called again on an existing spinner. The listener is detached first and reattached
     * last, around the adapter swap and the preselection.
     */
    fun setupMapStyleSpinner(spinner: Spinner) {
        spinner.onItemSelectedListener = null
        // Determine which tile server is currently selected by id
        val selectedServer = MapServerRepository(envData).getServers()
            .firstOrNull { it.id == settingsStorage.getMapServerId() }
        // Servers without declared styles get a single "default" style
        val availableStyles = selectedServer?.availableStyles ?: listOf("default")
        // Each entry gets 5dp of padding through SpinnerTextAdapter, and the entries follow the
        // server's own style order.
        val adapter = SpinnerTextAdapter(
            this@MainActivity,
            availableStyles,
            dp(5)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Pre-select currently saved style if it's in the list
        val selectedIndex = availableStyles.indexOf(settingsStorage.getMapStyle())
        if (selectedIndex >= 0) {
            spinner.setSelection(selectedIndex)
        }
        spinner.onItemSelectedListener = MapStyleSelectionListener(availableStyles, this)
    }

    /**
     * Closes any overlay and navigates to the map with the shared options. It then either centres
     * the live map or parks the location in pendingLocation.
     */
    fun navigateToLocation(pozCore: PozCore) {
        try {
            if (drawerFragment != null) {
                closeDrawerFragment()
                hideDrawerContainer()
            }
            val navController = findNavController(2131296790)
            AppLogger.logger.debug("[NAV-TROUBLESHOOTING] navigate(Map) from=navigateToLocation — applying popUpTo/singleTop/restoreState options")
            // This is the destination closeDrawerFragment logs as "Map". Every map navigation in
            // this class passes buildNavOptions, so repeated calls do not stack extra map entries.
            navController.navigate(2131296805, null, buildNavOptions(navController))
            val mapFragment = supportFragmentManager.findFragmentById(2131296790)
                ?.childFragmentManager?.fragments
                ?.filterIsInstance<MapFragment>()?.firstOrNull()
            // Navigation commits its fragment change asynchronously, so a map created by this call
            // may not yet be among the child fragments; in that case the target is stored instead.
            if (mapFragment != null) {
                // Centring runs in the map fragment's scope, so it is cancelled with that fragment
                // rather than with this activity.
                mapFragment.lifecycleScope.launch(block = CenterOnLocationTask(mapFragment, pozCore))
                AppLogger.logger.info("[NAV] navigateToLocation: centerOnLocation called directly on live MapFragment for location=${if (pozCore.latitude != 0.0 || pozCore.longitude != 0.0) "AVAILABLE" else "AVAILABLE"}")
            } else {
                pendingLocation = pozCore
                AppLogger.logger.info("[NAV] navigateToLocation: pendingLocationToCenter stored for onResume (${if (pozCore.latitude != 0.0 || pozCore.longitude != 0.0) "location=AVAILABLE" else "location=AVAILABLE"})")
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("[NAV] Error navigating to map with location", emptyArray(), e)
        }
    }

    fun navigateToMapWithMember(memberId: String) {
        try {
            if (drawerFragment != null) {
                closeDrawerFragment()
                hideDrawerContainer()
            }
            val navController = findNavController(2131296790)
            AppLogger.logger.debug("[NAV-TROUBLESHOOTING] navigate(Map) from=navigateToMapWithMember — applying popUpTo/singleTop/restoreState options")
            navController.navigate(2131296805, null, buildNavOptions(navController))
            val mapFragment = supportFragmentManager.findFragmentById(2131296790)
                ?.childFragmentManager?.fragments
                ?.filterIsInstance<MapFragment>()?.firstOrNull()
            if (mapFragment != null) {
                // Same two paths as navigateToLocation, with the member id as the target and
                // pendingMemberId as the fallback.
                mapFragment.lifecycleScope.launch(block = CenterOnMemberTask(mapFragment, memberId))
                AppLogger.logger.info("[NAV] navigateToMapWithMember: centerOnMember called directly on live MapFragment for member: $memberId")
            } else {
                pendingMemberId = memberId
                AppLogger.logger.info("[NAV] navigateToMapWithMember: pendingMemberToTrack stored for onResume (member: $memberId)")
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("[NAV] Error navigating to map with member", emptyArray(), e)
        }
    }

    fun navigateToTrackBoundingBox(track: TrackDto) {
        try {
            // Unlike the two methods above, the overlay is closed unconditionally.
            // closeDrawerFragment does nothing without a drawer fragment, and hideDrawerContainer
            // always runs.
            closeDrawerFragment()
            hideDrawerContainer()
            val navController = findNavController(2131296790)
            AppLogger.logger.debug("[NAV-TROUBLESHOOTING] navigate(Map) from=navigateToTrackBoundingBox — applying popUpTo/singleTop/restoreState options")
            navController.navigate(2131296805, null, buildNavOptions(navController))
            val mapFragment = supportFragmentManager.findFragmentById(2131296790)
                ?.childFragmentManager?.fragments
                ?.filterIsInstance<MapFragment>()?.firstOrNull()
            if (mapFragment != null) {
                // zoomOnTrack is called directly rather than through a coroutine, with the same
                // four bounds that the fallback stores.
                mapFragment.zoomOnTrack(
                    track.bboxMinLat,
                    track.bboxMaxLat,
                    track.bboxMinLon,
                    track.bboxMaxLon
                )
                AppLogger.logger.info("[NAV] navigateToTrackBoundingBox: track=${track.id} — zoomOnTrack called directly on live MapFragment")
            } else {
                pendingBbox = doubleArrayOf(
                    track.bboxMinLat,
                    track.bboxMaxLat,
                    track.bboxMinLon,
                    track.bboxMaxLon
                )
                AppLogger.logger.info("[NAV] navigateToTrackBoundingBox: track=${track.id} — pending bbox stored for onResume")
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("[NAV] Error navigating to track bounding box", emptyArray(), e)
        }
    }

    /**
     * The teams go through the static AlarmCompositionFragment.defaultTeams rather than fragment
     * arguments, so they must be set before the fragment is created.
     */
    fun showAlarmComposition(items: List<*>) {
        try {
            // Order matters: closeDrawerFragment hides the container, so showDrawerContainer has
            // to run after it for the new fragment to be visible.
            closeDrawerFragment()
            showDrawerContainer()
            AlarmCompositionFragment.defaultTeams = items
            val alarmFragment = AlarmCompositionFragment()
            // Every overlay uses the same container id with replace, so at most one overlay
            // fragment sits there at a time.
            supportFragmentManager.beginTransaction()
                .replace(2131296552, alarmFragment, null)
                .commit()
            drawerFragment = alarmFragment
            // Closes the side drawer after the overlay is placed.
            drawerLayout.closeDrawer(GravityCompat.START)
            AppLogger.logger.info("[NAV] Added Alarm Composition fragment to drawer container")
        } catch (e: Exception) {
            AppLogger.logger.exception("[NAV] Error navigating to alarm fragment", emptyArray(), e)
            Toast.makeText(this, "Error opening alarm: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null uri opens the track manager without an import. Otherwise the URI string is passed as
     * the import_uri argument.
     */
    fun showTrackManager(uri: Uri?) {
        try {
            closeDrawerFragment()
            showDrawerContainer()
            val trackManagerFragment = TrackManagerFragment()
            if (uri != null) {
                trackManagerFragment.arguments = Bundle().apply { putString("import_uri", uri.toString()) }
            }
            supportFragmentManager.beginTransaction()
                .replace(2131296552, trackManagerFragment, null)
                .commit()

            drawerFragment = trackManagerFragment
            drawerLayout.closeDrawer(GravityCompat.START)
            AppLogger.logger.info("[NAV] Added Track Manager fragment to drawer container")
        } catch (e: Exception) {
            AppLogger.logger.exception("[NAV] Error navigating to Track Manager fragment", emptyArray(), e)
        }
    }

    /**
     * Creates a run cell (click-to-run actions).
     */
    fun createRunCell(item: com.calvivan.xopoz.model.MenuItem): LinearLayout {
        // Unlike the other cells, the background depends on the item, and the text size comes from
        // item.textSize instead of a fixed 14sp.
        return LinearLayout(this).apply cell@{
            layoutParams = GridLayout.LayoutParams().apply {
                width = 0
                height = dp(120)
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                setMargins(dp(8), dp(8), dp(8), dp(8))
            }
            orientation = LinearLayout.VERTICAL
            setPadding(dp(1), dp(1), dp(1), dp(1))
            gravity = Gravity.CENTER
            isClickable = true
            isFocusable = true
            // Tag lets updateRunMenuCell find and update this cell's children at runtime
            tag = item.id

            // Compute initial display values
            var displayTitle = item.title
            var displayIcon = item.iconName

            // The run cell's title and icon come from RunTracker.isRunning at build time, not from
            // the item. Later changes go through updateRunMenuCell, which finds the cell by its id
            // tag.
            if (item.id == "run") {
                if (RunTracker.isRunning) {
                    displayTitle = "Stop"
                    displayIcon = "stop_24px"
                } else {
                    displayTitle = "Run"
                    displayIcon = "directions_run_24px"
                }
            }

            // Special styling for emergency/SOS button
            if (item.id == "sos_emergency") {
                // The SOS item gets its own background, and below its title is drawn bold and
                // white.
                setBackgroundResource(2131165484)
            } else {
                setBackgroundResource(2131165321)
            }

            // Add icon if exists
            if (displayIcon.isNotEmpty()) {
                ImageView(this@MainActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(32), dp(32))
                    val resId = this@MainActivity.resources.getIdentifier(
                        displayIcon,
                        "drawable",
                        this@MainActivity.packageName
                    )
                    AppLogger.logger.debug("Icon lookup for ${item.id}: iconName='$displayIcon', resId=$resId, package=${this@MainActivity.packageName}")
                    if (resId != 0) {
                        setImageResource(resId)
                        (layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(8)
                        contentDescription = displayTitle
                        this@cell.addView(this)
                    } else {
                        AppLogger.logger.warn("Icon not found for ${item.id}: iconName='$displayIcon'")
                    }
                }
            }

            TextView(this@MainActivity).apply {
                layoutParams = LinearLayout.LayoutParams(-2, -2)
                text = displayTitle
                gravity = Gravity.CENTER
                textSize = item.textSize
                typeface = resources.getFont(R.font.menu_cell_font)
                // Style SOS title for emergency button
                if (item.id == "sos_emergency") {
                    setTextColor(Color.WHITE)
                    setTypeface(typeface, Typeface.BOLD)
                }
                this@cell.addView(this)
            }

            // The whole cell takes the click, and the menu item is handed to the listener.
            setOnClickListener(MenuCellClickListener(this@MainActivity, 0, item))
        }
    }

    /**
     * Refresh the indicator on the event viewer toolbar icon.
     */
    fun updateMessageMenuIcon() {
        // Nothing happens until onCreateOptionsMenu has cached the item; the update itself runs as
        // a coroutine in this activity's scope.
        val item = eventMenuItem ?: return

        lifecycleScope.launch(block = UpdateEventMenuIconTask(item, this))
    }

    /**
     * Update the run cell's TextView and ImageView without a full grid rebuild.
     */
    fun updateRunMenuCell(title: String, iconName: String) {
        // Updates only the first cell tagged "run". Without the scroll view or grid it returns
        // silently, and an uninitialised binding throws into the catch, where it is logged.
        try {
            val scrollView = binding.menuScrollView ?: return
            val grid = scrollView.findViewById<GridLayout>(2131296752) ?: return
            for (i in 0 until grid.childCount) {
                val cell = grid.getChildAt(i)
                if (cell.tag == "run" && cell is LinearLayout) {
                    for (j in 0 until cell.childCount) {
                        val child = cell.getChildAt(j)
                        when (child) {
                            is ImageView -> {
                                // An unknown icon name keeps the previous image but still updates
                                // its description; the title TextView is always updated.
                                val resId = resources.getIdentifier(iconName, "drawable", packageName)
                                if (resId != 0) child.setImageResource(resId)
                                child.contentDescription = title
                            }
                            is TextView -> child.text = title
                        }
                    }
                    break
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.exception("updateMenuCellLabel(run) failed", emptyArray(), e)
        }
    }

    /**
     * Tapping outside a focused EditText clears its focus and hides the soft keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is examined, so a gesture that starts inside the field never clears its
        // focus.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus

            if (currentFocus is EditText) {
                val viewRect = Rect()
                // getGlobalVisibleRect gives screen coordinates, matching rawX and rawY, which are
                // screen-relative too.
                currentFocus.getGlobalVisibleRect(viewRect)

                // If the touch is outside the focused view, clear focus and hide keyboard
                if (!viewRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    AppLogger.logger.debug("[UI] Touch outside EditText, clearing focus and hiding keyboard")
                    currentFocus.clearFocus()
                    val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    im.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }
        }

        // The event is always passed on, so the tap that hid the keyboard still reaches its
        // target.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The item is cached before updateMessageMenuIcon runs because that method needs it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(2131623937, menu)
        // Cache the menu item reference for later icon updates
        eventMenuItem = menu.findItem(2131296319)
        updateMessageMenuIcon()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A visible drawer closes unless locked open; otherwise it opens unless locked closed. If
        // neither applies, such as a hidden drawer locked closed, true is still returned. Without
        // a toggle, home reaches super.
        val toggle = drawerToggle
        if (toggle != null && item.itemId == android.R.id.home) {
            // Hamburger button: toggle the start drawer unless its lock mode forbids it
            val drawer = drawerLayout
            val lockMode = drawer.getDrawerLockMode(GravityCompat.START)
            if (drawer.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawer.closeDrawer(GravityCompat.START)
                return true
            }
            if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawer.openDrawer(GravityCompat.START)
                return true
            }
        } else if (item.itemId == 2131296319) {
            try {
                closeDrawerFragment()
                showDrawerContainer()

                val eventViewerFragment = EventViewerFragment()
                supportFragmentManager.beginTransaction()
                    .replace(2131296552, eventViewerFragment, null)
                    .commit()
                drawerFragment = eventViewerFragment
                drawerLayout.closeDrawer(GravityCompat.START)
                AppLogger.logger.info("[NAV] Added Event Viewer fragment to drawer container")
            } catch (e: Exception) {
                AppLogger.logger.exception(
                    "[NAV] Error navigating to Event Viewer fragment",
                    emptyArray(),
                    e
                )
            }
        } else {
            // Items other than home, the event item and this close item go to the superclass.
            // These three return true.
            if (item.itemId != 2131296315) {
                return super.onOptionsItemSelected(item)
            }
            AppLogger.logger.info("##   User Clicked on Close button to stop app and gps tracking")
            // A null service instance throws at !!, and any failure while stopping kills the
            // process at once. finishAffinity and the closing log lines therefore run only when
            // the stop succeeded.
            try {
                // Stop the location service
                LocationService._serviceInstance!!.internalStop()
                AppLogger.logger.info("Location service stop and app kill requested")
            } catch (e: Exception) {
                AppLogger.logger.exception("Error stopping location service", emptyArray(), e)
                Process.killProcess(Process.myPid())
            }
            // Exit the app
            finishAffinity()
            AppLogger.logger.info("##                                              ##")
            AppLogger.logger.info("##           XOPOZ STOPPED                      ##")
            AppLogger.logger.info("##################################################")
        }
        return true
    }

    /**
     * Sync the drawer toggle indicator with the current drawer state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Runs after onRestoreInstanceState, so the toggle icon matches a drawer that was restored
        // as open.
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    /**
     * Handle deep links for geolocation coordinates and GPX file intents.
     *
     * Expected format: xopoz://location?lat={latitude}&lon={longitude}
     * or https://links.example/xopoz/poz?lat={latitude}&lon={longitude}
     *
     * @param intent The deep link intent containing the coordinates
     */
    fun handleDeepLink(intent: Intent?) {
        // Only ACTION_VIEW intents that carry data are considered. Anything else, such as a plain
        // launcher intent, is ignored without a log.
        if (intent != null && intent.action == Intent.ACTION_VIEW && intent.data != null) {
            val data = intent.data
            AppLogger.logger.info("Deep link received: $data")

            // GPX file intent — checked before the coordinate parser so it is not swallowed
            val fileUri = intent.data
            if (fileUri != null) {
                // File routing comes first. A GPX, generic binary or XML MIME type, or a path
                // ending in .gpx in any case, sends the URI to the Track Manager and ends
                // handling.
                val gpxMimeTypes = setOf("application/gpx+xml", "application/octet-stream", "text/xml")
                // The intent's own type wins; the content resolver is asked only when the intent
                // carries none.
                val mimeType = intent.type ?: contentResolver.getType(fileUri)
                val hasGpxExtension = fileUri.lastPathSegment?.endsWith(".gpx", ignoreCase = true) == true ||
                    fileUri.path?.endsWith(".gpx", ignoreCase = true) == true

                if ((mimeType != null && mimeType in gpxMimeTypes) || hasGpxExtension) {
                    try {
                        val gpxUri = intent.data
                        if (gpxUri == null) {
                            AppLogger.logger.warn("GPX intent has no data URI")
                            return
                        }
                        AppLogger.logger.info("GPX file intent received: $gpxUri — routing to Track Manager")
                        showTrackManager(gpxUri)
                    } catch (e: Exception) {
                        AppLogger.logger.exception("Error handling GPX file intent", emptyArray(), e)
                    }
                    return
                }
            }

            // Validate URI scheme and host before processing
            val linkUri = intent.data
            // Only two shapes pass: scheme xopoz with host location, or https with one fixed host.
            // Anything else is rejected here, before any parameter is read.
            if (linkUri == null || linkUri.scheme !in setOf("xopoz", "https") ||
                (linkUri.scheme == "https" && linkUri.host != "links.example") ||
                (linkUri.scheme == "xopoz" && linkUri.host != "location")) {
                AppLogger.logger.warn("Deep link rejected: Invalid or potentially malicious intent")
                return
            }

            val latitude: Double?
            var longitude: Double? = null
            if (data != null && data.scheme == "xopoz" && data.host == "location") {
                // xopoz://location?lat={latitude}&lon={longitude}
                latitude = data.getQueryParameter("lat")?.toDoubleOrNull()
                longitude = data.getQueryParameter("lon")?.toDoubleOrNull()
            } else {
                if (data == null || data.scheme != "https" || data.host != "links.example") {
                    AppLogger.logger.warn("Deep link: Unsupported URI scheme or format")
                    return
                }
                // https://links.example/xopoz/poz?lat={latitude}&lon={longitude}
                val path = data.path
                // startsWith accepts any path that begins with /xopoz/poz, including longer ones.
                if (path == null || !path.startsWith("/xopoz/poz")) {
                    AppLogger.logger.warn("Deep link: Unsupported URI scheme or format")
                    return
                }
                // Both shapes read the same lat and lon query parameters; an unparseable value
                // becomes null.
                latitude = data.getQueryParameter("lat")?.toDoubleOrNull()
                longitude = data.getQueryParameter("lon")?.toDoubleOrNull()
            }

            if (latitude != null && longitude != null) {
                // Validate latitude and longitude bounds
                if (!(latitude < -90.0) && !(latitude > 90.0)) {
                    if (!(longitude < -180.0) && !(longitude > 180.0)) {
                        if (!latitude.isInfinite() && !latitude.isNaN() && !longitude.isInfinite() && !longitude.isNaN()) {
                            // Coordinates are stored before navigating, so they stay set even if
                            // navigation throws; this method never clears them.
                            try {
                                // Pending coordinates are picked up once the map is shown
                                pendingCoordinates = Pair(latitude, longitude)

                                val navController = findNavController(2131296790)
                                AppLogger.logger.debug("[NAV-TROUBLESHOOTING] navigate(Map) from=handleDeepLink — applying popUpTo/singleTop/restoreState options")
                                navController.navigate(2131296805, null, buildNavOptions(navController))
                                AppLogger.logger.info("Deep link: Navigating to coordinates location=AVAILABLE")
                            } catch (e: Exception) {
                                AppLogger.logger.exception("Error processing deep link navigation", emptyArray(), e)
                            }
                            return
                        }
                        AppLogger.logger.warn("Invalid coordinates: lat=$latitude, lon=$longitude (not finite)")
                    } else {
                        AppLogger.logger.warn("Invalid longitude: $longitude (must be between -180 and 180)")
                    }
                } else {
                    AppLogger.logger.warn("Invalid latitude: $latitude (must be between -90 and 90)")
                }
            }
            // Reached for missing or unparseable parameters, and after every range or non-finite
            // rejection.
            AppLogger.logger.warn("Deep link: Invalid or missing coordinates - lat=$latitude, lon=$longitude")
        }
    }

    /**
     * Show a dialog for an emergency alert when overlay permission is not granted.
     * @param alertMessage The alert message to display
     */
    fun showEmergencyPopup(alertMessage: String) {
        // Only one fallback popup exists at a time: the previous one is dismissed and the field
        // overwritten. Errors are logged without a toast.
        try {
            // Dismiss previous dialog if visible
            alertDialog?.dismiss()

            // Inflate custom dialog layout
            val dialogView = layoutInflater.inflate(2131492914, null)

            // Get view references
            val popupOkButton = dialogView.findViewById<XopozStyledButton>(2131296391)
            val popupMessage = dialogView.findViewById<TextView>(2131297173)

            // Set message text
            popupMessage.text = alertMessage

            popupOkButton.setOnClickListener(AlarmPopupClickListener(0, this))

            // Build and show dialog
            val builder = MaterialAlertDialogBuilder(this)
            builder.setView(dialogView)
            builder.setCancelable(false) // Prevent dismiss on back button
            alertDialog = builder.create()

            // Set dialog size to 70% of screen height
            val displayMetrics = resources.displayMetrics
            // For example, a 2400 px tall display gives a 1680 px dialog.
            val dialogHeight = (displayMetrics.heightPixels * 0.7).toInt()
            val dialogWidth = -1 // MATCH_PARENT

            alertDialog?.window?.let { window ->
                window.setLayout(dialogWidth, dialogHeight)
                // The transparent window background lets the inflated layout's own background show
                // at the edges.
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }

            alertDialog?.show()
            AppLogger.logger.info("Alarm popup shown with 70% screen height")
        } catch (e: Exception) {
            AppLogger.logger.exception("Error showing alarm popup", emptyArray(), e)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-synchronise the drawer icon when the configuration changes
        drawerToggle?.let {
            // Does nothing in landscape, where drawerToggle is null.
            it.onConfigurationChanged(newConfig)
            it.syncState()
        }
    }

    override fun onPause() {
        super.onPause()
        val isChanging: Boolean = isChangingConfigurations
        AppLogger.logger.debug("[NAV-TROUBLESHOOTING] MainActivity.onPause() isChangingConfigurations=$isChanging")
    }

    /**
     * Runs on every foreground, including the resume that follows onCreate. An unauthenticated
     * user is sent to login before ResumeRefreshTask is launched.
     */
    override fun onResume() {
        super.onResume()
        val isChanging: Boolean = isChangingConfigurations
        AppLogger.logger.debug("[NAV-TROUBLESHOOTING] MainActivity.onResume() isChangingConfigurations=$isChanging")

        // Auth guard — checked on every foreground, not just cold starts
        if (!MainUser.isAuthenticated()) {
            AppLogger.logger.warn("[AUTH] User not authenticated on resume — redirecting to login")
            redirectToLogin()
            return
        }

        lifecycleScope.launch(block = ResumeRefreshTask(this))
    }

    override fun onStart() {
        super.onStart()
        val isChanging: Boolean = isChangingConfigurations
        AppLogger.logger.debug("[NAV-TROUBLESHOOTING] MainActivity.onStart() isChangingConfigurations=$isChanging")
    }

    override fun onStop() {
        super.onStop()
        val isChanging: Boolean = isChangingConfigurations
        AppLogger.logger.debug("[NAV-TROUBLESHOOTING] MainActivity.onStop() isChangingConfigurations=$isChanging")
    }

    /**
     * Runs for every instance, including ones whose onCreate returned before the receivers or
     * notificationHelper were set up; the helper and the dialog are null-checked.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregister emergency alert broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(emergencyAlertReceiver)
        // Unregister map servers changed receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mapServersChangedReceiver)
        // Unregister messages processed receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messagesProcessedReceiver)
        notificationHelper?.release()
        // Dismiss alert dialog if visible
        alertDialog?.dismiss()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent instead of the one that first
        // started the activity.
        setIntent(intent)

        // Launched from AlarmActivity: switch to the map tab so the pending location is shown
        if (intent != null && intent.getBooleanExtra("navigate_to_map", false)) {
            try {
                val navController = findNavController(2131296790)
                AppLogger.logger.debug("[NAV-TROUBLESHOOTING] navigate(Map) from=alarmOnNewIntent — applying popUpTo/singleTop/restoreState options")
                navController.navigate(2131296805, null, buildNavOptions(navController))
                AppLogger.logger.info("Switched to map tab on AlarmActivity dismiss — pendingLocationToCenter will drive the camera")
            } catch (e: Exception) {
                AppLogger.logger.exception("Error switching to map from alarm", emptyArray(), e)
            }
        }

        handleDeepLink(intent)
    }

    /**
     * In landscape the rail stays visible beside the overlay. In portrait the bottom bar is
     * hidden, and as? leaves a view that is not a BottomNavigationView alone.
     */
    fun showDrawerContainer() {
        drawerContentContainer.visibility = View.VISIBLE
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!isLandscape) {
            (binding.navView as? BottomNavigationView)?.visibility = View.GONE
            AppLogger.logger.debug("[NAV] Bottom navigation hidden (portrait mode)")
        }
        AppLogger.logger.debug("[NAV] Drawer content container shown, bottom nav hidden")
    }

    /**
     * Inverse of showDrawerContainer: it hides the container and, in portrait only, brings the
     * bottom bar back.
     */
    fun hideDrawerContainer() {
        drawerContentContainer.visibility = View.GONE
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!isLandscape) {
            (binding.navView as? BottomNavigationView)?.visibility = View.VISIBLE
            AppLogger.logger.debug("[NAV] Bottom navigation shown (portrait mode)")
        }
        AppLogger.logger.debug("[NAV] Drawer content container hidden, bottom nav shown")
    }

    /**
     * Does nothing when no overlay is tracked, leaving the container's visibility as it was. The
     * destination lookup only feeds the log, and if it throws, removal still goes ahead.
     */
    fun closeDrawerFragment() {
        val fragment = drawerFragment
        if (fragment != null) {
            try {
                val lastDest = findNavController(2131296790).currentDestination
                val lastDestId = lastDest?.id

                // Map destination ID to readable name for debugging
                val destinationName = when (lastDestId) {
                    2131296805 -> "Map"
                    2131296809 -> "Teams"
                    2131296806 -> "Points"
                    2131296807 -> "Settings"
                    else -> "Unknown(${lastDest?.label})"
                }

                AppLogger.logger.debug("[NAV] Closing drawer fragment, restoring to: $destinationName")
            } catch (e: Exception) {
                AppLogger.logger.warnException(
                    e,
                    "[NAV] Could not determine current destination"
                )
            }

            // commit is asynchronous, but drawerFragment is cleared at once, so a show method
            // called right afterwards can register its replacement.
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            drawerFragment = null
            hideDrawerContainer()
            AppLogger.logger.info("[NAV] Drawer fragment closed")
        }
    }

    /**
     * Display a team picker dialog for zoom-to-team feature.
     * @param teams List of teams the user can select
     */
    fun showTeamPicker(teams: List<TeamInfo>) {
        // This one list is handed to every checkbox listener and to the select button's listener,
        // and it is the only link between them.
        val selectedTeamIds = mutableListOf<String>()
        val checkBoxes = mutableListOf<CheckBox>()

        // Inflate custom dialog layout
        val dialogView = layoutInflater.inflate(2131492927, null)
        val teamCheckBoxContainer = dialogView.findViewById<LinearLayout>(2131296702)
        val cancelButton = dialogView.findViewById<Button>(2131296383)
        val selectButton = dialogView.findViewById<Button>(2131296386)

        // Create checkboxes for each team
        teams.forEach { team ->
            val checkBox = CheckBox(this).apply {
                text = team.teamName
                textSize = 20f
                // The padding is in raw pixels, not converted through dp.
                setPadding(16, 20, 16, 20)
                buttonTintList = getColorStateList(2131034851)
                setOnCheckedChangeListener(TeamCheckedChangeListener(selectedTeamIds, 0, team))
            }
            checkBoxes.add(checkBox)
            teamCheckBoxContainer.addView(checkBox)
        }

        // Build dialog
        val builder = MaterialAlertDialogBuilder(this)
        builder.setView(dialogView)
        // Unlike the other dialogs here, this one can be dismissed with back or an outside tap,
        // which leaves the selection unused.
        builder.setCancelable(true)
        val dialog = builder.create()

        cancelButton.setOnClickListener(DismissClickListener(dialog, 0))

        selectButton.setOnClickListener(TeamSelectClickListener(selectedTeamIds, dialog, this, 0))

        dialog.show()
    }

    /**
     * Export format selection callback – user selected an export format.
     */
    override fun onFormatSelected(format: ExportFormat) {
        // The launcher opens the system create-document screen with the generated name as a
        // suggestion. The chosen URI goes to ActivityResultHandler with the matching mode.
        AppLogger.logger.info("Export format selected from navigation drawer: ${format.displayName}")
        when (format) {
            ExportFormat.GPX -> {
                try {
                    val fileName = DataRepository.getInstance().generateGpxFileName()
                    AppLogger.logger.info("Starting GPX export from navigation drawer with filename: $fileName")
                    gpxExportLauncher.launch(fileName)
                } catch (e: Exception) {
                    AppLogger.logger.exception(
                        "Error starting GPX export from navigation drawer",
                        emptyArray(),
                        e
                    )
                    // Failures to start either export are reported with a long toast carrying the
                    // exception message.
                    Toast.makeText(this, "Error starting GPX export: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
            ExportFormat.CSV -> {
                try {
                    val fileName = DataRepository.getInstance().generateCsvFileName()
                    AppLogger.logger.info("Starting CSV export from navigation drawer with filename: $fileName")
                    csvExportLauncher.launch(fileName)
                } catch (e: Exception) {
                    AppLogger.logger.exception(
                        "Error starting CSV export from navigation drawer",
                        emptyArray(),
                        e
                    )
                    Toast.makeText(this, "Error starting CSV export: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Export format selection callback – user cancelled the format selection.
     */
    override fun onCancel() {
        AppLogger.logger.info("Export cancelled by user from navigation drawer")
        Toast.makeText(this, "Export cancelled", Toast.LENGTH_SHORT).show()
    }

    // ========== Drawer Settings: Map Server & Style Spinners ==========

    fun setupMapServerSpinner(spinner: Spinner) {
        // Servers are sorted by MapServerComparator, and the preselected index is found in that
        // sorted list. Spinner positions follow the sorted order, not the repository order.
        spinner.onItemSelectedListener = null
        val drawerServerOrder = MapServerRepository(envData).getServers()
            .sortedWith(MapServerComparator(0))
        val mapServerNames = drawerServerOrder.map { it.name }
        val adapter = SpinnerTextAdapter(
            this@MainActivity,
            mapServerNames,
            dp(5)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        val selectedIndex = drawerServerOrder.indexOfFirst { it.id == settingsStorage.getMapServerId() }
        // A saved id that matches no server leaves the spinner on its first entry.
        if (selectedIndex >= 0) {
            spinner.setSelection(selectedIndex)
        }
        spinner.onItemSelectedListener = MapServerSelectionListener(0, this)
    }

    /** The names the jobs and receivers of app/auth call. */
    val _envData: SecureKeyStore get() = envData

    /**
     * Instance form of the companion's showEmergencyAlert, passing this activity as its first
     * argument.
     */
    fun showEmergencyAlert(alertMessage: String, senderDeviceId: String, teamId: String, latitude: Double, longitude: Double, msgSecId: String?) =
        showEmergencyAlert(this, alertMessage, senderDeviceId, teamId, latitude, longitude, msgSecId)

    /** After the service processed new messages (MESSAGES_PROCESSED): the bell shows the unread state. */
    fun refreshMessageList() = updateMessageMenuIcon()

    /** Launch the LoginActivity in a fresh task and close this one. */
    fun redirectToLogin() {
        // NEW_TASK with CLEAR_TASK removes every activity in the task before login starts, so back
        // cannot return here. finish() also ends this instance.
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
