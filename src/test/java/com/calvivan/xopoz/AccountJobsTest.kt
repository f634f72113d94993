/*
 * Drives the login, password-reset and main screens through Robolectric as a user would, with API
 * calls answered by StandInServer and the session kept in StorageHub's sessionStore. Most tests
 * first create and sign in an account, then drop MainUser's in-memory auth, so the next launch of
 * LoginActivity has only the cached session to go on. The helpers resolve printed links to the
 * activity the manifest declares, and forge HS256 access tokens with a chosen issue time to put an
 * expired session in the cache. Results arrive asynchronously, so checks poll with waitFor instead
 * of reading state once.
 */
package com.calvivan.xopoz

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.RemoteApiClient
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.remote.XopozApiClient
import app.storage.StorageHub
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.ui.settings.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestBase
import testsupport.StandInServer
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The account jobs of the login screens (issue 8), run as a user runs them against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppTestBase() {

    /**
     * A getter, so each use asks StorageHub for its current session store instead of holding one.
     */
    private val session get() = StorageHub.get().sessionStore
    /**
     * Builds a new client on every access from the app's env data.
     */
    private val api get() = ApiClientProvider.create(app._envData as SecureKeyStore)

    /**
     * setup() takes the activity through create, start and resume; a null intent leaves
     * Robolectric's default launch intent.
     */
    private fun launcher(intent: Intent? = null): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /** The activity the manifest picks for a link the stand-in server printed. */
    private fun open(link: String): Intent {
        // Intent filters must list every category an intent carries, so adding BROWSABLE matches
        // only activities that declare that category, as a browser's link would.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The !! fails the test at once if no activity in the manifest takes the link.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Makes the intent explicit so it can be passed to Robolectric.buildActivity.
        return intent.setClassName(target.packageName, target.name)
    }

    /** Waits until [from] started [screen] (other intents, such as a permission request, are passed over). */
    private fun assertStarts(from: Activity, screen: Class<out Activity>) =
        waitFor("${screen.simpleName} to start") { shadowOf(from).nextStartedActivity?.component?.className == screen.name }

    private fun assertOpensMain(from: Activity) = assertStarts(from, MainActivity::class.java)

    /**
     * Sets the fields directly without any click; callers still press loginButton themselves.
     */
    private fun LoginActivity.type(login: String, password: String) {
        _binding.emailInput.setText(login)
        _binding.passwordInput.setText(password)
    }

    /** An access token of the stand-in's form (its secret, issuer, audience), issued [issuedSecondsAgo] s ago for an hour. */
    private fun expiredToken(sub: String, issuedSecondsAgo: Long): String {
        // JWT segments are base64url without padding.
        val enc = Base64.getUrlEncoder().withoutPadding()
        // Times are in whole seconds; with issuedSecondsAgo = 7200, exp = iat + 3600 lies an hour
        // in the past.
        val iat = System.currentTimeMillis() / 1000 - issuedSecondsAgo
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString("""{"iss":"xopoz","aud":"xopoz-app","sub":"$sub","iat":$iat,"exp":${iat + 3600}}""".toByteArray())
        // The signature is HMAC-SHA256 over "head.body", keyed with the secret the doc comment
        // refers to, so the token's age is what makes it invalid, not its signature.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("xopoz-dev-secret".toByteArray(), "HmacSHA256")) }
        return "$head.$body." + enc.encodeToString(mac.doFinal("$head.$body".toByteArray()))
    }

    /** A signed-in account whose cached session now holds an access token issued [age] s ago, expired. */
    private fun expiredSession(age: Long = 7200): AuthData {
        // signIn leaves a cached session behind; clearAuth empties only the in-memory auth.
        signIn(newAccount())
        MainUser.clearAuth()
        val fresh = session.loadAuthData()!!
        // Only the access token is swapped; the refresh token from the real login stays valid. The
        // result is saved so the next launch reads it.
        return fresh.copy(access_token = expiredToken(fresh.user.secId, age)).also { session.saveAuthData(it) }
    }

    private fun assertFormShownAndSessionCleared(form: LoginActivity) {
        // The visible login button shows that the form stayed instead of redirecting.
        waitFor("the login form") { form._binding.loginButton.visibility == View.VISIBLE }
        // Drains every intent started so far; generateSequence stops at the first null.
        val started = generateSequence { shadowOf(form).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(MainActivity::class.java.name in started)
        assertNull(session.loadAuthData())
        assertFalse(MainUser.isAuthenticated())
    }

    @Test
    fun autoLoginWithAFreshCachedSessionGoesStraightToTheMainScreen() {
        val login = newAccount()
        signIn(login)
        MainUser.clearAuth()
        assertOpensMain(launcher())
        assertEquals(login, MainUser.currentUser.login)
    }

    @Test
    fun autoLoginRefreshesAnExpiredToken() {
        val expired = expiredSession()
        assertOpensMain(launcher())
        val renewed = session.loadAuthData()!!
        // A successful refresh rotates both the access token and the refresh token.
        assertNotEquals(expired.access_token, renewed.access_token)
        assertNotEquals(expired.refresh_token, renewed.refresh_token)
        // The renewed token is also loaded into MainUser, not only saved.
        assertEquals(renewed.access_token, MainUser.authToken)
    }

    @Test
    fun autoLoginOfflineGoesOnOnlyInsideTheGracePeriod() {
        val expired = expiredSession()
        // Replaces the shared client with one aimed at localhost:9, which this test treats as
        // offline.
        val offline = RemoteApiClient(XopozApiClient(app._envData as SecureKeyStore, "http://localhost:9"))
        ApiClientProvider.instance = offline
        assertOpensMain(launcher())
        // Inside the grace period the expired access token is kept as it is.
        assertEquals(expired.access_token, MainUser.authToken)

        // Issued longer ago than the refresh lifetime: the session is over.
        session.saveAuthData(expired.copy(access_token = expiredToken(expired.user.secId, expired.refresh_expires_in + 60)))
        MainUser.clearAuth()
        assertFormShownAndSessionCleared(launcher())
    }

    @Test
    fun autoLoginClearsTheSessionWhenTheServerRefusesTheRefresh() {
        val expired = expiredSession()
        // The server never issued "revoked", so it refuses the refresh.
        session.saveAuthData(expired.copy(refresh_token = "revoked"))
        assertFormShownAndSessionCleared(launcher())
    }

    @Test
    fun registerThenTheVerifyLinkLogsIn() {
        val form = launcher()
        // Switches the form into register mode.
        form._binding.switchModeText.performClick()
        assertEquals(form.getString(R.string.register_title), form._binding.tvTitle.text.toString())
        assertEquals(View.VISIBLE, form._binding.registerSection.visibility)

        val terms = form._binding.termsTextView.text as Spanned
        // single() also asserts that the terms text holds exactly one clickable span.
        terms.getSpans(0, terms.length, ClickableSpan::class.java).single().onClick(form._binding.termsTextView)
        assertEquals("https://vendor.example/app/terms-of-service.html", nextStarted(form).dataString)

        // nanoTime keeps each run's address unused on the server.
        val login = "r${System.nanoTime()}@team.example"
        form.type(login, "secret-1")
        form._binding.cbTerms.isChecked = true
        form._binding.loginButton.performClick()
        // The progress card means the form is waiting for the e-mail link, not signed in.
        waitFor("the wait for the e-mail link") { form._binding.progressCard.visibility == View.VISIBLE }
        assertNotNull(form.accountValidatedReceiver)

        // The token is the one the server recorded for this address's verification.
        val link = open("https://links.example/xopoz/activate/" + StandInServer.token("verify", login))
        // The manifest routes the activation link to LoginActivity, which then completes the
        // login.
        assertEquals(LoginActivity::class.java.name, link.component!!.className)
        assertOpensMain(launcher(link))
        assertEquals(login, session.loadAuthData()!!.user.login)
    }

    @Test
    fun theAccountValidatedBroadcastLogsIn() {
        val form = launcher()
        form._binding.switchModeText.performClick()
        val login = "b${System.nanoTime()}@team.example"
        form.type(login, "secret-1")
        form._binding.cbTerms.isChecked = true
        form._binding.loginButton.performClick()
        waitFor("the account-validated receiver") { form.accountValidatedReceiver != null }

        // Carries the same verification token the e-mail link would.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("com.calvivan.xopoz.ACCOUNT_VALIDATED").putExtra("payload", StandInServer.token("verify", login)))
        assertOpensMain(form)
        // The receiver is unregistered once it has been used.
        assertNull(form.accountValidatedReceiver)
        assertEquals(login, MainUser.currentUser.login)
    }

    @Test
    fun loginRegistersTheDeviceOnceThenSyncsIt() {
        val login = newAccount()
        signIn(login)
        val store = app._envData as SecureKeyStore
        val secId = store.getSecId()
        assertNotNull(secId)
        assertEquals(login, session.loadAuthData()!!.user.login)
        // A fresh account has no license.
        assertNull(com.calvivan.xopoz.model.LicenseManager.INSTANCE.getCurrentLicense())

        // The second login starts with the cached session gone. It must keep the same device id,
        // and the server must list exactly that one device.
        session.clearCache()
        MainUser.clearAuth()
        signIn(login)
        assertEquals(secId, store.getSecId())
        assertEquals(listOf(secId), runBlocking { api.getDevices().ok() }.map { it.secId })
    }

    @Test
    fun loginFormErrors() {
        val form = launcher()
        form.type("", "secret-1")
        form._binding.loginButton.performClick()
        assertEquals(form.getString(R.string.error_identifier_required), form._binding.errorText.text.toString())
        // A password of only whitespace counts as missing.
        form.type("someone@team.example", " ")
        form._binding.loginButton.performClick()
        assertEquals(form.getString(R.string.error_password_required), form._binding.errorText.text.toString())

        form.type(newAccount(), "wrong-password")
        form._binding.loginButton.performClick()
        // The form prefixes the server's message, so only the ending is compared.
        waitFor("the server's answer") { form._binding.errorText.text.endsWith("Wrong e-mail address or password") }
        // After a refused login the button is shown again so the user can retry.
        assertEquals(View.VISIBLE, form._binding.loginButton.visibility)

        // Register mode additionally requires an e-mail address, then the terms box.
        form._binding.switchModeText.performClick()
        form.type("not-an-address", "secret-1")
        form._binding.loginButton.performClick()
        assertEquals(form.getString(R.string.error_email_required), form._binding.errorText.text.toString())
        form.type("new@team.example", "secret-1")
        form._binding.loginButton.performClick()
        assertEquals(form.getString(R.string.login_terms_required), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgotPasswordSendsTheResetLink() {
        val login = newAccount()
        val form = launcher()
        // The typed login carries over to the forgot-password screen as its prefilled address.
        form.type(login, "")
        form._binding.requestLinkText.performClick()
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java, nextStarted(form)).setup().get()
        val b = screen._binding
        assertEquals(login, b.emailInput.text.toString())

        // Both an empty field and a text with no address form are rejected before any request.
        for (typed in listOf("", "no-address")) {
            b.emailInput.setText(typed)
            b.submitButton.performClick()
            assertEquals(screen.getString(R.string.forgot_password_error_invalid), b.messageText.text.toString())
        }
        b.emailInput.setText(login)
        b.submitButton.performClick()
        waitFor("the request's answer") { b.messageText.text.toString() == screen.getString(R.string.forgot_password_success) }
        // After success the button stays disabled, so the request cannot be sent twice from the
        // same screen.
        assertFalse(b.submitButton.isEnabled)
        assertTrue(StandInServer.token("reset", login).isNotEmpty())
    }

    private fun requestReset(login: String): String {
        // Asks the server to send the reset mail, then builds the link from the token it recorded.
        runBlocking { api.requestPasswordReset(login).ok() }
        return "https://deeplink.example/xopoz/reset-password/" + StandInServer.token("reset", login)
    }

    @Test
    fun theResetLinkSetsANewPassword() {
        val login = newAccount()
        val link = open(requestReset(login))
        assertEquals(ResetPasswordActivity::class.java.name, link.component!!.className)
        val screen = Robolectric.buildActivity(ResetPasswordActivity::class.java, link).setup().get()
        // The lock field takes the new password.
        screen._binding.lock.setText("secret-2")
        screen._binding.primary.performClick()
        assertStarts(screen, LoginActivity::class.java)
        assertEquals(screen.getString(R.string.reset_password_success), screen._binding.message.text.toString())
        // The final check is that the new password now authenticates.
        runBlocking { api.authenticate(Credentials(login, "secret-2")).ok() }
    }

    @Test
    fun badResetLinks() {
        // A link whose path is not reset-password is rejected at once with a toast, and the screen
        // closes.
        val broken = Robolectric.buildActivity(ResetPasswordActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/xopoz/other/abc"))).setup().get()
        assertEquals(broken.getString(R.string.reset_password_invalid_link), ShadowToast.getTextOfLatestToast())
        assertTrue(broken.isFinishing)

        // A well-formed link is accepted locally; only the server's refusal on submit exposes the
        // unknown token.
        val used = Robolectric.buildActivity(ResetPasswordActivity::class.java,
            open("https://deeplink.example/xopoz/reset-password/not-a-sent-token")).setup().get()
        used._binding.lock.setText("secret-4")
        used._binding.primary.performClick()
        waitFor("the refusal") { used._binding.message.text.toString() == used.getString(R.string.reset_password_failed) }
    }

    /** Back on the login form with the session gone, here and on the server (the old token is refused). */
    private fun assertLoggedOut(main: MainActivity, user: com.calvivan.xopoz.model.User, token: String) {
        assertStarts(main, LoginActivity::class.java)
        assertFormShownAndSessionCleared(launcher())
        // Puts the old token back in memory so the next API call is sent with it.
        MainUser.setAuthenticatedUser(user, token)
        assertTrue(runBlocking { api.getDevices() } is api.ApiFailure)
    }

    @Test
    fun logoutFromTheRegistrationDialog() {
        // Signed in, but the device is not registered: the main screen asks to log out.
        val data = runBlocking { api.authenticate(Credentials(newAccount(), "secret-1")).ok() }
        MainUser.setAuthenticatedUser(data.user, data.access_token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity shows the registration dialog on start.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.logoutButton).performClick()
        assertLoggedOut(main, data.user, data.access_token)
    }

    @Test
    fun logoutFromSettings() {
        val main = signIn(newAccount())
        val user = MainUser.currentUser
        val token = MainUser.authToken!!
        (main.binding.navView as BottomNavigationView).selectedItemId = R.id.settings
        // Waits until the settings fragment is on screen and its binding exists before pressing
        // the profile button.
        shownTab(main, SettingsFragment::class.java) { it.binding != null }.binding!!.profileSecondaryButton.performClick()
        (ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertLoggedOut(main, user, token)
    }
}
