package com.calvivan.xopoz.ui.settings

import logging.AppLogger
import android.app.Application
import androidx.lifecycle.A_2
import androidx.lifecycle.AndroidViewModel
import app.location.SecureKeyStore
import app.storage.AppSettings
import com.calvivan.xopoz.model.MapStyle
import com.calvivan.xopoz.model.UserSettings

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val repository = AppSettings(SecureKeyStore(application))
    private val isEnabled = A_2<Boolean>(true)
    private val userName = A_2<String>("TestUser")
    private val deviceName = A_2<String>("Phone1")

    val settingsLiveData = A_2<UserSettings?>()


    init {
        // Refresh period and trail duration are read from stored settings. Every other field
        // starts from a fixed default.
        val defaultSettings = UserSettings(
            displayName = "TestUser",
            deviceId = "device_001",
            mapStyle = MapStyle.STANDARD,
            watchForPositionChanges = true,
            showOnline = true,
            autoReportInterval = 30,
            vehiclePositionRefreshMinutes = repository.getRefreshPeriodMinutes(),
            trailDurationHours = repository.getTrailDurationHours()
        )
        settingsLiveData.f(defaultSettings)
    }

    override fun b() {
        AppLogger.logger.log("SettingsViewModel cleared")
        super.b()
    }

    /**
     * Saves the hours before touching the in-memory settings, so the stored value changes even
     * when no settings object is held.
     */
    fun setTrailDuration(hours: Int) {
        (repository.storage as SecureKeyStore).saveInt(hours, "trail_duration_hours")
        // An unset value holds the sentinel instead of null
        val data = settingsLiveData.e
        val current = (if (data === A_2.k) null else data) as UserSettings?
        if (current != null) {
            // copy keeps every other field, so only trailDurationHours differs in the published
            // settings.
            val updated = current.copy(trailDurationHours = hours)
            settingsLiveData.f(updated)
        }
        AppLogger.logger.d("Trail duration updated: $hours hours")
    }



}
