/*
 * Keeps a whole backend in memory and answers every ApiService call from it, so all data lasts
 * only as long as this instance. Users and passwords are keyed by login, and the login itself
 * serves as the verification and reset token. session() signs a JWT from the bundled
 * app_config.properties, makes that user the current one and issues a single-use refresh token;
 * every call that needs a signed-in user goes through user(), which throws while nobody is signed
 * in. Devices, team positions, queued messages, the POI tree and support tickets live in plain
 * lists and maps that the matching calls change in place.
 */
package com.calvivan.xopoz.api

import app.location.DeviceStore
import app.logging.AppLogger
import app.remote.ApiService
import app.remote.TicketStorage
import app.remote.validateAccount
import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.model.AuthData
import com.calvivan.xopoz.model.CommentOrigin
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.DeviceStats
import com.calvivan.xopoz.model.License
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.PagedResult
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PoiRoot
import com.calvivan.xopoz.model.Pong
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.TicketAttachmentDto
import com.calvivan.xopoz.model.TicketCommentDto
import com.calvivan.xopoz.model.TicketDetails
import com.calvivan.xopoz.model.TicketStatus
import com.calvivan.xopoz.model.TicketSummary
import com.calvivan.xopoz.model.User
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.model.UserProfile
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Properties
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The TEST environment's backend: every server operation answered from memory, for this run of the app only.
 * Accounts are validated 3 s after registering (validateAccount), as the e-mail link would do.
 */
class FakeApiService(@JvmField val envData: DeviceStore) : ApiService {

    /** A team as the fake keeps it: its id, its info and its challenge. */
    data class TeamJson(val teamId: String, val info: TeamInfo, var challenge: String = "")

    /**
     * Keyed by login, like users. register fills both maps, deleteAccount empties both, and
     * authenticate compares the stored text with the submitted password.
     */
    private val passwords = mutableMapOf<String, String>()
    /**
     * verifyEmailWithPassword and confirmPasswordReset also look up this map with their token, so
     * a login doubles as its own token.
     */
    private val users = mutableMapOf<String, User>()
    /**
     * Set by every session() call and cleared by logout and deleteAccount. While it is null,
     * user() throws "Unauthorized".
     */
    private var currentUser: User? = null
    /**
     * Maps each issued refresh token to its user. refreshToken removes the entry it uses, and
     * logout and deleteAccount drop every entry.
     */
    private val refreshTokens = mutableMapOf<String, User>()
    /**
     * registerDevice keeps at most one entry per hardwareId.
     */
    private val devices = mutableListOf<DeviceDetails>()
    private val teams = mutableListOf<TeamJson>()
    /**
     * Each team's position list, newest first, because both push calls insert at index 0.
     */
    private val positions = mutableMapOf<String, MutableList<PozSec>>()
    /**
     * A queue that getMessages, and ping through it, hands out once and then empties.
     */
    private val messages = mutableListOf<MsgSec>()
    /**
     * setGroups replaces this whole root on every POI change; nothing edits it in place.
     */
    private var poiRoot = PoiRoot(emptyList())
    /**
     * Holds tickets, comments and attachments. Writes cast its maps to mutable maps.
     */
    private val ticketStorage = TicketStorage()

    /**
     * Random UUID text used for every id this class creates, including refresh tokens.
     */
    private fun newId() = UUID.randomUUID().toString()

    /** An access token the app's JWTValidator accepts: HS256 with the secret, issuer and audience of app_config.properties. */
    private fun session(user: User): AuthData {
        // The config is reloaded on each call. If readAsset returns null, the properties stay
        // empty, so issuer and audience are written into the claims as the text null.
        val config = Properties()
        envData.readAsset("app_config.properties")?.let { config.load(it.inputStream()) }
        // JWT segments use unpadded URL-safe Base64.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // iat and exp are seconds since the epoch. exp is one hour later, which matches the 3600 s
        // expiry returned below.
        val now = System.currentTimeMillis() / 1000
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = encoder.encodeToString(
            """{"iss":"${config.getProperty("jwt.issuer")}","aud":"${config.getProperty("jwt.audience")}","sub":"${user.secId}","iat":$now,"exp":${now + 3600}}""".toByteArray()
        )
        // The signature covers exactly "header.claims" as ASCII bytes, keyed with jwt.secret.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(config.getProperty("jwt.secret", "").toByteArray(), "HmacSHA256"))
        val signature = encoder.encodeToString(mac.doFinal("$header.$claims".toByteArray()))
        // Minting a token also signs the user in.
        currentUser = user
        val refreshToken = newId().also { refreshTokens[it] = user }
        // 30L * 24 * 3600 = 2,592,000 s, which is thirty days, the lifetime reported for the
        // refresh token.
        return AuthData(user, "$header.$claims.$signature", "Bearer", 3600, refreshToken, 30L * 24 * 3600)
    }

    private fun user(): User = currentUser ?: throw Exception("Unauthorized")

    /** A plain GET of [url]; the body, or the failure's message. */
    suspend fun httpGet(url: String): String = withContext(Dispatchers.IO) {
        // Failures never propagate. The caller gets either the body or the exception's message as
        // the same String, and a non-2xx response also ends up here because reading inputStream
        // throws.
        try {
            (URL(url).openConnection() as HttpURLConnection).inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            AppLogger.warn(e, "FakeApiService: GET $url failed")
            e.message ?: e.toString()
        }
    }

    override suspend fun register(credentials: Credentials) {
        // A login can be registered only once.
        if (users.containsKey(credentials.login)) throw Exception("Registration failed: Email already registered")
        // The display name is the part of the login before '@', or the whole login if it has no
        // '@'. The ticker is its first three letters in upper case, so "tracker7" gives "TRA".
        val name = credentials.login.substringBefore('@')
        users[credentials.login] = User(newId(), credentials.login, name, name.take(3).uppercase())
        passwords[credentials.login] = credentials.password
        validateAccount(credentials.login)
    }

    override suspend fun verifyEmailWithPassword(token: String): AuthData =
        session(users[token] ?: throw Exception("Verification failed: Invalid token"))

    override suspend fun authenticate(credentials: Credentials): AuthData {
        // For an unknown login the stored password is null and never equals the submitted one, so
        // getValue below always finds the user.
        if (passwords[credentials.login] != credentials.password) throw Exception("Login failed: Invalid credentials")
        return session(users.getValue(credentials.login))
    }

    // a refresh token is good once, as on the server
    override suspend fun refreshToken(refreshToken: String): AuthData =
        session(refreshTokens.remove(refreshToken) ?: throw Exception("RefreshToken failed: invalid token"))

    /**
     * Returns whether someone was signed in, then signs out and invalidates every refresh token.
     */
    override suspend fun logout(): Boolean = (currentUser != null).also { currentUser = null; refreshTokens.clear() }

    override suspend fun resetPassword(email: String) {
        // Only checks that the login exists; nothing is stored or sent.
        if (!users.containsKey(email)) throw Exception("ResetPassword failed: Unknown email")
    }

    override suspend fun confirmPasswordReset(token: String, newPassword: String): AuthData {
        val user = users[token] ?: throw Exception("ConfirmPasswordReset failed: Invalid token")
        // The new password arrives Base64-encoded and is stored decoded, which is the form
        // authenticate compares against.
        passwords[token] = String(Base64.getDecoder().decode(newPassword))
        return session(user)
    }

    override suspend fun changePassword(newPassword: String) {
        // The password is stored exactly as given, with no decoding.
        passwords[user().login] = newPassword
    }

    override suspend fun deleteAccount(): Boolean {
        // Devices, teams, positions and tickets of the deleted user are left in place.
        val user = user()
        users.remove(user.login)
        passwords.remove(user.login)
        currentUser = null
        refreshTokens.clear()
        return true
    }

    override suspend fun getProfile(): UserProfile = user().let { UserProfile(it.secId, it.displayName, it.ticker) }

    override suspend fun updateProfile(userDetails: UserDetails): UserProfile {
        // A null ticker keeps the old one. The display name is always replaced, and secId and
        // login stay the same.
        val user = user().copy(displayName = userDetails.displayName, ticker = userDetails.ticker ?: user().ticker)
        // Written back under the login so a later authenticate returns the updated profile.
        users[user.login] = user
        currentUser = user
        return UserProfile(user.secId, user.displayName, user.ticker)
    }

    /** A stand-in for the licence server: it always refuses. */
    override suspend fun getLicense(): License = throw Exception("getLicense failed: the fake backend issues no licence")

    override fun pushPozToTeam(teamSecId: String, pozSec: PozSec): Boolean {
        // Prepending keeps each team's list newest first.
        positions.getOrPut(teamSecId) { mutableListOf() }.add(0, pozSec)
        return true
    }

    override fun pushPozesToTeam(teamSecId: String, pozSecs: List<PozSec>) {
        // Reversing before inserting at the front matches single pushes in order: pushing [a, b,
        // c] onto [z] gives [c, b, a, z].
        positions.getOrPut(teamSecId) { mutableListOf() }.addAll(0, pozSecs.reversed())
    }

    override suspend fun registerDevice(deviceDetails: DeviceDetails?): DeviceDetails {
        val details = deviceDetails ?: throw Exception("RegisterDevice failed: no device")
        // Registering a hardwareId again returns the stored device unchanged, keeping its secId
        // and ignoring the new details. A new hardwareId gets a fresh secId.
        val device = devices.firstOrNull { it.hardwareId == details.hardwareId } ?: details.copy(secId = newId())
        // Removing before adding keeps one entry per hardwareId and moves it to the end of the
        // list.
        devices.removeAll { it.hardwareId == details.hardwareId }
        devices.add(device)
        return device
    }

    /**
     * True only if some device had that secId.
     */
    override suspend fun deleteDevice(deviceDetails: DeviceDetails): Boolean = devices.removeAll { it.secId == deviceDetails.secId }

    /**
     * The stats are accepted and discarded.
     */
    override suspend fun pushStatsToBackend(deviceStats: DeviceStats): Boolean = true

    override suspend fun updateDevice(deviceDetails: DeviceDetails?): DeviceDetails {
        val details = deviceDetails ?: throw Exception("UpdateDevice failed: no device")
        // An unknown secId changes nothing, yet the details are still returned.
        devices.replaceAll { if (it.secId == details.secId) details else it }
        return details
    }

    // every position the fake holds was pushed by this app's device
    override suspend fun deleteHistoryOfDevice(): Boolean = true.also { positions.clear() }

    override suspend fun getDevices(): List<DeviceDetails> = devices.toList()

    override suspend fun getTeamDevices(teamSecId: String, since: DateTime?): List<TeamDeviceSec> {
        val user = user()
        // Every registered device is reported for any team id. Each gets the whole team position
        // list filtered by since, a last-active time of now, and the current user as owner.
        return devices.map {
            TeamDeviceSec(it.secId ?: "", it.manufacturer, it.model, it.displayName, it.ticker, it.color,
                positions[teamSecId].orEmpty().filter { since == null || it.timestamp.isAfter(since) }, DateTime.now(), user.secId, user.displayName, user.ticker, teamSecId)
        }
    }

    override suspend fun listUserTickets(page: Int, pageSize: Int, sortBy: String?, sortDirection: String): PagedResult<TicketSummary> {
        // Tickets are sorted by ISO text, newest update first; the text orders chronologically
        // only while all timestamps share one format and offset.
        val all = ticketStorage.tickets.values.map { it as TicketDetails }.sortedByDescending { it.updatedAt.toIsoDateTime() }
        // Pages start at 1: page 2 with size 10 skips 10 and takes 10. Page 0 makes the drop count
        // negative, so drop throws IllegalArgumentException.
        val items = all.drop((page - 1) * pageSize).take(pageSize).map {
            TicketSummary(it.secId, it.userSecId, it.subject, it.status, it.priority, it.ticketType, it.category, it.createdAt, it.updatedAt)
        }
        // Ceiling division: 21 tickets at size 10 give (21 + 9) / 10 = 3 pages. A pageSize of 0
        // throws ArithmeticException here.
        return PagedResult(items, all.size, page, pageSize, (all.size + pageSize - 1) / pageSize)
    }

    /**
     * The timeout is ignored. Each ping drains the message queue through getMessages.
     */
    override suspend fun ping(timeoutMilliSec: Int): Pong = Pong(true, System.currentTimeMillis(), getMessages())

    /**
     * The copy is taken before clearing, so each message is delivered exactly once.
     */
    override suspend fun getMessages(): List<MsgSec> = messages.toList().also { messages.clear() }

    override suspend fun sendMessage(msgSec: MsgSec): Boolean = messages.add(msgSec)

    override suspend fun createTeam(teamName: String): TeamInfo {
        // The id exists only after TeamJson is built, so the info is copied to carry it. The
        // stored and the returned info both hold the team id.
        val team = TeamJson(newId(), TeamInfo("", teamName, true))
        val info = team.info.copy(secId = team.teamId)
        teams.add(team.copy(info = info))
        return info
    }

    override suspend fun setTeamChallenge(teamSecId: String, challenge: String): Boolean {
        // An unknown team is a no-op and makes the result false.
        teams.firstOrNull { it.teamId == teamSecId }?.challenge = challenge
        return teams.any { it.teamId == teamSecId }
    }

    override suspend fun joinTeam(teamSecId: String, code: String): Boolean {
        // Succeeds on a matching challenge without changing any stored state.
        val team = teams.firstOrNull { it.teamId == teamSecId } ?: throw Exception("Team not found")
        if (team.challenge != code) throw Exception("Invalid challenge")
        return true
    }

    /**
     * Removes the team itself from the list, exactly as deleteTeam does.
     */
    override suspend fun leaveTeam(teamSecId: String): Boolean = teams.removeAll { it.teamId == teamSecId }

    override suspend fun deleteTeam(teamSecId: String): Boolean = teams.removeAll { it.teamId == teamSecId }

    override suspend fun updateTeam(teamSecId: String, teamInfo: TeamInfo): Boolean {
        // The info is replaced wholesale and the challenge is kept. The secId inside teamInfo is
        // not checked against teamSecId.
        teams.replaceAll { if (it.teamId == teamSecId) it.copy(info = teamInfo) else it }
        return teams.any { it.teamId == teamSecId }
    }

    override suspend fun getTeams(): List<TeamInfo> = teams.map { it.info }

    override suspend fun getPoiRoot(): PoiRoot = poiRoot

    override suspend fun updatePoiRoot(root: PoiRoot): Boolean {
        poiRoot = root
        return true
    }

    /**
     * Compared as ISO text; true only when the root was updated strictly after since.
     */
    override suspend fun hasRootUpdateSince(since: DateTime): Boolean =
        poiRoot.updatedAt.toIsoDateTime() > since.toIsoDateTime()

    /**
     * The root is rebuilt from the group list alone, so every other PoiRoot property takes its
     * constructor default.
     */
    private fun setGroups(groups: List<PoiGroup>): Boolean {
        poiRoot = PoiRoot(groups)
        return true
    }

    /**
     * No secId check is made, so two groups can end up sharing one.
     */
    override suspend fun createPoiGroup(group: PoiGroup): Boolean = setGroups(poiRoot.groups + group)

    override suspend fun updatePoiGroup(group: PoiGroup): Boolean =
        setGroups(poiRoot.groups.map { if (it.secId == group.secId) group else it })

    override suspend fun deletePoiGroup(groupSecId: String): Boolean = setGroups(poiRoot.groups.filter { it.secId != groupSecId })

    /**
     * If no group has groupSecId, the POI is dropped and the result is still true.
     */
    override suspend fun createPoi(groupSecId: String, poi: Poi): Boolean =
        setGroups(poiRoot.groups.map { if (it.secId == groupSecId) it.copy(points = it.points + poi) else it })

    override suspend fun updatePoi(poi: Poi): Poi {
        // Replaced in every group that holds a POI with that secId.
        setGroups(poiRoot.groups.map { group -> group.copy(points = group.points.map { if (it.secId == poi.secId) poi else it }) })
        return poi
    }

    override suspend fun deletePoi(poiSecId: String): Boolean =
        setGroups(poiRoot.groups.map { group -> group.copy(points = group.points.filter { it.secId != poiSecId }) })

    override suspend fun movePoi(poiSecId: String, toGroupSecId: String): Boolean {
        // Takes the first match across all groups. deletePoi then removes every copy. If the
        // target group does not exist, createPoi adds nothing and the POI is gone, though true is
        // returned.
        val poi = poiRoot.groups.flatMap { it.points }.firstOrNull { it.secId == poiSecId } ?: throw Exception("movePoi failed: no POI")
        deletePoi(poiSecId)
        return createPoi(toGroupSecId, poi)
    }

    /**
     * A missing id stays null through the nullable cast, so the elvis throws "Ticket not found".
     */
    private fun ticket(ticketSecId: String) = ticketStorage.tickets[ticketSecId] as TicketDetails? ?: throw Exception("Ticket not found")

    @Suppress("UNCHECKED_CAST")
    override suspend fun createTicket(ticket: SupportTicket): String {
        // A new ticket starts OPEN with no comments, and createdAt and updatedAt are both now.
        val id = newId()
        (ticketStorage.tickets as MutableMap<String, TicketDetails>)[id] = TicketDetails(
            id, user().secId, ticket.subject, ticket.description, TicketStatus.OPEN, ticket.priority, ticket.ticketType,
            ticket.category, metadata = ticket.metadata, createdAt = DateTime.now(), updatedAt = DateTime.now(), comments = emptyList()
        )
        return id
    }

    override suspend fun getTicketById(ticketSecId: String): TicketDetails = ticket(ticketSecId)

    override suspend fun deleteTicket(ticketSecId: String) {
        // Looked up first so an unknown id throws instead of being ignored.
        ticket(ticketSecId)
        ticketStorage.tickets.remove(ticketSecId)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun closeTicket(ticketSecId: String) {
        (ticketStorage.tickets as MutableMap<String, TicketDetails>)[ticketSecId] =
            ticket(ticketSecId).copy(status = TicketStatus.CLOSED, closedAt = DateTime.now(), updatedAt = DateTime.now())
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun addComment(ticketId: String, request: AddCommentRequest?): TicketDetails {
        // A null request gives an empty comment. The author is the signed-in user, so user()
        // throws if nobody is signed in.
        val comment = TicketCommentDto(newId(), ticketId, user().secId, request?.content ?: "", CommentOrigin.CUSTOMER, false, DateTime.now())
        (ticketStorage.comments as MutableMap<String, TicketCommentDto>)[comment.commentId] = comment
        // The comment is stored both in the comment map and on the ticket. Bumping updatedAt moves
        // the ticket to the top of listUserTickets.
        val details = ticket(ticketId).let { it.copy(comments = it.comments + comment, updatedAt = DateTime.now()) }
        (ticketStorage.tickets as MutableMap<String, TicketDetails>)[ticketId] = details
        return details
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun uploadAttachment(ticketId: String, fileName: String, contentType: String, data: ByteArray): TicketAttachmentDto {
        // Checked first so that nothing is stored for an unknown ticket.
        ticket(ticketId)
        val id = newId()
        // Only the byte count is kept; the location is the text "memory:" followed by the new id.
        val attachment = TicketAttachmentDto(id, ticketId, fileName, data.size.toLong(), contentType, "memory:$id", user().secId, DateTime.now())
        (ticketStorage.attachments as MutableMap<String, Any>)[id] = attachment
        return attachment
    }
}
