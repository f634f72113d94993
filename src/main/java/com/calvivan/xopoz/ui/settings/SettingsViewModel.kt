/*
 * Holds the settings screen's state as LiveData. On creation it publishes a UserSettings whose
 * refresh period and trail duration are read through AppSettings backed by SecureKeyStore, while
 * every other field is a fixed default. setTrailDuration writes the new hours to the store first,
 * then publishes a changed copy so observers see it.
 */
package com.calvivan.xopoz.ui.settings

import logging.AppLogger
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import app.location.SecureKeyStore
import app.storage.AppSettings
import com.calvivan.xopoz.model.MapStyle
import com.calvivan.xopoz.model.UserSettings
import com.calvivan.xopoz.model.UserProfile
import app.storage.StorageHub

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reads go through AppSettings, but setTrailDuration writes straight to its underlying store
     * under the key "trail_duration_hours".
     */
    val repository = AppSettings(SecureKeyStore(application))
    private val isEnabled = MutableLiveData<Boolean>(true)
    private val userName = MutableLiveData<String>("TestUser")
    private val deviceName = MutableLiveData<String>("Phone1")

    val settingsLiveData = MutableLiveData<UserSettings?>()


    init {
        // Only the refresh period and trail duration come from storage; user, device, map style,
        // consent, history and 30-day retention are set here, so they reflect no stored choice.
        val defaultSettings = UserSettings(
            userId = "TestUser",
            deviceId = "device_001",
            mapStyle = MapStyle.STANDARD,
            consentToLocationSharing = true,
            saveLocationHistory = true,
            dataRetentionDays = 30,
            RefreshPeriod_minutes = repository.getRefreshPeriodMinutes(),
            TrailDuration_hours = repository.getTrailDurationHours()
        )
        settingsLiveData.value = defaultSettings
    }

    override fun onCleared() {
        AppLogger.logger.log("SettingsViewModel cleared")
        super.onCleared()
    }

    fun setTrailDuration(hours: Int) {
        (repository.storage as SecureKeyStore).saveInt(hours, "trail_duration_hours")
        // An unset value reads as null
        val data = settingsLiveData.value
        val current = data
        // With a null value the hours are still saved, but observers get no update.
        if (current != null) {
            // copy keeps every other field, so setTrailDuration(6) changes only
            // TrailDuration_hours to 6 and posts a new object; setting value requires the main
            // thread.
            val updated = current.copy(TrailDuration_hours = hours)
            settingsLiveData.value = updated
        }
        AppLogger.logger.d("Trail duration updated: $hours hours")
    }

    /** The name the settings listeners use for [settingsLiveData]. */
    val settings: MutableLiveData<UserSettings?> get() = settingsLiveData

    /** The stored profile of the signed-in user, when it is the user with this secId. */
    fun getProfileById(secId: String): UserProfile? =
        StorageHub.get().teamStore.load().takeIf { it.userSecId == secId }



}
