package app.remote

import org.robolectric.annotation.Config
import android.app.Application
import api.ApiFailure
import api.ApiResult
import api.ApiSuccess
import api.RemoteApiClient
import app.core.AppConfig
import app.core.Environment
import app.location.SecureKeyStore
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.StandInServer

/** The app's own client, as ApiClientProvider builds it in the DEV environment, against stubs/server.py. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class NetworkLayerTest {
    private lateinit var store: SecureKeyStore
    private lateinit var api: RemoteApiClient

    @Before
    fun client() {
        StandInServer.baseUrl()
        keystore.AndroidKeyStoreProvider.install()
        store = SecureKeyStore(RuntimeEnvironment.getApplication())
        // The environment is set and the cached provider instance cleared before create. Otherwise
        // a client built for an earlier test's store or environment could be reused.
        AppConfig.environment = Environment.DEV
        ApiClientProvider.instance = null
        api = ApiClientProvider.create(store)
    }

    // the key store and the hub open the process-wide database: close it and forget both after each test
    @After
    fun forgetDatabase() {
        // Closing and nulling the private INSTANCE makes the next getDatabase open a new one.
        // Clearing the hub lets getInstance bind the next test's store.
        val field = com.calvivan.xopoz.dto.XopozDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as com.calvivan.xopoz.dto.XopozDatabase?)?.close()
        field.set(null, null)
        app.storage.StorageHub.instance = null
    }

    /**
     * A failure becomes an AssertionError carrying its message, so the server's text shows in the
     * report.
     */
    private fun <T> ApiResult<T>.ok(): T = (this as? ApiSuccess<T>)?.value ?: throw AssertionError((this as ApiFailure<T>).message)

    /** A new verified account, signed in as MainUser the way the login code does. */
    private suspend fun account(password: String = "pw-1"): Pair<String, AuthData> {
        // A random prefix keeps logins unique on a server shared by all tests.
        val login = "u${UUID.randomUUID().toString().take(8)}@team.example"
        api.register(Credentials(login, password)).ok()
        val session = api.verify(StandInServer.token("verify", login)).ok()
        // Later calls carry this user's token.
        MainUser.INSTANCE.setAuthenticatedUser(session.user, session.access_token)
        return login to session
    }

    private suspend fun device(name: String): String {
        // Registration must return a secId. Activating it makes this the device of later calls.
        val secId = api.registerDevice(DeviceDetails(name, null, "Acme", "One", name, name.take(3), 7)).ok().secId!!
        store.activateDevice(secId)
        return secId
    }

    @Test
    fun registerVerifyAndLoginGiveASessionTheAppAccepts() = runBlocking<Unit> {
        val (login, verified) = account()
        val session = api.authenticate(Credentials(login, "pw-1")).ok()

        // decodeJWT checks the signature against the store and returns the claims. Its sub claim
        // is the user's secId.
        val claims = JWTValidator.decodeJWT(store, session.access_token)
        assertNotNull(claims)
        assertEquals(verified.user.secId, claims!!["sub"])
        assertFalse(JWTValidator.isExpired(claims))
        // a token signed with another key is refused
        val (header, body, _) = session.access_token.split('.')
        // Only the signature part is replaced, so the refusal comes from the signature check
        // alone.
        assertEquals(null, JWTValidator.decodeJWT(store, "$header.$body.c2lnbmF0dXJl"))
    }

    @Test
    fun wrongPasswordGivesTheServersErrorText() = runBlocking<Unit> {
        val (login, _) = account()
        val result = api.authenticate(Credentials(login, "not-the-password"))
        // The message doubles as the assertion message, so a mismatch shows the real text.
        assertTrue((result as ApiFailure).message, result.message.contains("Wrong e-mail address or password"))
    }

    @Test
    fun unauthorizedCallRefreshesTheSession() = runBlocking<Unit> {
        val (_, session) = account()
        device("phone") // the session cache is sealed with the active device's key
        val ctx = RuntimeEnvironment.getApplication()
        // The hub is built so the refresh path can read the session saved next.
        app.storage.StorageHub.getInstance(store, com.calvivan.xopoz.dto.XopozDatabase.getDatabase(ctx, ctx.cacheDir))
        app.storage.StorageHubProvider.get().sessionStore.saveAuthData(session)
        // The token is replaced with one the server refuses, forcing a 401.
        MainUser.INSTANCE.setAuthenticatedUser(session.user, "expired-or-revoked")

        assertTrue(api.getTeams() is ApiFailure) // the 401 is handed on, not retried
        // The renewal happens during the failed call: MainUser now holds a new, verifiable token,
        // and the next getTeams succeeds.
        val renewed = MainUser.INSTANCE.authToken
        assertNotEquals("expired-or-revoked", renewed)
        assertNotNull(JWTValidator.decodeJWT(store, renewed!!))
        api.getTeams().ok()
    }

    @Test
    fun anotherUsersDeviceIsForgottenOnTheServersDeviceCheck() = runBlocking<Unit> {
        account()
        val phone = device("phone")
        // This loads the phone's local key, so the final check sees it removed.
        store.getLocalDeviceKey()
        val ctx = RuntimeEnvironment.getApplication()
        app.storage.StorageHub.getInstance(store, com.calvivan.xopoz.dto.XopozDatabase.getDatabase(ctx, ctx.cacheDir))
        account() // another user signs in on this phone, whose device belongs to the first

        // The server's device check fails. The session, the active device and that device's key
        // are all cleared.
        assertTrue(api.getTeams() is ApiFailure)
        assertEquals(null, MainUser.INSTANCE.authToken)
        assertEquals(null, store.getActiveDevSecId())
        assertFalse(ctx.getSharedPreferences("xopoz_crypto_keys", 0).contains("key_local_device_$phone"))
    }

    @Test
    fun poiAndMessagePostedByOneDeviceAreReadByAnother() = runBlocking<Unit> {
        val (_, first) = account()
        val firstDevice = device("first")
        val team = api.createTeam("Rescue").ok()
        // The same challenge later lets the second account join.
        api.setTeamChallenge(team.secId, "challenge-1").ok()
        // The group is public and tied to the team, so members can read it.
        val group = PoiGroup(UUID.randomUUID().toString(), name = "Huts", isPrivate = false, teamSecId = team.secId)
        assertTrue(api.createPoiGroup(group).ok())
        assertTrue(api.createPoi(group.secId, Poi("poi-1", "Hut", latitude = 60.5, longitude = 10.25, radius = 50, updatedBy = first.user.secId)).ok())

        val (_, second) = account()
        val secondDevice = device("second")
        assertTrue(api.joinTeam(team.secId, "challenge-1").ok())

        // The first account and device are switched back in to send the team message.
        MainUser.INSTANCE.setAuthenticatedUser(first.user, first.access_token)
        store.activateDevice(firstDevice)
        val message = MsgSec(UUID.randomUUID().toString(), firstDevice, null, team.secId, MsgType.CHAT, "cGF5bG9hZA==", DateTime.now())
        assertTrue(api.sendMessage(message).ok())

        MainUser.INSTANCE.setAuthenticatedUser(second.user, second.access_token)
        store.activateDevice(secondDevice)
        // The second account reads exactly that message.
        assertEquals(listOf(message.secId), api.getMessages().ok().map { it.secId })
        // The group is picked out of the POI root and must hold the one POI.
        val points = api.getPoiRoot().ok().groups.single { it.secId == group.secId }.points
        assertEquals(listOf("Hut"), points.map { it.name })
    }
}
