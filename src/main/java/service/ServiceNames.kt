package service

import android.content.Context
import android.location.Location
import app.location.DeviceStore
import app.location.LocationCallback
import app.location.LocationEngine
import app.location.SystemServiceProvider
import app.storage.AppSettings
import app.storage.LocalLocationStorage
import app.storage.PoiRepository
import app.storage.TeamCache
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.PrivacyControl

/** The names LocationService gives its collaborators, which app.location holds under other names. */
typealias GpsEngine = LocationEngine
typealias GpsLocationHandler = LocationCallback
typealias KillDetector = app.location.ServiceLifecycleTracker
typealias NotifyManager = app.location.NotificationHelper
typealias PowerMode = app.location.PowerMode
typealias TimeProvider = app.location.LocalStore
typealias GeoFenceAlarm = app.location.GeoFenceResult
typealias MonitoredZone = app.location.GeoFenceEntry

/** The engine as the service builds it, with its arguments named. */
fun GpsEngine(
    store: LocalLocationStorage,
    settings: AppSettings,
    LocalPoi: PoiRepository,
    api: api.ApiXopoz,
    env: DeviceStore,
    time: TimeProvider,
    teamCreeks: TeamCache,
    privacy: PrivacyControl,
    powerModeChanged: (PowerMode) -> Unit,
    processMessages: (List<MsgSec>) -> Unit
): LocationEngine = LocationEngine(
    store, settings, LocalPoi, api, env, time, teamCreeks, privacy,
    { powerModeChanged(it as PowerMode) },
    { @Suppress("UNCHECKED_CAST") processMessages(it as List<MsgSec>) }
)

/** The location listener as the service builds it, with its arguments named. */
fun GpsLocationHandler(
    env: DeviceStore,
    onGpsStatusChange: (GpsStatus) -> Unit,
    onLocationUpdate: (Location) -> Unit
): LocationCallback = LocationCallback(onGpsStatusChange, onLocationUpdate, env)

/** The system services, each looked up on first use (`pool.powerManager.value`). */
class ServicePool(context: Context) {
    private val services = SystemServiceProvider(context)
    val activityManager = lazy { services.activityManager }
    val batteryManager = lazy { services.batteryManager }
    val locationManager = lazy { services.locationManager }
    val powerManager = lazy { services.powerManager }
    val sensorManager = lazy { services.sensorManager }
    val vibrator = lazy { services.vibrator }
}
