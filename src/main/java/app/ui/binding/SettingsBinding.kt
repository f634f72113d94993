package app.ui.binding

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.calvivan.xopoz.ui.components.XopozStyledButton

/**
 * View binding of layout settings_main, written by hand (no build step generates bindings).
 * SettingsFragment builds it with the views of its ids in ascending id order; a nullable field is
 * a view the fragment looks up as optional. Where a field's name is not the view's id, the
 * comment names the id (the button labels say what each does). The Kotlin code calls it
 * databinding.SettingsMainBinding.
 */
class SettingsBinding(
    @JvmField val root: ScrollView,
    @JvmField val attributionButton: XopozStyledButton?,
    @JvmField val batteryOptimizationSwitch: Switch,
    @JvmField val profileActionButton: View, // R.id.changePasswordButton
    @JvmField val mapServersButton: XopozStyledButton?, // R.id.checkServerButton
    @JvmField val sonarSoundButton: View,
    @JvmField val developerSettingsButton: View, // R.id.clearLogsButton
    @JvmField val evacuationButton: XopozStyledButton?, // R.id.clearMapCacheButton
    @JvmField val compassStatusIcon: TextView?,
    @JvmField val compassStatusText: TextView?,
    @JvmField val pushLocationSwitch: Switch,
    @JvmField val consentDateText: TextView,
    @JvmField val referenceButton: XopozStyledButton?, // R.id.newServerButton
    @JvmField val trailDurationSeekBar: SeekBar,
    @JvmField val trailDurationText: TextView,
    @JvmField val deleteServerDataInRangeButton: View, // R.id.accountDeleteButton
    @JvmField val siteSettingsButton: View, // R.id.localHistoryDeleteButton
    @JvmField val deleteServerDataButton: View,
    @JvmField val trustedCirclesButton: XopozStyledButton?, // R.id.deleteServersButton
    @JvmField val deviceColorSpinner: Spinner,
    @JvmField val activeDevSecIdText: TextView?,
    @JvmField val manufacturerText: TextView?,
    @JvmField val deviceNameEdit: EditText,
    @JvmField val deviceTickerEdit: EditText,
    @JvmField val closedCirclesButton: XopozStyledButton?, // R.id.editServerButton
    @JvmField val loggingSwitch: Switch,
    @JvmField val emergencyLogoutButton: View, // R.id.exportHistoryButton
    @JvmField val fineLocationSwitch: Switch,
    @JvmField val appPermissionsButton: View, // R.id.throttlingHelpButton
    @JvmField val licenseAutoRenewText: TextView?,
    @JvmField val licenseBillingTypeText: TextView?,
    @JvmField val licenseExpirationText: TextView,
    @JvmField val licenseIssuedText: TextView?,
    @JvmField val licenseKeyText: TextView?,
    @JvmField val licenseMaxDevicesText: TextView?,
    @JvmField val licensePurchaseDateText: TextView?,
    @JvmField val licenseStatusText: TextView?,
    @JvmField val licenseTypeText: TextView,
    @JvmField val licenseManagementButton: View, // R.id.openSourceLicensesButton
    @JvmField val logsButton: View, // R.id.logStatsButton
    @JvmField val profileSecondaryButton: View, // R.id.logoutButton
    @JvmField val mapCacheSeekBar: SeekBar?,
    @JvmField val mapCacheSizeText: TextView?,
    @JvmField val mapServerSpinner: Spinner?,
    @JvmField val mapStyleSpinner: Spinner,
    @JvmField val devicesContainer: LinearLayout?,
    @JvmField val notificationSwitch: Switch?,
    @JvmField val overlaySwitch: Switch?,
    @JvmField val testLinesButton: TextView, // R.id.refreshLicenseButton
    @JvmField val deleteAccountButton: View, // R.id.privacyPolicyButton
    @JvmField val helpButton: XopozStyledButton?, // R.id.manageStylesButton
    @JvmField val localSaveSwitch: Switch,
    @JvmField val sonarSoundNameText: TextView,
    @JvmField val eventsButton: XopozStyledButton?, // R.id.resetServersButton
    @JvmField val serverCheckStatusText: TextView?,
    @JvmField val serverUrlText: TextView?,
    @JvmField val smdStatusIcon: TextView?,
    @JvmField val smdStatusText: TextView?,
    @JvmField val sonarSoundSwitch: Switch,
    @JvmField val startTrackTimeBox: LinearLayout?,
    @JvmField val startTrackingHourSeekBar: SeekBar?,
    @JvmField val startTrackingHourText: TextView?,
    @JvmField val stopTrackTimeBox: LinearLayout?,
    @JvmField val stopTrackingHourSeekBar: SeekBar?,
    @JvmField val stopTrackingHourText: TextView?,
    @JvmField val throttleIntervalText: TextView,
    @JvmField val throttleIntervalWarning: TextView,
    @JvmField val throttleTitleText: TextView,
    @JvmField val trackingHoursTitleText: TextView,
    @JvmField val trailTitleText: TextView,
    @JvmField val startTrackTimeSwitch: Switch?,
    @JvmField val stopTrackTimeSwitch: Switch?,
    @JvmField val trackingWindowText: TextView?,
    @JvmField val trailSpanDaysSeekBar: SeekBar,
    @JvmField val trailSpanDaysText: TextView,
    @JvmField val trailSpanHoursSeekBar: SeekBar,
    @JvmField val trailSpanHoursText: TextView,
    @JvmField val trailSpanText: TextView,
    @JvmField val userLoginText: TextView,
    @JvmField val userDisplayNameEdit: EditText,
    @JvmField val versionText: TextView,
    @JvmField val whitelistStatusText: TextView,
    @JvmField val whitelistWarning: TextView
) {
    // The names the Java and Kotlin listeners use for the same views.
    @JvmField val editText1: EditText = deviceNameEdit
    @JvmField val editText2: EditText = deviceTickerEdit
    @JvmField val editText3: EditText = userDisplayNameEdit
    @JvmField val label1: TextView = trailDurationText
    @JvmField val label13: TextView? = mapCacheSizeText
    @JvmField val label16: TextView? = serverCheckStatusText
    @JvmField val label20: TextView? = startTrackingHourText
    @JvmField val label21: TextView? = stopTrackingHourText
    @JvmField val label28: TextView = trailSpanDaysText
    @JvmField val label29: TextView = trailSpanHoursText
    @JvmField val seekBar5: SeekBar = trailSpanDaysSeekBar
    @JvmField val seekBar6: SeekBar = trailSpanHoursSeekBar
    @JvmField val linearLayout2: LinearLayout? = startTrackTimeBox
    @JvmField val linearLayout3: LinearLayout? = stopTrackTimeBox
}
