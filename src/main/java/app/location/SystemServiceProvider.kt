/*
 * Resolves each Android system service from the given context on first access and caches it, so
 * services that are never read are never looked up.
 */
package app.location

import android.app.ActivityManager
import android.content.Context
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator

/**
 * Provides lazy access to Android system services.
 */
internal class SystemServiceProvider(private val context: Context) {
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first reads resolve the service
     * once.
     */
    val activityManager by lazy { context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
    val batteryManager by lazy { context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager }
    val connectivityManager by lazy { context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    val locationManager by lazy { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    val powerManager by lazy { context.getSystemService(Context.POWER_SERVICE) as PowerManager }
    val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    val vibrator by lazy { context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
}
