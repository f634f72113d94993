/*
 * Builds and drives the settings screen. It inflates one layout, wraps it in a large view binding,
 * fills switches, seek bars, spinners and text from storage, and attaches listener objects that
 * receive this fragment and call back into its public members. onCreateView assigns every store,
 * the API service and the environment data before any binding work, so the other methods assume it
 * has already run. License, profile and device loads and device pushes run in the view lifecycle
 * scope. While the fragment is resumed, a main-thread handler re-reads permission states every
 * 1100 ms.
 */
package com.calvivan.xopoz.ui.settings

import adapter.ColorSpinnerAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import api.ApiError
import api.ApiService
import api.ApiSuccess
import app.export.CsvExporter
import app.EnvDataProvider
import app.export.GpxExporter
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Colors
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.License
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MapAuthLocation
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.MapServerAuth
import com.calvivan.xopoz.model.PrivacyControl
import com.calvivan.xopoz.model.TrailSpan
import com.calvivan.xopoz.model.UserProfile
import com.calvivan.xopoz.model.displayStatus
import com.calvivan.xopoz.model.getCurrentUser
import com.calvivan.xopoz.model.getDisplayString
import com.calvivan.xopoz.ui.components.XopozStyledButton
import app.auth.SortingComparator
import app.auth.SpinnerItemListener
import databinding.SettingsMainBinding
import diagnostics.Breadcrumbs
import app.location.SecureKeyStore as EnvData
import env.StatusLevel
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import network.ApiServiceProvider
import app.map.team.CompassTiltListener
import app.settings.AuthBinding
import app.settings.AuthInputProvider
import app.settings.ExportFormat
import app.settings.ExportFormatListener
import app.settings.SettingsClickListener
import app.settings.SettingsResultHandler
import app.settings.loadMyDevices
import app.settings.loadUserProfile
import app.location.getBoolean2
import app.location.getPreferences
import app.settings.SettingsFocusListener
import app.settings.SettingsSeekBarListener
import app.settings.SettingsSwitchListener
import settings.SonarSoundSelectionListener
import app.settings.SpinnerSelectionListener
import app.settings.ThrottlingCheckResult
import app.storage.DeviceSettingsStorage
import app.storage.LicenseCache
import app.storage.LocalLocationStorage
import app.storage.AuthDataCache
import app.storage.AppSettings
import app.storage.StorageHub
import app.storage.SyncRepository
import app.storage.UserProfileStorage
import text.TextWatcherAdapter

class SettingsFragment : Fragment(), SonarSoundSelectionListener, ExportFormatListener {

    /**
     * Non-null only from the assignment in onCreateView until onDestroyView clears it. hasView
     * reads this field. Methods that dereference it with !! and have no hasView check throw
     * NullPointerException when called without a view.
     */
    @JvmField var binding: SettingsMainBinding? = null
    /**
     * Obtained through ViewModelProvider(this), so it is scoped to the fragment rather than to its
     * view and outlives onDestroyView.
     */
    lateinit var settingsViewModel: SettingsViewModel
    /**
     * The lateinit stores are assigned in onCreateView from StorageHub, and reading one earlier
     * throws UninitializedPropertyAccessException. Field and hub names differ: settingsStorage
     * holds tripStore, locationStorage holds syncStore, licenseStorage holds deviceStore, and
     * _deviceSettingsStorage holds tokenStore.
     */
    lateinit var _storageHub: StorageHub
    lateinit var settingsStorage: AppSettings
    lateinit var locationStorage: LocalLocationStorage
    lateinit var sessionStore: AuthDataCache
    lateinit var licenseStorage: LicenseCache
    lateinit var _deviceSettingsStorage: DeviceSettingsStorage
    /**
     * In-memory copy of the device record. updateDeviceSettings replaces it and persists it,
     * pushDeviceToServer reads it, and the focus listeners compare edited text against it to skip
     * unchanged saves. While it is null, both updates and pushes return early.
     */
    var deviceDetails: DeviceDetails? = null
    /**
     * Only its available flag is read, in updateAuthorizationStates, where a null sensor counts as
     * unavailable.
     */
    var compassSensor: CompassTiltListener? = null
    lateinit var _apiService: ApiService
    lateinit var envDataProvider: EnvDataProvider
    lateinit var _envData: EnvData
    lateinit var _privacyControl: PrivacyControl

    /**
     * Delay in milliseconds between runs of refreshRunnable.
     */
    val refreshIntervalMs = 1100L
    /**
     * Bound to the main looper, so posted runnables run on the UI thread where view writes are
     * allowed.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // Periodically refreshes the permission states while the fragment is resumed
    val refreshRunnable: Runnable = object : Runnable {
        // Reposts itself after every run, even when the view is gone, so the chain continues until
        // onPause removes it; the hasView check only skips the UI refresh.
        override fun run() {
            if (hasView()) {
                updateAuthorizationStates()
            }
            mainHandler.postDelayed(this, refreshIntervalMs)
        }
    }

    /**
     * Hex identity hash used in lifecycle debug logs to tell fragment instances apart. For
     * example, an identity hash of 305419896 gives "0x12345678".
     */
    val instanceTag = "0x${System.identityHashCode(this).toString(16)}"

    /**
     * Activity-result launchers have to be registered before the fragment is created, which field
     * initializers satisfy. Both permission launchers ignore the granted flag and simply re-read
     * every permission state.
     */
    val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            updateAuthorizationStates()
        }

    val backgroundPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            updateAuthorizationStates()
        }

    /**
     * The name passed to launch is the suggested document title. A null URI means the picker was
     * dismissed and only shows a toast. A chosen URI is handed to SettingsResultHandler with tag
     * 2; the CSV launcher below does the same with tag 3.
     */
    val gpxExportLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri ->
            AppLogger.logger.debug("GPX export launcher returned URI: $uri")
            if (uri == null) {
                Toast.makeText(requireContext(), "Export cancelled", Toast.LENGTH_SHORT).show()
            }
            if (uri != null) SettingsResultHandler(this, 2).onActivityResult(uri)
        }

    val csvExportLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
            AppLogger.logger.debug("CSV export launcher returned URI: $uri")
            if (uri == null) {
                Toast.makeText(requireContext(), "Export cancelled", Toast.LENGTH_SHORT).show()
            }
            if (uri != null) SettingsResultHandler(this, 3).onActivityResult(uri)
        }

    /**
     * Writes every license field to the views and then logs them. The view shows the real key,
     * while the log prints a fixed placeholder in its place. Returns at once when no view exists,
     * so a fetch that finishes after onDestroyView is dropped.
     */
    private fun showLicense(license: License) {
        if (!hasView()) {
            return
        }
        binding!!.licenseTypeText.text = license.licenseType
        binding!!.licenseExpirationText.text = license.expirationDate.toIsoDate()
        binding!!.licenseKeyText?.text = license.licenseKey
        binding!!.licenseIssuedText?.text = license.issuedAt.toIsoDate()
        // A maxDevices value of -1 is the "Unlimited" sentinel, both here and in the log line
        // below.
        binding!!.licenseMaxDevicesText?.text =
            if (license.maxDevices == -1) "Unlimited" else license.maxDevices.toString()
        binding!!.licenseStatusText?.text = if (license.isActive) "Active" else "Suspended"
        binding!!.licenseBillingTypeText?.text = license.billingType
        // A null purchaseDate shows as "N/A" instead of failing the whole update.
        binding!!.licensePurchaseDateText?.text = license.purchaseDate?.toIsoDate() ?: "N/A"
        binding!!.licenseAutoRenewText?.text = if (license.autoRenew) "Yes" else "No"

        AppLogger.logger.info("=== LICENSE DETAILS ===")
        AppLogger.logger.info("License Key: [redacted]")
        AppLogger.logger.info("License Type: ${license.licenseType}")
        AppLogger.logger.info("Issued: ${license.issuedAt.toIsoDate()}")
        AppLogger.logger.info("Expires: ${license.expirationDate.toIsoDate()}")
        AppLogger.logger.info(
            "Max Devices: ${if (license.maxDevices != -1) license.maxDevices else "Unlimited"}"
        )
        AppLogger.logger.info("Status: " + (if (license.isActive) "Active" else "Suspended"))
        AppLogger.logger.info("Billing Type: ${license.billingType}")
        AppLogger.logger.info("Purchase Date: ${license.purchaseDate?.toIsoDate() ?: "N/A"}")
        AppLogger.logger.info("Auto Renew: ${license.autoRenew}")
        AppLogger.logger.info("Display Status: ${license.displayStatus}")
        // Whole days left are computed in milliseconds: the difference is divided by 86,400,000
        // (the milliseconds in a day), truncated and clamped at 0. An expiry 2.5 days ahead gives
        // 216,000,000 ms and so 2 days, and a past expiry gives a negative difference, which
        // becomes 0. A failure leaves 0 in the log.
        val expirationDate = license.expirationDate
        var daysUntilExpiry = 0L
        try {
            val now = DateTime.now()
            daysUntilExpiry = max(0L, (expirationDate.toTimestamp() - now.toTimestamp()) / 86400000L)
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "Error calculating days until expiry")
        }
        AppLogger.logger.info("Days Until Expiry: $daysUntilExpiry")
        AppLogger.logger.info("======================")
    }

    /**
     * Fallback that reloadSettings uses whenever the fetch yields null, so stale values from an
     * earlier license do not remain on screen.
     */
    fun showLicenseUnknown() {
        if (!hasView()) {
            return
        }
        binding!!.licenseTypeText.text = "Unknown"
        binding!!.licenseExpirationText.text = "Unknown"
        binding!!.licenseKeyText?.text = "Unknown"
        binding!!.licenseIssuedText?.text = "Unknown"
        binding!!.licenseMaxDevicesText?.text = "Unknown"
        binding!!.licenseStatusText?.text = "Unknown"
        binding!!.licenseBillingTypeText?.text = "Unknown"
        binding!!.licensePurchaseDateText?.text = "Unknown"
        binding!!.licenseAutoRenewText?.text = "Unknown"
    }

    /**
     * Returns the license on ApiSuccess after saving it to licenseStorage, so the cached copy
     * matches what is displayed. Returns null on ApiError or on any exception, including one
     * thrown by getCurrentUser before the request is made.
     */
    private suspend fun fetchLicenseFromApi(): License? {
        try {
            val secId = MainUser.getCurrentUser().secId
            AppLogger.logger.info("Fetching license for user: $secId")
            return when (val result = _apiService.getLicense()) {
                is ApiSuccess -> {
                    val license = result.data
                    licenseStorage.saveLicense(license)
                    AppLogger.logger.info("License fetched and cached: ${license.licenseType}")
                    license
                }
                is ApiError -> {
                    AppLogger.logger.warn("Failed to fetch license: " + result.message)
                    null
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error fetching license from API", emptyArray(), e)
            return null
        }
    }

    /**
     * Sends the local device record to the server and stops early when there is no record, no
     * device secId or no answer to the ping. Every failure is only logged, and the locally saved
     * copy stays as it is. It reads deviceDetails at the moment it runs, so it sends whatever
     * updateDeviceSettings stored last.
     */
    suspend fun pushDeviceToServer() {
        if (deviceDetails == null) {
            AppLogger.logger.warn("SettingsFragment: No device to push")
            return
        }
        try {
            val deviceSecId = _envData.getDeviceSecId()
            if (deviceSecId == null) {
                AppLogger.logger.warning("SettingsFragment: No device secId available, cannot push to server")
                return
            }
            // Checks reachability first, so an offline device logs at info level and skips the
            // update call instead of logging a failed request.
            val pong = _apiService.ping(3000)
            if (!pong.success) {
                AppLogger.logger.info("SettingsFragment: Server unreachable, keeping local settings")
                return
            }
            // The arguments are positional: device id, secId, manufacturer and model come from the
            // environment data, while display name, ticker and color come from the user-editable
            // local record.
            val details = DeviceDetails(
                _envData.getDeviceId(),
                deviceSecId,
                _envData.getManufacturer(),
                EnvData.getModel(),
                deviceDetails!!.displayName,
                deviceDetails!!.ticker,
                deviceDetails!!.color
            )
            when (val result = _apiService.updateDevice(details)) {
                is ApiSuccess -> AppLogger.logger.info("SettingsFragment: Device pushed to server successfully")
                is ApiError -> AppLogger.logger.warning(
                    "SettingsFragment: Server push failed, keeping local changes: " + result.message
                )
            }
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "SettingsFragment: Server push failed, keeping local changes")
        }
    }

    /**
     * The intent stays inside the process through LocalBroadcastManager. requireContext throws
     * IllegalStateException when the fragment is detached, and the catch turns that into a log
     * entry.
     */
    private fun sendRefreshHistoryLinesBroadcast() {
        try {
            val intent = Intent("com.calvivan.xopoz.REFRESH_HISTORY_LINES")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            AppLogger.logger.debug("Broadcast sent to refresh map history lines")
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to send refresh history lines broadcast", emptyArray(), e)
        }
    }

    /**
     * Shows the login from the current user and the editable display name from the given profile.
     * The focus listener receives the profile and tag 2 and so can compare the edit against it.
     * Does nothing when the view is gone, because it is called when a coroutine completes.
     */
    fun bindUserProfile(profile: UserProfile) {
        if (!hasView()) {
            return
        }
        val currentUser = MainUser.getCurrentUser()
        binding!!.userLoginText.text = currentUser.login
        binding!!.userDisplayNameEdit.setText(profile.displayName)
        binding!!.userDisplayNameEdit.onFocusChangeListener = SettingsFocusListener(this, profile, 2)
        binding!!.profileActionButton.setOnClickListener(SettingsClickListener(this, 14))
        binding!!.profileSecondaryButton.setOnClickListener(SettingsClickListener(this, 15))
    }

    /**
     * Replaces every child of the optional devices container with a single red message. setPadding
     * takes pixels, so the 16 is in px, not dp. Nothing happens when there is no view or the
     * layout has no container.
     */
    fun showDevicesLoadError() {
        if (hasView()) {
            val group = binding!!.devicesContainer
            if (group != null) {
                group.removeAllViews()
                val errorView = TextView(requireContext())
                errorView.text = "Failed to load devices"
                errorView.setTextColor(Color.RED)
                errorView.setPadding(16, 16, 16, 16)
                group.addView(errorView)
            }
        }
    }

    /**
     * Deletes recursively and counts only files that were removed. A subdirectory is emptied first
     * and then deleted, but its own deletion is not counted, and the directory passed in is kept.
     * For a tree with a.txt and sub/ holding b.txt and c.txt, the result is 3. A null from
     * listFiles, for a non-directory or an I/O error, returns 0, as does any exception.
     */
    fun deleteDirectoryContents(directory: File): Int {
        try {
            val files = directory.listFiles()
            if (files != null) {
                var deletedCount = 0
                for (child in files) {
                    if (child.isDirectory) {
                        deletedCount += deleteDirectoryContents(child)
                        child.delete()
                        continue
                    }
                    if (child.delete()) {
                        deletedCount++
                    }
                }
                return deletedCount
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error deleting directory contents", emptyArray(), e)
        }
        return 0
    }

    // Turns "yyyy-MM-dd HH:mm..." into "Month d, yyyy at HH:mm"; anything else is returned unchanged
    fun formatCreatedAt(dateTime: String): String {
        try {
            val parts = dateTime.split(" ")
            if (parts.size == 2) {
                val datePart = parts[0]
                val timePart = parts[1]
                // The year is kept as text, while month and day are parsed, so a day of "05"
                // prints as 5. Seconds after the minute are dropped because only the first two
                // time parts are used.
                val dateParts = datePart.split("-")
                if (dateParts.size == 3) {
                    val year = dateParts[0]
                    val month = dateParts[1].toIntOrNull()
                    if (month != null) {
                        val day = dateParts[2].toIntOrNull()
                        if (day != null) {
                            val timeParts = timePart.split(":")
                            if (timeParts.size >= 2) {
                                val hour = timeParts[0]
                                val minute = timeParts[1]
                                // The empty string at index 0 lets the month number index the
                                // array directly. Months outside 1..12 print as, for example,
                                // "Month13".
                                val monthNames = arrayOf(
                                    "", "January", "February", "March", "April", "May", "June", "July",
                                    "August", "September", "October", "November", "December"
                                )
                                val monthName = if (month in 1..12) monthNames[month] else "Month$month"
                                return "$monthName $day, $year at $hour:$minute"
                            }
                        }
                    }
                }
            }
            // Any mismatch in the number of parts returns the input unchanged. For example, a
            // string with a "T" between date and time has only one space-separated part.
            return dateTime
        } catch (e: Exception) {
            AppLogger.logger.warning("Error formatting date '$dateTime': ${e.message}")
            return dateTime
        }
    }

    /**
     * Picks the largest unit that fits and truncates toward zero, with no rounding: 999 gives
     * "999ms", 59999 gives "59s", 90000 gives "1min", 1,800,000 gives "30min" and 7,200,000 gives
     * "2h". Negative values fall into the millisecond branch.
     */
    fun formatDuration(durationMs: Long): String {
        if (durationMs < 1000L) {
            return "${durationMs}ms"
        }
        if (durationMs < 60000L) {
            return "${durationMs / 1000}s"
        }
        if (durationMs < 3600000L) {
            return "${durationMs / 60000}min"
        }
        return "${durationMs / 3600000}h"
    }

    /**
     * True only when all three tokens appear, in any order: "tiles/{z}/{x}/{y}.png" passes, and
     * "tiles/{z}/{x}.png" fails. The companion's hasTileTokens performs the same check.
     */
    fun isTileUrlTemplate(url: String): Boolean {
        return url.contains("{z}") && url.contains("{x}") && url.contains("{y}")
    }

    /**
     * setHasOptionsMenu(true) in onCreateView makes this callback fire. It only logs and inflates
     * nothing, so any menu items come from other menu owners.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        AppLogger.logger.debug("---- SettingsFragment.onCreateOptionsMenu($instanceTag)")
    }

    /**
     * The order matters. The new record is computed, stored in the field, persisted, and only then
     * pushed, and because the push reads the field it sends the new values. If saving throws, the
     * field already holds the new record but no push starts. The push coroutine is tied to the
     * view lifecycle and is cancelled with the view.
     */
    fun updateDeviceSettings(updateFn: (DeviceDetails) -> DeviceDetails) {
        if (deviceDetails == null) {
            AppLogger.logger.warn("SettingsFragment: No device to update")
            return
        }

        try {
            // Update locally and save immediately
            val updatedDevice = updateFn(deviceDetails!!)
            deviceDetails = updatedDevice
            _deviceSettingsStorage.saveDeviceDetails(updatedDevice)

            // Push the change to the server in the background
            viewLifecycleOwner.lifecycleScope.launch {
                pushDeviceToServer()
            }

        } catch (e: Exception) {
            AppLogger.logger.error("SettingsFragment: Error updating device setting", emptyArray(), e)
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot parse, and the catch then
     * restores the drawable resource. Corner radius and stroke are given in dp and converted with
     * the display density. At density 2.75, the radius is 11 px and the stroke is 2 px, truncated
     * from 2.75.
     */
    fun applyTickerColor(hex: String) {
        try {
            val color = Color.parseColor(hex)

            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(color)
                cornerRadius = 4f * resources.displayMetrics.density
                setStroke((1f * resources.displayMetrics.density).toInt(), color)
            }

            binding!!.deviceTickerEdit.background = drawable

            // Adjust text color for readability on colored background
            val brightness = (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255

            val textColor = if (brightness < 0.5) {
                Color.WHITE
            } else {
                Color.BLACK
            }
            binding!!.deviceTickerEdit.setTextColor(textColor)

            AppLogger.logger.info("Device ticker background updated to color: ${hex}")

        } catch (e: Exception) {
            AppLogger.logger.error("Failed to update device ticker background color", emptyArray(), e)
            binding!!.deviceTickerEdit.setBackgroundResource(R.drawable.spinner_background)
        }
    }

    /**
     * Everything else relies on this method's order: dependencies first, then the binding, then
     * one block per settings section. In each section the current value is written before its
     * listener is attached, so the initial value is not reported back as a user change.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppLogger.logger.debug("---- SettingsFragment.onCreateView($instanceTag)")

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        settingsViewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

        // Initialize dependencies
        _envData = EnvData(requireContext())
        val storageHub = StorageHub.get()
        _storageHub = storageHub
        settingsStorage = storageHub.tripStore
        locationStorage = storageHub.syncStore
        sessionStore = storageHub.sessionStore
        licenseStorage = storageHub.deviceStore
        _deviceSettingsStorage = storageHub.tokenStore

        // Loaded before the binding exists, so the device focus listeners and updateDeviceSettings
        // have a record to compare with and modify.
        deviceDetails = _deviceSettingsStorage.loadDeviceDetails()

        envDataProvider = EnvDataProvider(_envData)
        _apiService = ApiServiceProvider.create(_envData)

        compassSensor = CompassTiltListener(requireContext())

        _privacyControl = PrivacyControl(
            settingsStorage
        )

        // Inflate and bind
        val view = inflater.inflate(R.layout.settings_main, container, false)

        // A missing required view aborts the binding
        fun <T : View> optionalView(id: Int): T? = ViewBindings.findChildViewById(view, id)
        fun <T : View> requiredView(id: Int): T = optionalView(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The cast requires the layout root to be a ScrollView; any other root throws
        // ClassCastException here.
        binding = SettingsMainBinding(
            view as ScrollView,
            optionalView<XopozStyledButton>(2131296333),
            requiredView<Switch>(2131296363),
            requiredView<View>(2131296437),
            optionalView<XopozStyledButton>(2131296439),
            requiredView<View>(2131296442),
            requiredView<View>(2131296445),
            optionalView<XopozStyledButton>(2131296446),
            optionalView<TextView>(2131296465),
            optionalView<TextView>(2131296466),
            requiredView<Switch>(2131296473),
            requiredView<TextView>(2131296474),
            optionalView<XopozStyledButton>(2131296490),
            requiredView<SeekBar>(2131296502),
            requiredView<TextView>(2131296503),
            requiredView<View>(2131296509),
            requiredView<View>(2131296513),
            requiredView<View>(2131296515),
            optionalView<XopozStyledButton>(2131296516),
            requiredView<Spinner>(2131296529),
            optionalView<TextView>(2131296530),
            optionalView<TextView>(2131296531),
            requiredView<EditText>(2131296532),
            requiredView<EditText>(2131296533),
            optionalView<XopozStyledButton>(2131296563),
            requiredView<Switch>(2131296572),
            requiredView<View>(2131296589),
            requiredView<Switch>(2131296596),
            requiredView<View>(2131296602),
            optionalView<TextView>(2131296681),
            optionalView<TextView>(2131296682),
            requiredView<TextView>(2131296683),
            optionalView<TextView>(2131296684),
            optionalView<TextView>(2131296685),
            optionalView<TextView>(2131296686),
            optionalView<TextView>(2131296687),
            optionalView<TextView>(2131296688),
            requiredView<TextView>(2131296689),
            requiredView<View>(2131296690),
            requiredView<View>(2131296705),
            requiredView<View>(2131296707),
            optionalView<SeekBar>(2131296712),
            optionalView<TextView>(2131296713),
            optionalView<Spinner>(2131296716),
            requiredView<Spinner>(2131296717),
            optionalView<LinearLayout>(2131296788),
            optionalView<Switch>(2131296826),
            optionalView<Switch>(2131296855),
            requiredView<TextView>(2131296888),
            requiredView<View>(2131296914),
            optionalView<XopozStyledButton>(2131296924),
            requiredView<Switch>(2131296939),
            requiredView<TextView>(2131296966),
            optionalView<XopozStyledButton>(2131296970),
            optionalView<TextView>(2131296971),
            optionalView<TextView>(2131296973),
            optionalView<TextView>(2131297001),
            optionalView<TextView>(2131297002),
            requiredView<Switch>(2131297007),
            optionalView<LinearLayout>(2131297032),
            optionalView<SeekBar>(2131297033),
            optionalView<TextView>(2131297034),
            optionalView<LinearLayout>(2131297041),
            optionalView<SeekBar>(2131297042),
            optionalView<TextView>(2131297043),
            requiredView<TextView>(2131297104),
            requiredView<TextView>(2131297105),
            requiredView<TextView>(2131297106),
            requiredView<TextView>(2131297121),
            requiredView<TextView>(2131297122),
            optionalView<Switch>(2131297153),
            optionalView<Switch>(2131297155),
            optionalView<TextView>(2131297156),
            requiredView<SeekBar>(2131297160),
            requiredView<TextView>(2131297161),
            requiredView<SeekBar>(2131297162),
            requiredView<TextView>(2131297163),
            requiredView<TextView>(2131297164),
            requiredView<TextView>(2131297198),
            requiredView<EditText>(2131297199),
            requiredView<TextView>(2131297200),
            requiredView<TextView>(2131297213),
            requiredView<TextView>(2131297214)
        )

        val rootView = binding!!.root

        // Starts the license fetch for the new view. onResume launches the same reload, so the
        // license is requested twice the first time the screen is shown.
        viewLifecycleOwner.lifecycleScope.launch {
            reloadSettings()
        }

        // Both are optional views; the safe calls make a layout without them a no-op.
        binding!!.activeDevSecIdText?.text = _envData.getActiveDevSecId()
        binding!!.manufacturerText?.text = _envData.getManufacturer()
        // Device Section
        try {
            // A second read of the stored device record, separate from the one at the top, that
            // fills the device section. A null result is only logged, and the section keeps the
            // layout's default contents.
            val device = _deviceSettingsStorage.loadDeviceDetails()
            if (device != null) {
                showDeviceDetails(device)
                AppLogger.logger.info("SettingsFragment: Loaded device settings from storage")
            } else {
                AppLogger.logger.warn("SettingsFragment: No device settings found - this indicates a login flow error")
            }
        } catch (e: Exception) {
            AppLogger.logger.error(
                "SettingsFragment: Error loading device settings - this should not happen after login",
                emptyArray(), e
            )
        }

        // The switch defaults to off when the key has never been written.
        val sonarSoundEnabled = settingsStorage.store.getBoolean2("sonar_sound_enabled", false)
        binding!!.sonarSoundSwitch.isChecked = sonarSoundEnabled
        binding!!.sonarSoundSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 1))

        loadSonarSoundName()
        binding!!.sonarSoundButton.setOnClickListener(SettingsClickListener(this, 12))

        // Load user preferences
        val trailSpan = settingsStorage.getTrailSpan()

        binding!!.trailSpanDaysSeekBar.progress = trailSpan.nbDays
        binding!!.trailSpanDaysText.text = trailSpan.nbDays.toString()
        binding!!.trailSpanHoursSeekBar.progress = trailSpan.nbHours
        binding!!.trailSpanHoursText.text = trailSpan.nbHours.toString()

        showTrailSpan(trailSpan)

        binding!!.trailSpanDaysSeekBar.setOnSeekBarChangeListener(SettingsSeekBarListener(2, this))
        binding!!.trailSpanHoursSeekBar.setOnSeekBarChangeListener(SettingsSeekBarListener(3, this))

        binding!!.mapServersButton?.setOnClickListener(SettingsClickListener(this, 4))
        binding!!.referenceButton?.setOnClickListener(SettingsClickListener(this, 5))
        binding!!.closedCirclesButton?.setOnClickListener(SettingsClickListener(this, 6))
        binding!!.trustedCirclesButton?.setOnClickListener(SettingsClickListener(this, 7))
        binding!!.helpButton?.setOnClickListener(SettingsClickListener(this, 8))
        binding!!.eventsButton?.setOnClickListener(SettingsClickListener(this, 9))
        binding!!.evacuationButton?.setOnClickListener(SettingsClickListener(this, 3))

        // The seek bar is offset by 50 MB, so progress 0 means 50 MB. The default of 200 MB
        // becomes progress 150 and the label "200 MB".
        val savedCacheSize = settingsStorage.store.getPreferences().getInt("map_cache_size_mb", 200)
        binding!!.mapCacheSeekBar?.progress = savedCacheSize - 50
        binding!!.mapCacheSizeText?.text = "$savedCacheSize MB"

        binding!!.mapCacheSeekBar?.setOnSeekBarChangeListener(SettingsSeekBarListener(4, this))

        val isTrackTimeEnabled = _privacyControl.isStartTrackTimeEnabled
        binding!!.startTrackTimeSwitch?.isChecked = isTrackTimeEnabled
        binding!!.startTrackTimeSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 2))
        // The hour picker box is visible only while its switch is on.
        val boxVisibility = if (isTrackTimeEnabled) View.VISIBLE else View.GONE
        binding!!.startTrackTimeBox?.visibility = boxVisibility

        val startHour = _privacyControl.startTrackingHour
        // Hours map to progress minus one, so hour 1 is progress 0. Hour 8 becomes progress 7,
        // with the label "08:00" from the zero-padding %02d format.
        binding!!.startTrackingHourSeekBar?.progress = startHour - 1
        binding!!.startTrackingHourText?.text = String.format("%02d:00", startHour)
        binding!!.startTrackingHourSeekBar?.setOnSeekBarChangeListener(SettingsSeekBarListener(0, this))


        val isStopTrackTimeEnabled = _privacyControl.isStopTrackTimeEnabled
        binding!!.stopTrackTimeSwitch?.isChecked = isStopTrackTimeEnabled
        binding!!.stopTrackTimeSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 3))
        val boxVisibility2 = if (isStopTrackTimeEnabled) View.VISIBLE else View.GONE
        binding!!.stopTrackTimeBox?.visibility = boxVisibility2


        val stopHour = _privacyControl.stopTrackingHour
        binding!!.stopTrackingHourSeekBar?.progress = stopHour - 1
        binding!!.stopTrackingHourText?.text = String.format("%02d:00", stopHour)
        binding!!.stopTrackingHourSeekBar?.setOnSeekBarChangeListener(SettingsSeekBarListener(1, this))

        // Called after both hour values are in place, because the message and its color depend on
        // the start and end switches and hours together.
        updateTrackingWindowText()


        // Privacy Section
        val user = MainUser
        // Unauthenticated users get an empty consent line. For signed-in users the account
        // creation time is shown, formatted where possible and raw otherwise.
        if (!user.isAuthenticated()) {
            binding!!.consentDateText.text = ""
        } else {
            val createdAt = user.getCurrentUser().createdAt.toHumanReadable()
            try {
                val formattedDate = formatCreatedAt(createdAt)
                binding!!.consentDateText.text = "Opted in: $formattedDate"
            } catch (e: Exception) {
                binding!!.consentDateText.text = "Opted in: $createdAt"
                AppLogger.logger.warning("Failed to format consent date: ${e.message}")
            }
        }

        val pushAllowed = _privacyControl.isPushLocationAllowed
        binding!!.pushLocationSwitch.isChecked = pushAllowed
        binding!!.pushLocationSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 8))

        val saveLocalAllowed = _privacyControl.isLocalSaveAllowed
        binding!!.localSaveSwitch.isChecked = saveLocalAllowed
        binding!!.localSaveSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 9))

        val currentTrailDuration = _privacyControl.trailDuration
        // Days map to progress minus one, as with the hours: 30 days becomes progress 29.
        binding!!.trailDurationSeekBar.progress = currentTrailDuration - 1
        binding!!.trailDurationText.text = "$currentTrailDuration days"

        binding!!.trailDurationSeekBar.setOnSeekBarChangeListener(SettingsSeekBarListener(5, this))
        binding!!.deleteServerDataButton.setOnClickListener(SettingsClickListener(this, 16))
        binding!!.deleteServerDataInRangeButton.setOnClickListener(SettingsClickListener(this, 17))
        binding!!.siteSettingsButton.setOnClickListener(SettingsClickListener(this, 18))
        binding!!.deleteAccountButton.setOnClickListener(SettingsClickListener(this, 19))

        // Permissions Section
        updateAuthorizationStates()
        binding!!.fineLocationSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 4))
        binding!!.batteryOptimizationSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 5))
        binding!!.notificationSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 6))
        binding!!.overlaySwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 7))

        // Throttling Section
        refreshThrottleStatus()

        // The status reflects whether the device has a significant-motion sensor. A failure in the
        // check shows "?" in warning color instead of either verdict.
        try {
            val isAvailable = _envData.isSignificantMotionAvailable()
            if (isAvailable) {
                binding!!.smdStatusText?.text = "Available - device can exit doze mode during travel"
                binding!!.smdStatusText?.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
                binding!!.smdStatusIcon?.text = "✓"
                binding!!.smdStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
            } else {
                binding!!.smdStatusText?.text = "Not available - may have GPS gaps during doze mode"
                binding!!.smdStatusText?.setTextColor(_envData.statusColor(StatusLevel.ERROR))
                binding!!.smdStatusIcon?.text = "✗"
                binding!!.smdStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.ERROR))
            }
            AppLogger.logger.info("SMD availability: $isAvailable")
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "Error checking SMD availability")
            binding!!.smdStatusText?.text = "Error checking sensor"
            binding!!.smdStatusIcon?.text = "?"
            binding!!.smdStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.WARNING))
        }

        binding!!.appPermissionsButton.setOnClickListener(SettingsClickListener(this, 13))

        // Logging settings
        val loggingEnabled = settingsStorage.store.getBoolean2("logging_enabled", true)
        binding!!.loggingSwitch.isChecked = loggingEnabled
        binding!!.loggingSwitch.setOnCheckedChangeListener(SettingsSwitchListener(this, 0))

        binding!!.logsButton.setOnClickListener(SettingsClickListener(this, 1))

        binding!!.developerSettingsButton.setOnClickListener(SettingsClickListener(this, 2))

        binding!!.testLinesButton.setOnClickListener(SettingsClickListener(this, 11))

        // The profile lookup runs on the IO dispatcher, and binding resumes on the main thread of
        // lifecycleScope. getCurrentUser is also evaluated inside the IO block. A null profile
        // leaves the user section unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            val profile = withContext(Dispatchers.IO) {
                settingsViewModel.getProfileById(MainUser.getCurrentUser().secId)
            }
            if (profile != null) {
                bindUserProfile(profile)
            }
        }
        // The server profile load starts only for an authenticated user, while the device list
        // load below starts unconditionally.
        viewLifecycleOwner.lifecycleScope.launch {
            if (MainUser.isAuthenticated()) {
                loadUserProfile(this@SettingsFragment)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch { loadMyDevices(this@SettingsFragment) }

        // Falls back to "1.0.0" when versionName is null or the package lookup fails. The result
        // is shown after a "v" prefix.
        val context2 = requireContext()
        var version = "1.0.0"
        try {
            val versionName = context2.packageManager.getPackageInfo(context2.packageName, 0)
                .versionName
            if (versionName != null) {
                version = versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.logger.error("Package not found when getting version name", emptyArray(), e)
        } catch (e: Exception) {
            AppLogger.logger.error("Error getting version name", emptyArray(), e)
        }
        binding!!.versionText.text = "Xopoz v$version"

        binding!!.licenseManagementButton.setOnClickListener(SettingsClickListener(this, 10))

        binding!!.emergencyLogoutButton.setOnClickListener(SettingsClickListener(this, 0))

        AppLogger.logger.debug("SettingsFragment.onCreateView() completed")
        return rootView
    }

    /**
     * Strips the extension after the last dot: "Sonar 4.mp3" becomes "Sonar 4" and "a.b.mp3"
     * becomes "a.b". A name without a dot is shown whole.
     */
    fun loadSonarSoundName() {
        val filename = settingsStorage.store.getString2("sonar_sound_filename", "Sonar 4.mp3")
        val displayName = filename.substringBeforeLast(".")
        binding!!.sonarSoundNameText.text = displayName
    }

    /**
     * Shows the first base URL of the stored server, or an empty string when it has none. When the
     * stored id matches no server, a placeholder is shown instead. The attribution button is
     * visible only for a non-blank link.
     */
    fun updateServerInfo() {
        // Get all servers
        val allServers = _storageHub.serverStore.getAll()

        // Get selected server ID
        val selectedServerId = settingsStorage.getSelectedMapServerId()

        // Get the selected server
        val selectedServer = allServers.find { it.id == selectedServerId }

        // Update URL
        if (selectedServer != null) {
            val url = selectedServer.baseUrls.firstOrNull() ?: ""
            binding!!.serverUrlText?.text = url
        } else {
            binding!!.serverUrlText?.text = "No server selected"
        }

        // Update Attribution
        val attributionLink = selectedServer?.attributionLink

        binding!!.attributionButton?.apply {
            // Check if link exists and isn't empty
            if (!attributionLink.isNullOrBlank()) {
                text = "$attributionLink\nVisit"
                visibility = View.VISIBLE

                // The lambda captures this server's link. A failure to start a viewer, such as no
                // app handling the URI, becomes a toast instead of a crash.
                setOnClickListener {
                    val urlToOpen = attributionLink

                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(context, "No application available to open this link", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Hide if no link is available
                visibility = View.GONE
                // Clearing the listener keeps a hidden button from holding the click handler of a
                // previously selected server.
                setOnClickListener(null)
            }
        }
    }

    /**
     * The binding is cleared after super.onDestroyView. Queued posts and coroutines that check
     * hasView then skip their UI writes.
     */
    override fun onDestroyView() {
        AppLogger.logger.debug("---- SettingsFragment.onDestroyView($instanceTag)")
        super.onDestroyView()
        binding = null
    }

    /**
     * Each result drives both the text color and the warning row: success color with the warning
     * hidden when isGood is true, error color with the warning shown otherwise.
     */
    fun showThrottleStatus(
        background: ThrottlingCheckResult,
        whitelist: ThrottlingCheckResult
    ) {
        val b = binding!!

        // Background throttle interval
        b.throttleIntervalText.text = background.value
        if (background.isGood) {
            b.throttleIntervalText.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
            b.throttleIntervalWarning.visibility = View.GONE
        } else {
            b.throttleIntervalText.setTextColor(_envData.statusColor(StatusLevel.ERROR))
            b.throttleIntervalWarning.visibility = View.VISIBLE
        }

        // Package whitelist
        b.whitelistStatusText.text = whitelist.value
        if (whitelist.isGood) {
            b.whitelistStatusText.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
            b.whitelistWarning.visibility = View.GONE
        } else {
            b.whitelistStatusText.setTextColor(_envData.statusColor(StatusLevel.ERROR))
            b.whitelistWarning.visibility = View.VISIBLE
        }
    }


    /**
     * hasError is true only when both limits are on and the start is not before the stop. Start 22
     * and stop 6 is an error, and so is 8 and 8. Start 8 and stop 18 reads "08:00 until 18:00". An
     * exception falls back to the always-on message without error coloring, and the two color
     * resources are chosen by hasError.
     */
    fun updateTrackingWindowText() {
        val (message, hasError) = try {
            val isStart = _privacyControl.isStartTrackTimeEnabled
            val isStop = _privacyControl.isStopTrackTimeEnabled
            val startHour = _privacyControl.startTrackingHour
            val stopHour = _privacyControl.stopTrackingHour
            val hasError = isStart && isStop && startHour >= stopHour

            val message = when {
                // Both disabled - tracks 24/7
                !isStart && !isStop -> "Tracking is always enabled every day"

                // Only start time enabled - tracks from start until midnight
                isStart && !isStop -> "Tracking starts at ${String.format("%02d:00", startHour)} until midnight every day"

                // Only stop time enabled - tracks from midnight until stop time
                !isStart && isStop -> "Tracking starts at midnight until ${String.format("%02d:00", stopHour)} every day"

                // Both enabled - valid or invalid
                else -> {
                    val startFormatted = String.format("%02d:00", startHour)
                    val stopFormatted = String.format("%02d:00", stopHour)
                    if (hasError) {
                        "Invalid configuration: start time ($startFormatted) must be before stop time ($stopFormatted)!"
                    } else {
                        "Tracking is enabled between $startFormatted until $stopFormatted every day"
                    }
                }
            }
            Pair(message, hasError)
        } catch (e: Exception) {
            Pair("Tracking is always enabled every day", false)
        }
        binding!!.trackingWindowText?.text = message
        val textColor = if (hasError) {
            ContextCompat.getColor(
                requireContext(), R.color.tickerTwoText
            )
        } else {
            ContextCompat.getColor(
                requireContext(), R.color.tileProgressColor
            )
        }
        binding!!.trackingWindowText?.setTextColor(textColor)
    }


    /**
     * The wording of the span comes from TrailSpan.getDisplayString.
     */
    fun showTrailSpan(span: TrailSpan) {
        binding!!.trailSpanText.text = "Trail span: ${span.getDisplayString()}"
    }

    /**
     * Edits are saved on focus loss, not on each keystroke. Display names are trimmed and tickers
     * uppercased before comparison with the current in-memory record, so re-entering the stored
     * value triggers no save or push. Any failure while filling the section is logged, and the
     * remaining fields keep their previous contents.
     */
    fun showDeviceDetails(details: DeviceDetails) {
        try {
            val b = binding!!
            // Display name
            b.deviceNameEdit.setText(details.displayName)
            b.deviceNameEdit.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val newDisplayName = (view as EditText).text.toString().trim()
                    if (newDisplayName != deviceDetails?.displayName) {
                        updateDeviceSettings {
                            it.copy(displayName = newDisplayName)
                        }
                    }
                }
            }


            // Ticker
            b.deviceTickerEdit.setText(details.ticker)
            // Sizes the ticker text for the freshly set value; the text watcher added next handles
            // later edits.
            adjustTickerTextSize()
            b.deviceTickerEdit.addTextChangedListener(TextWatcherAdapter(1, this))
            b.deviceTickerEdit.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val newTicker = (view as EditText).text.toString()
                        .uppercase()
                    if (newTicker != deviceDetails?.ticker) {
                        updateDeviceSettings {
                            it.copy(ticker = newTicker)
                        }
                    }
                }
            }
            // Color spinner
            val colorAdapter = ColorSpinnerAdapter(requireContext(), Colors.AVAILABLE_COLORS)
            b.deviceColorSpinner.adapter = colorAdapter

            // Convert color int to hex for spinner display
            val currentColorHex = try {
                // Masking with 0xFFFFFF drops the alpha byte, so an opaque blue int of -16745473
                // (0xFF007BFF) formats as "#007BFF".
                String.format("#%06X", 0xFFFFFF and details.color)
            } catch (e: Exception) {
                AppLogger.logger.error("SettingsFragment: Error converting color int to hex", emptyArray(), e)
                "#007bff"
            }
            val colorIndex = Colors.getColorIndex(currentColorHex)
            b.deviceColorSpinner.setSelection(colorIndex)

            // Colors the ticker before the spinner listener is attached, so the initial selection
            // is not handled as a user pick.
            applyTickerColor(currentColorHex)

            b.deviceColorSpinner.onItemSelectedListener = SpinnerItemListener(3, this)

        } catch (e: Exception) {
            AppLogger.logger.error("SettingsFragment: Error updating UI from device", emptyArray(), e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Only the profile item is forwarded to the hosting activity. A missing activity or
            // any other item returns false, which leaves the item for other handlers.
            R.id.profile_menu -> activity?.onOptionsItemSelected(item) ?: false
            else -> false
        }
    }

    /**
     * An empty style falls back to the stored style. Only the first base URL is used, and a server
     * without one yields empty text. For example, "tiles/{style}/{z}/{x}/{y}.png" with style
     * "dark" becomes "tiles/dark/{z}/{x}/{y}.png".
     */
    fun applyStyleUrl(
        tv: TextView,
        server: MapServer,
        style: String
    ) {
        val safeStyle = if (style.isNotEmpty()) style else settingsStorage.getSelectedMapStyle()
        val urlWithStyle = (server.baseUrls.firstOrNull() ?: "").replace("{style}", safeStyle)
        tv.text = urlWithStyle
    }

    override fun onPause() {
        Breadcrumbs.record("SettingsFragment.onPause", "")
        // Removing the runnable ends the self-reposting refresh chain while the screen is not in
        // the foreground.
        mainHandler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        AppLogger.logger.debug("---- SettingsFragment.onRequestPermissionsResult($instanceTag)")
        // Only request code 1001 is handled, and a grant result of 0 is
        // PackageManager.PERMISSION_GRANTED. An empty result array, as from an interrupted
        // request, counts as denied.
        when (requestCode) {
            PERMISSION_REQUEST_CODE_LOC -> {
                if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                    Toast.makeText(requireContext(), "Location permission granted", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "Location permission required for GPS access", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onResume() {
        AppLogger.logger.debug("---- SettingsFragment.onResume($instanceTag)")
        Breadcrumbs.record("SettingsFragment.onResume", "")
        super.onResume()
        // Re-reads the hub so that members reading _storageHub, such as the server spinners and
        // _userProfileManager, see the current instance.
        _storageHub = StorageHub.get()

        updateAuthorizationStates()
        refreshThrottleStatus()
        viewLifecycleOwner.lifecycleScope.launch {
            reloadSettings()
        }

        // Removing before posting keeps a single refresh chain. Without it, each resume would add
        // another chain and multiply the refresh rate.
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.post(refreshRunnable)
    }

    /**
     * Fills the spinners once the view and the dependencies from onCreateView exist. The style
     * list depends on the stored server, so the server spinner is built first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        populateServerSpinner()
        populateStyleSpinner()
    }

    override fun onCancel() {
        AppLogger.logger.debug("Export cancelled by user")
        Toast.makeText(requireContext(), "Export cancelled", Toast.LENGTH_SHORT).show()
    }

    /**
     * Each branch asks its exporter for a suggested file name and opens the document picker. The
     * chosen URI then arrives in the matching launcher callback above. A failure before the picker
     * opens is logged and shown in a long toast.
     */
    override fun onFormatSelected(format: ExportFormat) {
        AppLogger.logger.debug("Export format selected: ${format.label}")
        when (format) {
            ExportFormat.GPX -> {
                try {
                    requireContext()
                    StorageHub.get()
                    val fileName = GpxExporter.getGpxFileName()
                    AppLogger.logger.debug("Starting GPX export with filename: $fileName")
                    gpxExportLauncher.launch(fileName)
                } catch (e: Exception) {
                    AppLogger.logger.error("Error starting GPX export", emptyArray(), e)
                    Toast.makeText(
                        requireContext(), "Error starting GPX export: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            ExportFormat.CSV -> {
                try {
                    requireContext()
                    StorageHub.get()
                    val fileName = CsvExporter.csvFileName()
                    AppLogger.logger.debug("Starting CSV export with filename: $fileName")
                    csvExportLauncher.launch(fileName)
                } catch (e: Exception) {
                    AppLogger.logger.error("Error starting CSV export", emptyArray(), e)
                    Toast.makeText(
                        requireContext(), "Error starting CSV export: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Uses 22 sp when any code point falls in one of the listed ranges, and 14 sp otherwise. "AB"
     * stays at 14 sp, while "A❤" (U+2764, also inside 0x2600..0x27BF) switches to 22 sp. An
     * exception while scanning counts as no emoji.
     */
    fun adjustTickerTextSize() {
        val text = binding!!.deviceTickerEdit.text?.toString() ?: ""
        val hasEmoji = try {
            text.codePoints().anyMatch { codePoint ->
                // Emojis are generally in these Unicode ranges
                (codePoint >= 0x1F300 && codePoint <= 0x1F9FF) ||  // Pictographs & symbols
                        (codePoint >= 0x2600 && codePoint <= 0x27BF) ||  // Miscellaneous symbols
                        (codePoint >= 0x2764 && codePoint <= 0x2764) ||  // Heart
                        (codePoint >= 0xFE00 && codePoint <= 0xFE0F) ||  // Variation selectors
                        (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF)   // Flags
            }
        } catch (e: Exception) {
            false
        }
        val textSize = if (hasEmoji) 22f else 14f
        binding!!.deviceTickerEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

    }

    /**
     * The spinner labels and locationOptions share indices, so position 0 is URL and position 1 is
     * HEADER, and reordering one list requires reordering the other. A stored location that is not
     * in the list selects position 0. A null auth leaves the checkbox off and the fields hidden.
     * The checkbox listener only toggles visibility, and the returned binding reads the inputs
     * later.
     */
    fun bindAuthRow(root: View, auth: MapServerAuth?): AuthBinding {

        val checkBox =
            root.findViewById<CheckBox>(R.id.use_auth_checkbox)
        val container =
            root.findViewById<LinearLayout>(R.id.auth_container)
        val nameInput =
            root.findViewById<EditText>(R.id.auth_key_name)
        val valueInput =
            root.findViewById<EditText>(R.id.auth_key_value)
        val spinner =
            root.findViewById<Spinner>(R.id.auth_location_spinner)

        val locationOptions = listOf(MapAuthLocation.URL, MapAuthLocation.HEADER)

        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            listOf("URL query parameter", "HTTP header")

        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        spinner.adapter = spinnerAdapter

        if (auth != null) {
            checkBox.isChecked = true
            container.visibility = View.VISIBLE
            nameInput.setText(auth.keyName)
            valueInput.setText(auth.keyValue)
            val idx = locationOptions.indexOf(auth.location)
            spinner.setSelection(if (idx >= 0) idx else 0)
        } else {
            checkBox.isChecked = false
            container.visibility = View.GONE
        }

        checkBox.setOnCheckedChangeListener { _, isChecked ->
            container.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val input = AuthInputProvider(
            checkBox, nameInput, valueInput, locationOptions, spinner
        )
        return AuthBinding(input)
    }

    /**
     * A parsed interval passes only at or below 300,000 ms (5 minutes). "60000" reports "1min" and
     * passes, "600000" reports "10min" and fails. A non-numeric string is treated as 1,800,000 ms
     * and reports "30min", failing. A read error reports "Error", and any other exception reports
     * "Unknown".
     */
    fun checkBackgroundThrottleInterval(): ThrottlingCheckResult {
        return try {
            val envData = _envData
            val interval = try {
                Settings.Global.getString(
                    envData.context.contentResolver,
                    "location_background_throttle_interval_ms"
                ) ?: "(default)"
            } catch (e: Exception) {
                AppLogger.logger.error("Error getting background throttle interval", emptyArray(), e)
                "(error reading)"
            }
            // A missing global setting (null from getString) means the platform default applies.
            // It is treated as 1800000 ms (30 minutes), which fails the 5 minute limit.
            if (interval == "(default)" || interval == "(empty)") {
                ThrottlingCheckResult(formatDuration(1800000L), false)
            } else if (interval.startsWith("(error")) {
                ThrottlingCheckResult("Error", false)
            } else {
                val intervalMs = interval.toLongOrNull() ?: 1800000L
                ThrottlingCheckResult(formatDuration(intervalMs), intervalMs <= 300000L)
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to check background throttle interval", emptyArray(), e)
            ThrottlingCheckResult("Unknown", false)
        }
    }

    /**
     * Reads the secure setting as a single string and checks whether it contains the package name
     * as a substring. A missing setting or a read error counts as not whitelisted, and any other
     * exception reports "Unknown".
     */
    fun checkPackageWhitelist(): ThrottlingCheckResult {
        return try {
            val envData = _envData
            val whitelist = try {
                Settings.Secure.getString(
                    envData.context.contentResolver,
                    "location_background_throttle_package_whitelist"
                ) ?: "(empty)"
            } catch (e: Exception) {
                AppLogger.logger.error("Error getting background throttle whitelist", emptyArray(), e)
                "(error reading whitelist)"
            }
            val packageName = requireContext().packageName
            AppLogger.logger.debug("WhiteList: $whitelist")
            val isWhitelisted = if (whitelist != "(empty)" && !whitelist.startsWith("(error")) {
                whitelist.contains(packageName)
            } else {
                false
            }
            ThrottlingCheckResult(if (isWhitelisted) "Whitelisted" else "Not Whitelisted", isWhitelisted)
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to check package whitelist", emptyArray(), e)
            ThrottlingCheckResult("Unknown", false)
        }
    }

    /**
     * Both checks catch their own errors, so this catch covers failures while writing the results.
     * It writes "Error" to both status texts instead.
     */
    fun refreshThrottleStatus() {
        try {
            showThrottleStatus(checkBackgroundThrottleInterval(), checkPackageWhitelist())
        } catch (e: Exception) {
            AppLogger.logger.error("Error checking throttling settings", emptyArray(), e)
            binding!!.throttleIntervalText.text = "Error"
            binding!!.whitelistStatusText.text = "Error"
        }
    }

    fun hasView(): Boolean {
        return binding != null
    }

    // The names the settings jobs and listeners call these members by.
    fun populateLicense(license: License) = showLicense(license)
    suspend fun fetchLicense(): License? = fetchLicenseFromApi()
    fun broadcastRefreshHistory() = sendRefreshHistoryLinesBroadcast()
    /**
     * A getter, so each access reads teamStore from whichever hub onResume assigned last.
     */
    val _userProfileManager: UserProfileStorage get() = _storageHub.teamStore
    val teamLocationCache get() = SyncRepository
    fun saveDeviceColor(hex: String) = applyTickerColor(hex)
    fun openOverlaySettings() = openOverlayPermissionSettings()

    /** True while updateAuthorizationStates writes the permission switches. */
    var refreshingSwitches = false
    fun updateDevice(updateFn: (DeviceDetails) -> DeviceDetails) = updateDeviceSettings(updateFn)

    /**
     * Saves the chosen file name, refreshes the label, and then broadcasts it in the "filename"
     * extra so that in-process receivers can switch sounds. Saving before the broadcast means a
     * receiver that reads storage sees the new name.
     */
    override fun onSonarSoundSelected(filename: String) {
        AppLogger.logger.debug("📢 onSonarSoundSelected called with filename: '$filename'")

        settingsStorage.store.saveString("sonar_sound_filename", filename)
        loadSonarSoundName()

        val intent = Intent("com.calvivan.xopoz.SONAR_SOUND_CHANGED").apply {
            putExtra("filename", filename)
        }
        LocalBroadcastManager.getInstance(requireContext())
            .sendBroadcast(intent)

        AppLogger.logger.debug("Sonar sound changed to: $filename")
    }

    fun openAppPermissionSettings() {
        try {
            // The action string is the platform's application-details settings action. The
            // "package:" URI opens the page for this app, and an unresolved intent ends in a short
            // toast.
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:" + requireContext().packageName)
            startActivity(intent)
            AppLogger.logger.debug("Opened app permissions settings")
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to open app permissions settings", emptyArray(), e)
            Toast.makeText(requireContext(), "Could not open app settings", Toast.LENGTH_SHORT).show()
        }
    }

    fun openOverlayPermissionSettings() {
        try {
            // This is the platform's manage-overlay-permission action. The long toast tells the
            // user which toggle to enable once the screen opens.
            val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
            intent.data = Uri.parse("package:" + requireContext().packageName)
            startActivity(intent)
            AppLogger.logger.debug("Opened overlay permission settings")
            Toast.makeText(
                requireContext(),
                "Enable 'Display over other apps' to allow emergency alerts on lock screen",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            AppLogger.logger.error("Error opening overlay permission settings", emptyArray(), e)
            Toast.makeText(requireContext(), "Unable to open overlay permission settings", Toast.LENGTH_SHORT).show()
        }
    }

    fun populateServerSpinner() {
        // The server list is sorted with SortingComparator(20) before display, and the selection
        // listener receives this sorted list, so spinner positions index the list that the
        // listener sees.
        val allServers = _storageHub.serverStore.getAll()
            .sortedWith(SortingComparator(20))

        val names = ArrayList(allServers.map { it.name })
        // The old listener is removed before the adapter and selection change, so these
        // programmatic changes are not reported as user picks.
        binding!!.mapServerSpinner?.onItemSelectedListener = null

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding!!.mapServerSpinner?.adapter = adapter

        val selectedId = settingsStorage.getSelectedMapServerId()
        val idx = allServers.indexOfFirst { it.id == selectedId }
        AppLogger.logger.info(
            "[MAP-SRV] settings server spinner built: stored=$selectedId index=$idx of ${allServers.size}"
        )
        // When the stored id is absent, the spinner shows position 0 but the stored id is not
        // changed, unlike the style spinner below. The listener then receives -1 as its initial
        // index.
        if (idx >= 0) {
            binding!!.mapServerSpinner?.setSelection(idx)
        } else {
            AppLogger.logger.warning(
                "[MAP-SRV] stored server '$selectedId' absent from the list - spinner left at position 0"
            )
        }

        // Attach the listener only after the initial selection has been applied
        val selectionListener = SpinnerSelectionListener(allServers, this, idx, 0)
        val serverSpinner = binding!!.mapServerSpinner
        // post queues the attach behind the spinner's pending main-thread work. The hasView check
        // skips it if the view was destroyed in the meantime.
        serverSpinner?.post {
            if (hasView()) {
                serverSpinner.onItemSelectedListener = selectionListener
            }
        }

        updateServerInfo()

        // Sent on every rebuild, including the first, so in-process receivers reload the server
        // list.
        val intent = Intent("com.calvivan.xopoz.MAP_SERVERS_CHANGED")
        LocalBroadcastManager.getInstance(requireContext())
            .sendBroadcast(intent)
    }

    fun populateStyleSpinner() {
        // Styles come from the currently selected server
        val allServers = _storageHub.serverStore.getAll()
        val selectedId = settingsStorage.getSelectedMapServerId()
        val server = allServers.find { it.id == selectedId }
        // Uses the stored server's styles, or a single "default" when no server matches.
        val styles = server?.availableStyles ?: listOf("default")

        binding!!.mapStyleSpinner.onItemSelectedListener = null
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, styles)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding!!.mapStyleSpinner.adapter = adapter

        val selectedStyle = settingsStorage.getSelectedMapStyle()
        val index = styles.indexOf(selectedStyle)
        AppLogger.logger.info(
            "[MAP-SRV] settings style spinner built for server='$selectedId': " +
                "stored='$selectedStyle' index=$index of $styles"
        )
        // A stored style the server does not offer is overwritten in storage with the first
        // offered style. An empty style list leaves both the stored style and the selection
        // untouched, and the listener receives -1.
        if (index >= 0) {
            binding!!.mapStyleSpinner.setSelection(index)
        } else if (styles.isNotEmpty()) {
            // Reconcile the stored value with what the server actually offers.
            AppLogger.logger.warning(
                "[MAP-SRV] stored style '$selectedStyle' not offered by server " +
                    "'$selectedId' - resetting to '${styles[0]}'"
            )
            settingsStorage.setSelectedMapStyle(styles[0])
            binding!!.mapStyleSpinner.setSelection(0)
        }

        // Attach the listener only after the initial selection has been applied
        val selectionListener = SpinnerSelectionListener(styles, this, index, 1)
        val styleSpinner = binding!!.mapStyleSpinner
        styleSpinner.post {
            if (hasView()) {
                styleSpinner.onItemSelectedListener = selectionListener
            }
        }
    }

    /**
     * Writes the four permission switches inside the refreshingSwitches window and then shows
     * compass availability. The log block below queries each permission again, so its values can
     * differ from the switches if a state changes in between. Called from onCreateView, onResume,
     * both permission launchers and refreshRunnable.
     */
    fun updateAuthorizationStates() {
        AppLogger.logger.debug("---- SettingsFragment.updateAuthorizationStates()")

        // Assigning isChecked calls the switch's OnCheckedChangeListener whenever the state
        // actually changes; refreshingSwitches tells the listener that the change is not the
        // user's, so a refresh opens no settings screen.
        refreshingSwitches = true
        binding!!.fineLocationSwitch.isChecked = _envData.hasLocationPermission()
        binding!!.batteryOptimizationSwitch.isChecked = _envData.isIgnoringBatteryOptimizations2()
        binding!!.notificationSwitch?.isChecked = _envData.hasNotificationPermission()
        binding!!.overlaySwitch?.isChecked = _envData.canDrawOverlays()
        refreshingSwitches = false

        try {
            val isAvailable = compassSensor?.available ?: false
            if (isAvailable) {
                binding!!.compassStatusText?.text = "Available - compass and heading line enabled"
                binding!!.compassStatusText?.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
                binding!!.compassStatusIcon?.text = "✓"
                binding!!.compassStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.SUCCESS))
            } else {
                binding!!.compassStatusText?.text = "Not available - rotation vector sensor missing"
                binding!!.compassStatusText?.setTextColor(_envData.statusColor(StatusLevel.ERROR))
                binding!!.compassStatusIcon?.text = "✗"
                binding!!.compassStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.ERROR))
            }
            AppLogger.logger.info("Compass availability: " + isAvailable)
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "Error checking compass availability")
            binding!!.compassStatusText?.text = "Error checking sensor"
            binding!!.compassStatusText?.setTextColor(_envData.statusColor(StatusLevel.WARNING))
            binding!!.compassStatusIcon?.text = "?"
            binding!!.compassStatusIcon?.setTextColor(_envData.statusColor(StatusLevel.WARNING))
        }

        AppLogger.logger.info("=== AUTHORIZATION STATE ===")
        AppLogger.logger.info("Fine Location: " + _envData.hasLocationPermission())
        AppLogger.logger.info("Battery Optimization Ignored: " + _envData.isIgnoringBatteryOptimizations2())
        AppLogger.logger.info("Notification Permission: " + _envData.hasNotificationPermission())
        AppLogger.logger.info("Overlay Permission: " + _envData.canDrawOverlays())
        AppLogger.logger.info(
            "All Critical Granted: " +
                (_envData.hasLocationPermission() && _envData.isIgnoringBatteryOptimizations2())
        )
    }

    /**
     * Every call makes a network request; no cached license is read here. Whatever the fetch
     * yields replaces the license section, either with full details or with "Unknown" everywhere.
     */
    suspend fun reloadSettings() {
        val license = fetchLicenseFromApi()
        if (license != null) {
            showLicense(license)
        } else {
            showLicenseUnknown()
        }
    }

    companion object {
        /**
         * Request code checked in onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_CODE_LOC = 1001

        /** The server dialogs' check of a tile URL: all of {z}, {x} and {y} present. */
        @JvmStatic
        fun hasTileTokens(url: String): Boolean = url.contains("{z}") && url.contains("{x}") && url.contains("{y}")

        /**
         * Delegates to hasTileTokens, so both names give the same answer.
         */
        @JvmStatic
        fun hasTilePlaceholders(url: String): Boolean = hasTileTokens(url)
    }

}
