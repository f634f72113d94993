/*
 * Runs the sign-in screen: it wires the form's buttons, focus listeners and terms link in
 * onCreate, then either starts verifying a token from an incoming activation link or launches the
 * automatic login coroutine. The click listeners and coroutines call back into the public methods
 * here to show errors, toggle the loading state and react to an account-validated broadcast. After
 * a successful login or verification, initializeDevice checks the license, syncs or registers this
 * device with the server, saves the session and opens MainActivity. The lateinit fields are set in
 * onCreate and must be set before any of those callbacks run.
 */
package com.calvivan.xopoz

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.auth.AutoLoginCoroutine
import app.auth.FocusListener
import app.auth.LoginClickListener
import app.auth.TermsClickableSpan
import app.auth.VerifyCoroutine
import app.broadcast.BroadcastHelper
import app.constraints.EventBroadcastReceiver
import app.dialog.DialogClickHandler
import app.location.SecureKeyStore
import app.logging.AppLogger
import app.remote.ApiClientProvider
import app.storage.AuthDataCache
import app.storage.DeviceSettingsStorage
import app.storage.StorageHubProvider
import app.ui.binding.ActivityLoginBinding
import app.window.StyleItemClickListener
import api.ApiFailure
import api.ApiService
import api.ApiSuccess
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.Colors
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.LicenseManager
import app.remote.JWTValidator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class LoginActivity : StyleItemClickListener() {

    /**
     * The lateinit fields are assigned in onCreate before any listener or coroutine is created, so
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var _binding: ActivityLoginBinding
    lateinit var _apiService: ApiService
    lateinit var _authDataCache: AuthDataCache
    /**
     * Shared source of the Android ID, manufacturer, model and device activation; it is also
     * passed to the API client, the device storage, the license manager and the JWT decoder.
     */
    lateinit var _envData: SecureKeyStore
    lateinit var _deviceSettingsStorage: DeviceSettingsStorage

    var flag = false
    /** Register mode of the form (LoginClickListener flips it with the mode switch). */
    @JvmField var registerMode = false
    /**
     * Held so that onDestroy can unregister it; null while no registration is pending.
     */
    @JvmField var accountValidatedReceiver: EventBroadcastReceiver? = null

    /**
     * On ACTION_DOWN, a tap outside the focused EditText clears its focus and hides the keyboard.
     * Raw screen coordinates are compared with the field's global visible rect because both are in
     * screen space. The event is always passed on to super, so the tapped view still gets it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (currentFocus is EditText) {
                val outRect = Rect()
                currentFocus.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    AppLogger.logger.verbose("[AUTH] Touch outside EditText, clearing focus and hiding keyboard")

                    // Clear focus from EditText
                    currentFocus.clearFocus()

                    // Hide keyboard
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * onCreate ends in one of two ways: a valid activation link starts the verification coroutine
     * and returns early, or otherwise the auto-login coroutine starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logger.debug("LoginActivity.onCreate() started")

        _binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        // Initialize dependencies
        _envData = SecureKeyStore(this)
        // The API client is built from the same key store that later supplies the device identity.
        _apiService = ApiClientProvider.create(_envData)
        val storageHub = StorageHubProvider.get()
        _authDataCache = storageHub.sessionStore
        _deviceSettingsStorage = DeviceSettingsStorage(_envData)

        // Each form control shares one listener class, and the second argument selects which
        // action it runs.
        _binding.loginButton.setOnClickListener(LoginClickListener(this, 0))
        _binding.switchModeText.setOnClickListener(LoginClickListener(this, 1))

        _binding.requestLinkText.setOnClickListener(LoginClickListener(this, 2))

        _binding.resendEmailText.setOnClickListener(LoginClickListener(this, 3))

        // Make Terms & Conditions link clickable
        val termsText = getString(R.string.auth_register_terms)
        val linkText = getString(R.string.auth_register_terms_link)
        // Only the first occurrence of the link text gets the clickable span. If the string is not
        // found, termsTextView keeps its layout text and has no link.
        val linkStart = termsText.indexOf(linkText)

        if (linkStart >= 0) {
            val spannableString = SpannableString(termsText)

            spannableString.setSpan(
                TermsClickableSpan(this),
                linkStart,
                linkStart + linkText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Change link color (blue)
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#007bff")),
                linkStart,
                linkStart + linkText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            _binding.termsTextView.text = spannableString
            // Without LinkMovementMethod, the TermsClickableSpan would never receive the tap.
            _binding.termsTextView.movementMethod = LinkMovementMethod.getInstance()
        }

        _binding.registerButton.setOnClickListener(LoginClickListener(this, 4))

        _binding.passwordInput.onFocusChangeListener = FocusListener(this, 1)
        _binding.emailInput.onFocusChangeListener = FocusListener(this, 0)

        // Get app version
        val version = try {
            // A null versionName or a failed lookup both fall back to "1.0.0", so the label always
            // reads like "v1.0.0" at least.
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.logger.errorWithThrowable("Package not found when getting version name", arrayOf<Any>(), e)
            "1.0.0"
        } catch (e: Exception) {
            AppLogger.logger.errorWithThrowable("Error getting version name", arrayOf<Any>(), e)
            "1.0.0"
        }
        _binding.versionText.text = "v$version"


        // Check if activity was started with verification deep link
        val intent = intent
        val uri = intent?.data
        // Only https links with this host and the activation path prefix count as verification
        // links. Anything else falls through to auto-login.
        if (uri != null && uri.scheme == "https" && uri.host == "links.example") {
            val path = uri.path
            if (path != null && path.startsWith("/xopoz/activate/", false)) {
                // The token is the last path segment. For example, a path of
                // /xopoz/activate/abc123 gives "abc123".
                val token = uri.lastPathSegment
                if (!token.isNullOrBlank()) {
                    AppLogger.logger.debug("[AUTH] Deep link verification token detected")
                    _binding.loginCard.setVisibility(View.GONE)
                    // setFormVisible(true) below turns the progress indicator back on, so the
                    // final state is: login card hidden, progress card and spinner shown, inputs
                    // disabled.
                    _binding.progressIndicator.setVisibility(View.GONE)
                    _binding.progressTitle.text = getString(R.string.progress_verifying_title)
                    _binding.progressCard.setVisibility(View.VISIBLE)
                    setFormVisible(true)
                    hideError()

                    lifecycleScope.launch(block = VerifyCoroutine(this, token))
                    // Returning here keeps AutoLoginCoroutine from racing the verification.
                    return
                } else {
                    AppLogger.logger.warn("[AUTH] Deep link missing token parameter")
                    // A blank or missing token only shows a toast, and execution continues to the
                    // auto-login below.
                    Toast.makeText(this, "Invalid verification link", Toast.LENGTH_SHORT).show()
                }
            }
        }

        lifecycleScope.launch(block = AutoLoginCoroutine(this))

    }

    fun showError(message: String) {
        _binding.errorText.text = message
        _binding.errorText.setVisibility(View.VISIBLE)
    }

    fun hideError() {
        _binding.errorText.setVisibility(View.GONE)
    }

    /**
     * Despite the name, true means busy: the spinner is shown, the login button and mode switch
     * are hidden, and both inputs are disabled. false reverses all five.
     */
    fun setFormVisible(visible: Boolean) {
        _binding.progressIndicator.setVisibility(if (visible) View.VISIBLE else View.GONE)
        _binding.loginButton.setVisibility(if (visible) View.GONE else View.VISIBLE)
        _binding.switchModeText.setVisibility(if (visible) View.GONE else View.VISIBLE)
        _binding.passwordInput.setEnabled(!visible)
        _binding.emailInput.setEnabled(!visible)
    }

    /** Loading state of the form, as the account jobs name it (setFormVisible(true) is the loading state). */
    fun setLoading(loading: Boolean) = setFormVisible(loading)

    fun clearError() = hideError()

    /** A field gaining focus clears the last error. */
    fun onFieldFocused() = hideError()

    /** The account-validated broadcast starts the verification: the progress card says so. */
    fun onVerifyStarted() {
        _binding.progressTitle.text = getString(R.string.progress_verifying_title)
    }

    /**
     * Create device and register it on server.
     * Called after successful authentication.
     */
    suspend fun createAndRegisterDevice() {
        try {
            AppLogger.logger.debug("[AUTH] createAndRegisterDevice()")
            val androidId = _envData.getAndroidId()

            // Name lookup falls back from the global DEVICE_NAME setting to Build.MODEL and then
            // to "??".
            val deviceName = try {
                Settings.Global.getString(
                    _envData.context.contentResolver,
                    Settings.Global.DEVICE_NAME
                ) ?: Build.MODEL ?: "??"
            } catch (e: Exception) {
                AppLogger.logger.errorWithThrowable("Error getting device name", arrayOf<Any>(), e)
                Build.MODEL ?: "??"
            }

            // Safely extract display code from first 2 characters
            val displayCode = try {
                // Example: "Pixel 7" gives "PI", "a" gives "AX", and an empty name gives "XX".
                if (deviceName.length >= 2) {
                    deviceName.substring(0, 2).uppercase()
                } else {
                    deviceName.uppercase().padEnd(2, 'X')
                }
            } catch (e: Exception) {
                "DV"
            }

            val manufacture = _envData.getManufacturer()
            val model = _envData.getModel()
            val color = randomColor()

            val deviceDetails = DeviceDetails(
                hardwareId = androidId,
                secId = null,
                manufacturer = manufacture,
                model = model,
                displayName = deviceName,
                ticker = displayCode,
                color = color
            )

            // Save device locally first
            _deviceSettingsStorage.saveDeviceDetails(deviceDetails)

            // Register on server
            val result = _apiService.registerDevice(deviceDetails)

            when (result) {
                is ApiSuccess -> {
                    val registeredDevice = result.data
                    // The server copy replaces the local record and activates the device only when
                    // it carries a secId. Without one, the record saved above stays in place.
                    registeredDevice.secId?.let {
                        _deviceSettingsStorage.saveDeviceDetails(registeredDevice)
                        _envData.activateDevice(it)
                        AppLogger.logger.debug("[AUTH] Saved device secId locally: ${registeredDevice.secId}")
                    }
                    AppLogger.logger.debug("[AUTH] Device registered on server successfully")
                }

                is ApiFailure -> {
                    AppLogger.logger.warn("[AUTH] Failed to register device on server: ${result.message}")
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.errorWithThrowable("[AUTH] Error creating device", arrayOf<Any>(), e)
        }
    }

    /**
     * Navigate to MainActivity.
     */
    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes this activity from the back stack, so Back
        // from the main screen does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Show dialog when device limit is reached.
     */
    fun showDeviceLimitDialog(maxDevices: Int, currentCount: Int) {
        val message = "Device registration failed.\n\n" +
                "You have reached the maximum number of devices allowed by your license.\n\n" +
                "Current devices: $currentCount\n" +
                "Maximum allowed: $maxDevices\n\n" +
                "Please remove unused devices or upgrade your license to add more devices."

        // Not cancelable, so only the OK button, handled by DialogClickHandler, can dismiss it.
        android.app.AlertDialog.Builder(this)
            .setTitle("Device Limit Reached")
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("OK", DialogClickHandler(1, this))
            .setCancelable(false)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregister broadcast receiver
        accountValidatedReceiver?.let {
            BroadcastHelper.getInstance(this).unregisterReceiver(it)
            accountValidatedReceiver = null
            AppLogger.logger.debug("[AUTH] Unregistered ACCOUNT_VALIDATED receiver")
        }
    }

    companion object {
        @JvmStatic
        fun isOfflineGracePeriodValid(activity: LoginActivity, authData: AuthData): Boolean {
            try {
                val claims = JWTValidator.decodeJWT(activity._envData, authData.access_token)
                val iat = claims?.get("iat")?.toLongOrNull()

                if (iat != null) {
                    // Converted from milliseconds to seconds to match the JWT iat claim.
                    val currentTime = System.currentTimeMillis() / 1000
                    val sessionExpiresAt = iat + authData.refresh_expires_in
                    return currentTime < sessionExpiresAt
                }
            } catch (e: Exception) {
                AppLogger.logger.warnWithThrowable(e, "[AUTH] Error checking offline grace period")
            }
            return false
        }

        @JvmStatic
        fun isOfflineGraceValid(activity: LoginActivity, authData: AuthData): Boolean = isOfflineGracePeriodValid(activity, authData)

        /** After a login or a verification: the device set up, the session saved, the main screen opened. */
        @JvmStatic
        suspend fun saveSessionAndNavigate(activity: LoginActivity, authData: AuthData) = initializeDevice(activity, authData)

        /** The account is created: the form waits for the e-mail link or the account-validated broadcast. */
        @JvmStatic
        fun onRegistrationSuccess(activity: LoginActivity) {
            activity.setLoading(false)
            registerAccountValidatedReceiver(activity)
        }

        /**
         * Initialize device after login: check license, sync or register
         * the device, then open the main screen.
         */
        @JvmStatic
        suspend fun initializeDevice(activity: LoginActivity, authData: AuthData) {
            try {
                val secId = authData.user.secId
                AppLogger.logger.debug("[AUTH] Initializing device after login for user $secId")

                // The license manager must be initialized before needsLicenseCheck or
                // getCurrentLicense are called.
                LicenseManager.INSTANCE.initialize(activity._envData)

                // 1. Fetch license from server if a check is due
                if (LicenseManager.INSTANCE.needsLicenseCheck()) {
                    AppLogger.logger.debug("[AUTH] License check needed, fetching license for user $secId")

                    try {
                        val licenseResult = activity._apiService.getLicense()

                        when (licenseResult) {
                            is ApiSuccess -> {
                                val license = licenseResult.data
                                LicenseManager.INSTANCE.setCurrentLicense(license)

                                // Check if license is usable
                                if (!license.isUsable()) {
                                    AppLogger.logger.warn("[AUTH] License is not usable - ${license.displayStatus}")
                                    activity.showError("License issue: ${license.displayStatus}")
                                    return
                                }

                                AppLogger.logger.debug("[AUTH] License validated successfully - ${license.licenseType}")
                            }

                            is ApiFailure -> {
                                AppLogger.logger.warn("[AUTH] Failed to fetch license, continuing in limited mode: ${licenseResult.message}")
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.logger.warnWithThrowable(e, "[AUTH] License check failed, continuing")
                    }
                } else {
                    AppLogger.logger.debug("[AUTH] License check not needed (within 5-day interval)")
                }

                // 2. Fetch devices from server
                val devicesResult = activity._apiService.getDevices()

                when (devicesResult) {
                    is ApiSuccess -> {
                        val devices = devicesResult.data
                        AppLogger.logger.verbose("[AUTH] Retrieved ${devices.size} devices from server")

                        // Get current device hardware ID
                        val androidId = activity._envData.getAndroidId()

                        // Check if current device exists on server
                        val existingDevice = devices.firstOrNull { it.hardwareId == androidId }

                        if (existingDevice != null) {
                            // Existing device: sync details from server
                            activity._deviceSettingsStorage.saveDeviceDetails(existingDevice)

                            // Save secId locally
                            existingDevice.secId?.let { secId ->
                                activity._envData.activateDevice(secId)
                                AppLogger.logger.debug("[AUTH] Synced existing device from server with secId: $secId")
                            } ?: run {
                                AppLogger.logger.warn("[AUTH] Server device has no secId")
                            }

                        } else {
                            // The device limit is enforced only when a license is known. With no
                            // current license, the new device is registered without a count check.
                            val currentLicense = LicenseManager.INSTANCE.getCurrentLicense()
                            if (currentLicense != null) {
                                val currentDeviceCount = devices.size
                                // The count passed in is the server's existing device list, before
                                // this device is added.
                                if (!currentLicense.allowsDeviceAddition(currentDeviceCount)) {
                                    val maxDevices = currentLicense.maxDevices
                                    AppLogger.logger.warn("[AUTH] Device limit reached. Current: $currentDeviceCount, Max: $maxDevices")
                                    activity.showDeviceLimitDialog(maxDevices, currentDeviceCount)
                                    return
                                }
                            }

                            // Create device and register on server
                            activity.createAndRegisterDevice()
                        }
                    }

                    is ApiFailure -> {
                        AppLogger.logger.error("[AUTH] Failed to get devices: ${devicesResult.message}")
                        // If the device list cannot be fetched, registration is attempted anyway,
                        // with no limit check.
                        activity.createAndRegisterDevice()
                    }
                }

                // The session is saved before navigateToMain, because that call finishes this
                // activity.
                activity._authDataCache.saveAuthData(authData)
                activity.navigateToMain()

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.logger.errorWithThrowable("[AUTH] Error during device initialization", arrayOf<Any>(), e)
                // Any other failure re-enables the form and shows a generic message without saving
                // the session.
                activity.setLoading(false)
                activity.showError(activity.getString(R.string.auth_error_generic))
            }
        }


        /**
         * Register broadcast receiver for account validation.
         * Listens for ACCOUNT_VALIDATED broadcast.
         */
        @JvmStatic
        fun registerAccountValidatedReceiver(activity: LoginActivity) {
            // Hides the login card and shows the progress card while the app waits for the
            // account-validated broadcast.
            activity._binding.loginCard.setVisibility(View.GONE)
            activity._binding.progressIndicator.setVisibility(View.GONE)
            activity._binding.progressCard.setVisibility(View.VISIBLE)

            // The receiver is stored on the activity before registration, so onDestroy can find it
            // and unregister it.
            activity.accountValidatedReceiver = EventBroadcastReceiver(
                1,
                activity
            )
            val filter = IntentFilter("com.calvivan.xopoz.ACCOUNT_VALIDATED")
            BroadcastHelper.getInstance(activity).registerReceiver(activity.accountValidatedReceiver!!, filter)
            AppLogger.logger.debug("[AUTH] Registered ACCOUNT_VALIDATED receiver")
        }

        /**
         * Generate random color from available colors.
         */
        @JvmStatic
        fun randomColor(): Int {
            // Picks uniformly from AVAILABLE_COLORS. random() throws NoSuchElementException if
            // that list is empty.
            return Colors.AVAILABLE_COLORS.random().colorInt
        }
    }
}
