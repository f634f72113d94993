/*
 * Turns calls on the backend interface into ApiResult values through one private wrapper, so
 * callers branch on ApiSuccess or ApiFailure rather than catching exceptions. Many public methods
 * are second names that simply run another method of the class, so both names get the same
 * wrapping, and any change to the target reaches both. The typealiases at the end give the class
 * more names in package api. The class holds no state beyond the backend reference.
 */
package api

import com.calvivan.xopoz.model.AddCommentRequest
import com.calvivan.xopoz.model.AuthData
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
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.TicketAttachmentDto
import com.calvivan.xopoz.model.TicketDetails
import com.calvivan.xopoz.model.TicketSummary
import com.calvivan.xopoz.model.UserDetails
import com.calvivan.xopoz.model.UserProfile
import kotlin.coroutines.cancellation.CancellationException

/**
 * The facade the app calls, built by ApiClientProvider over the backend of the configured environment
 * (XopozApiClient, or FakeApiService for TEST). Each call hands the backend's answer back as ApiSuccess, or
 * the message of what it threw as ApiFailure; ping answers directly. [apiGate] is the backend itself.
 */
class RemoteApiClient(@JvmField val apiGate: app.remote.ApiService) {

    /**
     * Runs the block and wraps its value. A thrown Exception becomes an ApiFailure, while
     * Throwables that are not Exceptions pass through unwrapped.
     */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> = try {
        ApiSuccess(block())
    } catch (e: CancellationException) {
        // CancellationException is a subclass of Exception, so this catch must come before the
        // general one. Rethrowing it lets the caller's coroutine stop instead of receiving an
        // ApiFailure.
        throw e
    } catch (e: Exception) {
        // An exception without a message falls back to its toString: a bare IllegalStateException
        // gives "java.lang.IllegalStateException".
        ApiFailure(e.message ?: e.toString())
    }

    // Account
    suspend fun register(credentials: Credentials): ApiResult<Unit> = call { apiGate.register(credentials) }
    suspend fun verify(token: String): ApiResult<AuthData> = call { apiGate.verifyEmailWithPassword(token) }
    suspend fun authenticate(credentials: Credentials): ApiResult<AuthData> = call { apiGate.authenticate(credentials) }
    suspend fun refreshToken(refreshToken: String): ApiResult<AuthData> = call { apiGate.refreshToken(refreshToken) }
    /**
     * The trailing Unit discards whatever apiGate.logout returns, so the result type stays
     * ApiResult<Unit> whatever the backend's return type is.
     */
    suspend fun logout(): ApiResult<Unit> = call { apiGate.logout(); Unit }
    suspend fun requestPasswordReset(email: String): ApiResult<Unit> = call { apiGate.resetPassword(email) }
    suspend fun confirmPasswordReset(token: String, newPassword: String): ApiResult<AuthData> =
        call { apiGate.confirmPasswordReset(token, newPassword) }
    suspend fun changePassword(newPassword: String): ApiResult<Unit> = call { apiGate.changePassword(newPassword) }
    /**
     * For the Boolean calls, ApiSuccess(false) and ApiFailure are different outcomes. A false
     * answer from the backend still arrives as a success, so callers must check data as well as
     * the result type.
     */
    suspend fun deleteAccount(): ApiResult<Boolean> = call { apiGate.deleteAccount() }
    suspend fun getUserProfile(): ApiResult<UserProfile> = call { apiGate.getProfile() }
    suspend fun updateUserProfile(details: UserDetails): ApiResult<UserProfile> = call { apiGate.updateProfile(details) }
    suspend fun getLicense(): ApiResult<License> = call { apiGate.getLicense() }

    // Devices, messages, positions
    suspend fun getDevices(): ApiResult<List<DeviceDetails>> = call { apiGate.getDevices() }
    suspend fun registerDevice(device: DeviceDetails): ApiResult<DeviceDetails> = call { apiGate.registerDevice(device) }
    suspend fun updateDevice(device: DeviceDetails): ApiResult<DeviceDetails> = call { apiGate.updateDevice(device) }
    suspend fun deleteDevice(device: DeviceDetails): ApiResult<Boolean> = call { apiGate.deleteDevice(device) }
    suspend fun pushDeviceStats(stats: DeviceStats): ApiResult<Boolean> = call { apiGate.pushStatsToBackend(stats) }
    /**
     * This second name for pushDeviceStats adds no wrapping of its own, because the target already
     * returns an ApiResult.
     */
    suspend fun sendDeviceStats(stats: DeviceStats): ApiResult<Boolean> = pushDeviceStats(stats)
    /**
     * Not wrapped: whatever apiGate.ping throws, cancellation included, reaches the caller, and
     * the Pong is returned as it is.
     */
    suspend fun ping(timeoutMilliSec: Int): Pong = apiGate.ping(timeoutMilliSec)
    suspend fun getMessages(): ApiResult<List<MsgSec>> = call { apiGate.getMessages() }
    suspend fun receiveMessages(): ApiResult<List<MsgSec>> = getMessages()
    suspend fun sendMessage(message: MsgSec): ApiResult<Boolean> = call { apiGate.sendMessage(message) }
    suspend fun deletePositionHistory(): ApiResult<Boolean> = call { apiGate.deleteHistoryOfDevice() }

    // Teams
    suspend fun getTeams(): ApiResult<List<TeamInfo>> = call { apiGate.getTeams() }
    suspend fun fetchTeams(): ApiResult<List<TeamInfo>> = getTeams()
    suspend fun createTeam(teamName: String): ApiResult<TeamInfo> = call { apiGate.createTeam(teamName) }
    suspend fun setTeamChallenge(teamId: String, challenge: String): ApiResult<Boolean> =
        call { apiGate.setTeamChallenge(teamId, challenge) }
    suspend fun joinTeam(teamId: String, challenge: String): ApiResult<Boolean> = call { apiGate.joinTeam(teamId, challenge) }
    suspend fun leaveTeam(teamId: String): ApiResult<Boolean> = call { apiGate.leaveTeam(teamId) }
    suspend fun deleteTeam(teamId: String): ApiResult<Boolean> = call { apiGate.deleteTeam(teamId) }
    suspend fun updateTeam(teamId: String, team: TeamInfo): ApiResult<Boolean> = call { apiGate.updateTeam(teamId, team) }
    /**
     * since defaults to null and is handed to the backend unchanged, so a caller that omits it
     * leaves the range to apiGate.
     */
    suspend fun getTeamDevices(teamSecId: String, since: DateTime? = null): ApiResult<List<TeamDeviceSec>> =
        call { apiGate.getTeamDevices(teamSecId, since) }

    // Points of interest
    suspend fun getPoiRoot(): ApiResult<PoiRoot> = call { apiGate.getPoiRoot() }
    suspend fun updatePoiRoot(root: PoiRoot): ApiResult<Boolean> = call { apiGate.updatePoiRoot(root) }
    suspend fun checkPoiUpdates(since: DateTime): ApiResult<Boolean> = call { apiGate.hasRootUpdateSince(since) }
    suspend fun createPoiGroup(group: PoiGroup): ApiResult<Boolean> = call { apiGate.createPoiGroup(group) }
    suspend fun sendGroup(group: PoiGroup): ApiResult<Boolean> = createPoiGroup(group)
    suspend fun updatePoiGroup(group: PoiGroup): ApiResult<Boolean> = call { apiGate.updatePoiGroup(group) }
    suspend fun deletePoiGroup(groupSecId: String): ApiResult<Boolean> = call { apiGate.deletePoiGroup(groupSecId) }
    suspend fun createPoi(groupSecId: String, poi: Poi): ApiResult<Boolean> = call { apiGate.createPoi(groupSecId, poi) }
    suspend fun sendPoi(groupSecId: String, poi: Poi): ApiResult<Boolean> = createPoi(groupSecId, poi)
    /**
     * savePoiGroup and sendGroup both run createPoiGroup, and savePoi and sendPoi both run
     * createPoi. Changes to an existing group or point go through updatePoiGroup and updatePoi
     * instead.
     */
    suspend fun savePoiGroup(group: PoiGroup): ApiResult<Boolean> = createPoiGroup(group)
    suspend fun savePoi(groupSecId: String, poi: Poi): ApiResult<Boolean> = createPoi(groupSecId, poi)
    /**
     * The success value is nullable, so an ApiSuccess may still hold no Poi and callers must check
     * data.
     */
    suspend fun updatePoi(poi: Poi): ApiResult<Poi?> = call { apiGate.updatePoi(poi) }
    suspend fun deletePoi(poiSecId: String): ApiResult<Boolean> = call { apiGate.deletePoi(poiSecId) }
    suspend fun movePoi(poiSecId: String, toGroupSecId: String): ApiResult<Boolean> = call { apiGate.movePoi(poiSecId, toGroupSecId) }

    // Support tickets
    suspend fun createTicket(ticket: SupportTicket): ApiResult<String?> = call { apiGate.createTicket(ticket) }
    /**
     * page, pageSize, sortBy and order pass through unchanged, and a null sortBy is forwarded as
     * null.
     */
    suspend fun getTickets(page: Int, pageSize: Int, sortBy: String?, order: String): ApiResult<PagedResult<TicketSummary>> =
        call { apiGate.listUserTickets(page, pageSize, sortBy, order) }
    suspend fun getTicket(ticketSecId: String): ApiResult<TicketDetails> = call { apiGate.getTicketById(ticketSecId) }
    suspend fun addComment(ticketSecId: String, request: AddCommentRequest): ApiResult<TicketDetails> =
        call { apiGate.addComment(ticketSecId, request) }
    /**
     * The whole file is held in memory as bytes and handed over in one call, together with the
     * given name and MIME type.
     */
    suspend fun attachFile(ticketSecId: String, fileName: String, mimeType: String, bytes: ByteArray): ApiResult<TicketAttachmentDto> =
        call { apiGate.uploadAttachment(ticketSecId, fileName, mimeType, bytes) }
    suspend fun closeTicket(ticketSecId: String): ApiResult<Unit> = call { apiGate.closeTicket(ticketSecId) }
    suspend fun deleteTicket(ticketSecId: String): ApiResult<Unit> = call { apiGate.deleteTicket(ticketSecId) }
}

/** The other names the callers use for the facade. */
typealias ApiClient = RemoteApiClient
/**
 * Inside package api the simple name ApiService means this alias, which is why the class declares
 * apiGate with the full name app.remote.ApiService.
 */
typealias ApiService = RemoteApiClient
typealias PollApi = RemoteApiClient
typealias ApiXopoz = RemoteApiClient
