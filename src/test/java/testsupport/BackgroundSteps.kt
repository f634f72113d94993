package testsupport

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.work.Clock
import androidx.work.Configuration
import androidx.work.RunnableScheduler
import androidx.work.WorkManager
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.calvivan.xopoz.service.LocationService
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Steps of the background jobs' tests (issue 11), on TeamsSteps' phones and with DrawerJobsBase's drawer: each phone's process gets its own
 * WorkManager (in memory, with the app's workers and the manifest's default set-up of schedulers; its clock
 * and delayed runs are the test's, so [later] is "15 minutes later"), the LocationService the map starts,
 * and the fixes its GPS reports. [use] turns the running phone off (service, screens, process) and another on.
 */
abstract class BackgroundSteps : DrawerJobsBase() {
    private var offset = 0L
    private val delayed = mutableListOf<Pair<Long, Runnable>>()
    private val clock = Clock { System.currentTimeMillis() + offset }
    private var service: ServiceController<LocationService>? = null
    private var lastFix = 0L

    /** Location allowed, a WorkManager for phone A. */
    @Before
    fun backgroundReady() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        newWorkManager()
    }

    /** The service ends with the test's process. */
    @After
    fun serviceOff() {
        service?.destroy()
    }

    /** Turns the running phone off and [name] on: its own data, process and WorkManager. */
    protected fun use(name: String) {
        service?.destroy()
        service = null
        while (shadowOf(app).nextStartedService != null) Unit
        switchTo(name)
        newWorkManager()
    }

    private fun newWorkManager() {
        delayed.clear()
        val scheduler = object : RunnableScheduler {
            override fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) { delayed += (clock.currentTimeMillis() + delayInMillis) to runnable }
            override fun cancel(runnable: Runnable) { delayed.removeAll { it.second === runnable } }
        }
        val config = Configuration.Builder().setClock(clock).setRunnableScheduler(scheduler).build()
        val executor = WorkManagerTaskExecutor(config.taskExecutor)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, executor, WorkDatabase.create(app, executor.serialTaskExecutor, clock, true)))
    }

    /** Fifteen minutes later for WorkManager: the runs that fall due (the periodic poll's next one) start. */
    protected fun later(minutes: Long = 15) {
        offset += minutes * 60_000
        delayed.filter { it.first <= clock.currentTimeMillis() }.forEach { delayed.remove(it); it.second.run() }
    }

    /** The LocationService, started as the app asked (the map's start request), once it is created and started. */
    protected fun startedService(): LocationService {
        var start: Intent? = null
        waitFor("the app to start the LocationService") {
            start = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == LocationService::class.java.name }
            start != null
        }
        service = Robolectric.buildService(LocationService::class.java, start).create().startCommand(0, 1)
        return service!!.get()
    }

    /**
     * The GPS reports a fix at [lat], [lon] to the running service, which handles it. The providers pass one fix per 10 s of
     * SystemClock time (advance it between fixes); the service takes a fix within its refresh period only with a better [accuracy].
     */
    protected fun fix(service: LocationService, lat: Double, lon: Double, accuracy: Float = 5f) {
        waitFor("the map to make the service ask the GPS for fixes") { service._isMapVisible }
        while (System.currentTimeMillis() / 1000 == lastFix / 1000) Thread.sleep(50)  // stored positions are keyed by their second
        lastFix = System.currentTimeMillis()
        shadowOf(service._servicePool.locationManager.value).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy; time = lastFix; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        waitFor("the fix to be handled") {
            service._localLocationStorage.getLastLocation3()?.let { it.latitude == lat && it.longitude == lon } == true && !service._gpsEngine.pushInProgress
        }
    }

    /** Runs [action], which queues messages, and waits until they went out: the flushes it asked for have run. */
    protected fun sends(action: () -> Unit) {
        fun flushes() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FlushPendingMessages").get()
        val before = flushes().size
        action()
        waitFor("the outbox to be flushed") { flushes().let { it.size > before && it.all { work -> work.state.isFinished } } }
    }

    /** The intent of the next [screen] the app started (other starts, such as the battery settings, are passed over). */
    protected fun started(screen: Class<*>): Intent {
        var next: Intent? = null
        waitFor("the app to start ${screen.simpleName}") {
            next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            next != null
        }
        return next!!
    }
}
