package app.location

import android.content.Context
import java.io.File

/**
 * The device environment and key store the data layer and the services are handed: system probes,
 * the device and team keys, assets. Its one implementation is SecureKeyStore; the code also calls
 * it EnvData, AndroidDeviceStore and DeviceSession.
 */
interface DeviceStore {
    val context: Context
    fun getAndroidId(): String
    fun getBatteryLevel(): Byte
    fun isNetworkAvailable(): Boolean
    fun isNetworkProviderEnabled(): Boolean
    fun isGpsProviderEnabled(): Boolean
    fun isSignificantMotionAvailable(): Boolean
    fun hasNotificationPermission(): Boolean
    fun canDrawOverlays(): Boolean
    fun isIgnoringBatteryOptimizations(): Boolean
    fun hasLocationPermission(): Boolean
    fun getLocalDeviceKey(): ByteArray
    fun clearLocalDeviceKey()
    fun createTeamChallenge(teamId: String): String
    fun generateTeamKey(teamId: String)
    fun getTeamKey(teamId: String): ByteArray
    fun getActiveDevSecId(): String?
    fun readAsset(assetPath: String): ByteArray?
    fun getKeyDirectory(): File
    fun getString2(key: String, defaultValue: String): String
    fun saveString(key: String, value: String)
}

/**
 * The preference reads and writes that callers holding a DeviceStore (AppSettings.store) make;
 * its one implementation, SecureKeyStore, has them.
 */
fun DeviceStore.getBoolean2(key: String, defaultValue: Boolean): Boolean = (this as SecureKeyStore).getBoolean2(key, defaultValue)
fun DeviceStore.saveBoolean(key: String, value: Boolean) = (this as SecureKeyStore).saveBoolean(key, value)
fun DeviceStore.saveInt(value: Int, key: String) = (this as SecureKeyStore).saveInt(value, key)
fun DeviceStore.getPreferences(): android.content.SharedPreferences = (this as SecureKeyStore).getPrefs()
