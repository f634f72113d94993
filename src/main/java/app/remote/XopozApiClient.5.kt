package app.remote

import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.TeamInfo
import app.location.DeviceStore
import app.location.SecureKeyStore
import app.nav.menu.DeviceIdGenerator
import app.logging.AppLogger
import app.http.DefaultDispatcher
import kotlin.reflect.typeOf

/**
 * Every call here reads the auth token when it runs and sends the request without it if it is
 * null. Failures are logged and then rethrown, so callers still see each exception.
 */
class XopozApiClient(
    private val deviceIdSource: DeviceStore,
    private val baseUrl: String,
    private val json: J3.p_2,
    private val httpClient: t2.d_2,
    private val dispatcher: DefaultDispatcher
) : ApiService {
    // region ==================== User Account ====================
    override suspend fun updateDevice(device: DeviceDetails?): DeviceDetails {
        try {
            // Because the token is read on every call, a changed token takes effect on the next
            // request.
            val authToken = MainUser.getAuthToken()
            val url = "$baseUrl/v1/devices/register"
            val request = D2.d_2()
            r3.l_2.k0(request, url)
            r3.l_2.l(request, I2.d_2.a)
            // The id is read when the request is built, so a regenerated id is sent on the next
            // call.
            z0.y_2.g0(request, "Xopoz-Knok", DeviceIdGenerator.getCurrentId())
            if (authToken != null) {
                z0.y_2.F(request, authToken)
            }
            // Only the body differs between these branches. The type info attached is the same in
            // both.
            if (device == null) {
                request.d = J2.b_2.a
                val kType = typeOf<DeviceDetails>()
                request.a(S2.a_2(DeviceDetails::class, r3.l_2.j(kType, false), kType))
            } else {
                request.d = device
                val kType = typeOf<DeviceDetails>()
                request.a(S2.a_2(DeviceDetails::class, r3.l_2.j(kType, false), kType))
            }
            request.b(I2.w_2.c)
            val response = F2.j_2(request, httpClient).c()
            val responseKType = typeOf<DeviceDetails>()
            // If the decoded value is not a DeviceDetails, the cast throws ClassCastException,
            // which the catch logs and rethrows.
            return response.c().b(
                S2.a_2(DeviceDetails::class, r3.l_2.j(responseKType, false), responseKType)
            ) as DeviceDetails
        } catch (e: Exception) {
            AppLogger.e("RegisterDevice error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== User Account ====================

    // region ==================== Teams ====================
    override suspend fun updateTeam(teamId: String, team: TeamInfo): Boolean {
        try {
            val authToken = MainUser.getAuthToken()
            // deviceIdSource must be a SecureKeyStore here. Any other DeviceStore makes this cast
            // throw before a request is sent.
            val activeDevskey = (deviceIdSource as SecureKeyStore).getActiveDevicePublicKey()
            val url = "$baseUrl/v1/teams/$teamId"
            val request = D2.d_2()
            r3.l_2.k0(request, url)
            r3.l_2.l(request, I2.d_2.a)
            if (authToken != null) {
                z0.y_2.F(request, authToken)
            }
            // When there is no active key, the header is left off rather than sent empty.
            if (activeDevskey != null) {
                z0.y_2.g0(request, "Xopoz-Device-SecId", activeDevskey)
            }
            if (team == null) {
                request.d = J2.b_2.a
                val kType = typeOf<TeamInfo>()
                request.a(S2.a_2(TeamInfo::class, r3.l_2.j(kType, false), kType))
            } else {
                request.d = team
                val kType = typeOf<TeamInfo>()
                request.a(S2.a_2(TeamInfo::class, r3.l_2.j(kType, false), kType))
            }
            request.b(I2.w_2.e)
            val response = F2.j_2(request, httpClient).c()
            // Only this one status counts as success. Any other status returns false, while
            // transport errors propagate as exceptions.
            return response.g() == I2.y_2.f
        } catch (e: Exception) {
            AppLogger.e("UpdateTeam error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== Teams ====================

    override suspend fun getCurrentUser(): Boolean {
        try {
            val authToken = MainUser.getAuthToken()
            val url = "$baseUrl/v1/auth/account"
            val request = D2.d_2()
            r3.l_2.k0(request, url)
            if (authToken != null) {
                z0.y_2.F(request, authToken)
            }
            request.b(I2.w_2.f)
            val response = F2.j_2(request, httpClient).c()
            return response.g() == I2.y_2.f
        } catch (e: Exception) {
            AppLogger.e("DeleteAccount error: ${e.message}")
            throw e
        }
    }

    // region ==================== Markers ====================

    override suspend fun updatePoiGroup(group: PoiGroup): Boolean {
        try {
            val authToken = MainUser.getAuthToken()
            
            // Only the group's secId is logged, not its contents.
            AppLogger.d("updatePoiGroup: groupSecId=${group.secId}")
            
            val url = "$baseUrl/v1/pois/groups"
            val request = D2.d_2()
            r3.l_2.k0(request, url)
            r3.l_2.l(request, I2.d_2.a)
            if (authToken != null) {
                z0.y_2.F(request, authToken)
            }
            request.d = group
            val kType = typeOf<PoiGroup>()
            request.a(S2.a_2(PoiGroup::class, r3.l_2.j(kType, false), kType))
            request.b(I2.w_2.d)
            val response = F2.j_2(request, httpClient).c()
            
            val isSuccess = response.g() == I2.y_2.f
            
            if (isSuccess) {
                AppLogger.d("updatePoiGroup success: ${group.secId}")
                return isSuccess
            } else {
                // The error body is read only for logging and the result is still false. If
                // reading it throws, the catch rethrows instead.
                val errorBody = a.a_2.l(response, t3.a_2.a) as String
                AppLogger.e("updatePoiGroup failed: ${response.g()}, body: [$errorBody]")
                return isSuccess
            }
        } catch (e: Exception) {
            AppLogger.e("updatePoiGroup error: ${e.message}")
            throw e
        }
    }

    /**
     * This also requires deviceIdSource to be a SecureKeyStore. The challenge abc is sent as "abc"
     * with its quotes, five characters.
     */
    override suspend fun changePassword(teamId: String, challenge: String): Boolean {
        try {
            val authToken = MainUser.getAuthToken()
            val activeDevskey = (deviceIdSource as SecureKeyStore).getActiveDevicePublicKey()
            
            // The challenge itself is masked in this log line.
            AppLogger.d("SetTeamChallenge: teamId=$teamId, challenge=***, deviceSecId=$activeDevskey")
            
            val url = "$baseUrl/v1/teams/$teamId/challenge"
            val request = D2.d_2()
            r3.l_2.k0(request, url)
            r3.l_2.l(request, I2.d_2.a)
            if (authToken != null) {
                z0.y_2.F(request, authToken)
            }
            if (activeDevskey != null) {
                z0.y_2.g0(request, "Xopoz-Device-SecId", activeDevskey)
            }
            // Send challenge as raw JSON string
            val body = "\"${challenge}\""
            if (body == null) {
                request.d = J2.b_2.a
                val kType = typeOf<String>()
                request.a(S2.a_2(String::class, r3.l_2.j(kType, false), kType))
            } else {
                request.d = body
                val kType = typeOf<String>()
                request.a(S2.a_2(String::class, r3.l_2.j(kType, false), kType))
            }
            request.b(I2.w_2.c)
            val response = F2.j_2(request, httpClient).c()
            
            val isSuccess = response.g() == I2.y_2.f
            AppLogger.d("SetTeamChallenge response: status=${response.g()}, success=$isSuccess")
            
            if (isSuccess) {
                return isSuccess
            } else {
                val errorBody = a.a_2.l(response, t3.a_2.a) as String
                AppLogger.e("SetTeamChallenge failed: status=${response.g()}, body=[$errorBody]")
                return isSuccess
            }
        } catch (e: Exception) {
            AppLogger.e("SetTeamChallenge error: ${e.message}")
            throw e
        }
    }

    // endregion ==================== Markers ====================
}
