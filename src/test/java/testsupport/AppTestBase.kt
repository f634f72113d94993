package testsupport

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.storage.StorageHub
import app.storage.SyncRepository
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.XopozApplication
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.ui.map.MapFragment
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.model.Credentials
import api.ApiFailure
import api.ApiResult
import api.ApiSuccess
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Base of the tests that run the app as a device does: the application the manifest names, its activities,
 * the stand-in server (StandInServer). Before the first application starts the device's key store is there;
 * after each test its screens close and the process-wide singletons are dropped, as a new process would have them.
 */
abstract class AppTestBase {
    companion object {
        @JvmStatic
        @BeforeClass
        fun device() {
            AndroidKeyStoreProvider.install()
            StandInServer.baseUrl()
        }
    }

    protected val app: XopozApplication get() = RuntimeEnvironment.getApplication() as XopozApplication

    /** The screens that the test's process opened and that are not destroyed yet. */
    private val screens = mutableListOf<Activity>()

    @Before
    fun trackScreens() {
        app.registerActivityLifecycleCallbacks(Screens())
    }

    @After
    fun endProcess() {
        shadowOf(Looper.getMainLooper()).idle()  // what the screens posted (a recreate) runs first
        // the process's screens close with it, and with them their coroutines (a later test's session met them)
        val inst = InstrumentationRegistry.getInstrumentation()
        screens.reversed().forEach { a ->
            val state = (a as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.DESTROYED
            if (state.isAtLeast(Lifecycle.State.RESUMED)) inst.callActivityOnPause(a)
            if (state.isAtLeast(Lifecycle.State.STARTED)) inst.callActivityOnStop(a)
            if (state.isAtLeast(Lifecycle.State.CREATED)) inst.callActivityOnDestroy(a)
        }
        screens.clear()
        shadowOf(Looper.getMainLooper()).idle()
        MapFragment.lastCenter = null  // the map's view that its tab kept for the process (a saved centre is its only gate)
        // the crash handler that the application put in front of the previous one ends with its process
        Thread.setDefaultUncaughtExceptionHandler(XopozApplication::class.java.getDeclaredField("_previousCrashHandler")
            .apply { isAccessible = true }.get(app) as Thread.UncaughtExceptionHandler?)
        forget(StorageHub::class.java, "instance")
        forget(ApiClientProvider::class.java, "instance")
        (forget(XopozDatabase::class.java, "INSTANCE") as XopozDatabase?)?.close()
        MainUser.clearAuth()
        LocationService._serviceInstance = null
        LocationService._isServiceRunning = false  // a service that a test left running ends with its process
        SecureKeyStore.activeDevSecId = null  // the process cache of the active device
        SecureKeyStore.hasActiveDevice = false
        SyncRepository.warmUp()  // the process cache of the team devices
        forget(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")  // holds the first test's application
        androidx.work.impl.WorkManagerImpl.setDelegate(null)  // a WorkManager a test initialised holds that test's application
    }

    private fun forget(owner: Class<*>, name: String): Any? {
        val field = owner.getDeclaredField(name).apply { isAccessible = true }
        return field.get(null).also { field.set(null, null) }
    }

    /** Runs the main looper until [done] holds: the app's coroutines and the server answer meanwhile. */
    protected fun waitFor(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The tab [type] that the main screen's navigation shows, once [ready] holds for it. */
    protected fun <T : androidx.fragment.app.Fragment> shownTab(main: MainActivity, type: Class<T>, ready: (T) -> Boolean): T {
        var tab: T? = null
        waitFor("the ${type.simpleName}") {
            val host = main.supportFragmentManager.findFragmentById(com.calvivan.xopoz.R.id.nav_host_fragment)!!
            tab = type.cast(host.childFragmentManager.primaryNavigationFragment?.takeIf { type.isInstance(it) })
            tab?.let(ready) == true
        }
        return tab!!
    }

    /** The next activity that [from] started, once it started one. */
    protected fun nextStarted(from: Activity, what: String = "an activity to start"): Intent {
        var next: Intent? = null
        waitFor(what) { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** A new account on the stand-in server, verified through the link the server printed (the app's client). */
    protected fun newAccount(password: String = "secret-1"): String = runBlocking {
        val login = "u${UUID.randomUUID().toString().take(8)}@team.example"
        val api = ApiClientProvider.create(app._envData as SecureKeyStore)
        api.register(Credentials(login, password)).ok()
        api.verify(StandInServer.token("verify", login)).ok()
        login
    }

    /** Signs in through the launcher's form as a user does; the main screen it opens, started. */
    protected fun signIn(login: String, password: String = "secret-1"): MainActivity {
        val form = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        form._binding.emailInput.setText(login)
        form._binding.passwordInput.setText(password)
        form._binding.loginButton.performClick()
        val main = nextStarted(form, "the main screen after signing in")
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
    }

    private inner class Screens : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { screens += activity }
        override fun onActivityDestroyed(activity: Activity) { screens -= activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    }

    protected fun <T> ApiResult<T>.ok(): T = (this as? ApiSuccess<T>)?.value ?: throw AssertionError((this as ApiFailure<T>).message)
}
