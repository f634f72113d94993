package app.storage

import org.robolectric.annotation.Config
import android.app.Application
import api.ApiFailure
import api.ApiResult
import api.ApiSuccess
import api.RemoteApiClient
import app.core.AppConfig
import app.core.Environment
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import keystore.AndroidKeyStoreProvider
import testsupport.StandInServer

/** The POI push jobs (Fire*) that PoiRepository starts, against stubs/server.py. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class PoiPushTest {
    @After
    fun forget() {
        // The hub's database is closed before the singletons are cleared, so the next test opens a
        // new one.
        StorageHub.instance?.database?.close()
        XopozDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        StorageHub.instance = null
    }

    /**
     * Unwraps a success, or fails the test with the failure's message; a result that is neither
     * success nor failure ends in a ClassCastException.
     */
    private fun <T> ApiResult<T>.ok(): T = (this as? ApiSuccess<T>)?.value ?: throw AssertionError((this as ApiFailure<T>).message)

    /**
     * Polls every 50 ms and throws a timeout after 10 seconds, so a push that never completes
     * fails the test instead of hanging it.
     */
    private suspend fun waitUntil(done: suspend () -> Boolean) = withTimeout(10_000) { while (!done()) delay(50) }

    @Test
    fun poiSavedAndMovedLocallyReachesTheServerInItsNewGroup() = runBlocking<Unit> {
        // Called for its effect only; the URL it returns is not kept.
        StandInServer.baseUrl()
        AndroidKeyStoreProvider.install()
        val ctx = RuntimeEnvironment.getApplication()
        val store = SecureKeyStore(ctx)
        AppConfig.environment = Environment.DEV
        // Clearing the cached client makes create build a new one for the DEV environment just
        // set.
        ApiClientProvider.instance = null
        val api: RemoteApiClient = ApiClientProvider.create(store)
        // A random login on each run keeps registration from clashing with accounts that earlier
        // runs left on the server.
        val login = "u${UUID.randomUUID().toString().take(8)}@team.example"
        api.register(Credentials(login, "pw-1")).ok()
        val session = api.verify(StandInServer.token("verify", login)).ok()
        MainUser.INSTANCE.setAuthenticatedUser(session.user, session.access_token)
        val hub = StorageHub.getInstance(store, XopozDatabase.getDatabase(ctx, ctx.cacheDir))
        // The device is registered with the server first, and the secId it returns becomes the
        // locally active device.
        store.activateDevice(api.registerDevice(DeviceDetails("phone", null, "Acme", "One", "phone", "PH", 7)).ok().secId!!)

        val pois = hub.mapStore
        val poi = pois.savePoi(45.0, 7.0, 20, "Huts", "Upper hut")
        pois.createPrivateGroup("Springs")
        // The groups are pushed and drained before the POI, whose push names its group by that
        // group's secId.
        pois.getUnsentGroups().forEach { pois.pushGroup(api, it) }
        waitUntil { pois.getUnsentGroups().isEmpty() }
        pois.pushPoiCreate(api, pois.getAllGroups().single { it.name == "Huts" }.secId, poi)
        waitUntil { pois.getUnsentPois().isEmpty() }

        // movePoiToFolder returns the target group's secId, which is passed straight to the push.
        pois.pushPoiToFolder(api, poi.secId, pois.movePoiToFolder(poi.secId, "Springs"))
        waitUntil { pois.getUnsentPois().isEmpty() }

        val groups = api.getPoiRoot().ok().groups
        // On the server, the POI must be in Springs only, with Huts left empty.
        assertEquals(listOf(poi.secId), groups.single { it.name == "Springs" }.points.map { it.secId })
        assertEquals(emptyList<Any>(), groups.single { it.name == "Huts" }.points)
    }
}
