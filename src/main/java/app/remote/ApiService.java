package app.remote;

import com.calvivan.xopoz.model.AddCommentRequest;
import com.calvivan.xopoz.model.Credentials;
import com.calvivan.xopoz.model.DateTime;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.DeviceStats;
import com.calvivan.xopoz.model.MsgSec;
import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.model.PoiRoot;
import com.calvivan.xopoz.model.PozSec;
import com.calvivan.xopoz.model.SupportTicket;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.model.UserDetails;

import java.util.ArrayList;

/**
 * Backend contract met by both RemoteApiService and FakeApiService. Calls with a trailing
 * continuation are suspending, and their typed result comes back as Object, so callers must cast
 * it.
 */
public interface ApiService {
    Object register(final Credentials credentials, e3.c_2 continuation) throws Exception;

    Object login(final String username, final String password, e3.c_2 continuation) throws Exception;

    Object authenticate(final Credentials credentials, e3.c_2 continuation) throws Exception;

    Object refreshToken(e3.c_2 continuation) throws Exception;

    Object resetPassword(final String email, final String code, e3.c_2 continuation) throws Exception;

    /**
     * getCurrentUser, getAuthStatus, getProfile and several others declare no checked exception.
     * The rest declare Exception, which callers have to handle.
     */
    Object getCurrentUser(e3.c_2 continuation);

    Object getAuthStatus(e3.c_2 continuation);

    Object changePassword(final String oldPassword, final String newPassword, e3.c_2 continuation) throws Exception;

    Object getProfile(e3.c_2 continuation);

    Object updateProfile(final UserDetails userDetails, e3.c_2 continuation);

    /**
     * verifySecret and storeTicketIds take no continuation and return directly on the caller's
     * thread.
     */
    boolean verifySecret(final String secId, final PozSec pozSec);

    Object registerDevice(final DeviceDetails deviceDetails, e3.c_2 continuation) throws Exception;

    /**
     * getDevice, getComments and updateTeam take a c3.d_2 continuation instead of e3.c_2, and
     * implementations must match that parameter type.
     */
    Object getDevice(final String deviceId, c3.d_2 continuation) throws Exception;

    Object heartbeat(final DeviceDetails deviceDetails, e3.c_2 continuation) throws Exception;

    Object reportStats(final DeviceStats deviceStats, e3.c_2 continuation);

    Object updateDevice(final DeviceDetails deviceDetails, e3.c_2 continuation) throws Exception;

    Object removeDevice(final String deviceId, e3.c_2 continuation) throws Exception;

    Object getDeviceHistory(final String deviceId, final DateTime since, e3.c_2 continuation) throws Exception;

    /**
     * page and pageSize are passed through as given, and no range is enforced at this level.
     */
    Object getDevicesPage(final int page, final int pageSize, final String sort, final String filter, e3.c_2 continuation) throws Exception;

    Object getDeviceCount(final String teamSecId, e3.c_2 continuation);

    Object getMessages(final String secId, e3.c_2 continuation);

    Object sendMessage(final MsgSec msgSec, e3.c_2 continuation);

    Object getTeamMembers(final String teamSecId, e3.c_2 continuation);

    Object deleteComment(final String commentId, e3.c_2 continuation) throws Exception;

    Object createTicket(final SupportTicket ticket, e3.c_2 continuation) throws Exception;

    Object getSupportTickets(e3.c_2 continuation) throws Exception;

    Object deleteTicket(final String ticketId, e3.c_2 continuation) throws Exception;

    Object getComments(final String ticketId, c3.d_2 continuation) throws Exception;

    Object addComment(final String ticketId, final AddCommentRequest request, e3.c_2 continuation) throws Exception;

    Object uploadAttachment(final String ticketId, final String fileName, final String contentType, final byte[] data, e3.c_2 continuation) throws Exception;

    Object getAttachment(final String attachmentId, e3.c_2 continuation) throws Exception;

    Object fetchPage(int page, e3.c_2 continuation);

    Object fetchTicket(final String ticketId, e3.c_2 continuation) throws Exception;

    Object getTimeline(final DateTime since, e3.c_2 continuation);

    Object getPoiRoot(e3.c_2 continuation);

    Object addPoi(final Poi poi, e3.c_2 continuation) throws Exception;

    Object updatePoi(final String poiId, final Poi poi, e3.c_2 continuation);

    Object addPoiGroup(final PoiGroup group, e3.c_2 continuation);

    Object updatePoiGroup(final PoiGroup group, e3.c_2 continuation);

    Object syncPois(final PoiRoot root, e3.c_2 continuation) throws Exception;

    Object getPois(e3.c_2 continuation) throws Exception;

    Object getSettings(e3.c_2 continuation) throws Exception;

    Object getTeams(e3.c_2 continuation);

    Object fetchTeam(final String teamSecId, e3.c_2 continuation) throws Exception;

    Object joinTeam(final String teamSecId, final String code, e3.c_2 continuation) throws Exception;

    Object deleteTeam(final String teamSecId, e3.c_2 continuation) throws Exception;

    Object updateTeam(final String teamSecId, final TeamInfo teamInfo, c3.d_2 continuation);

    /**
     * Takes a raw ArrayList, so element types are not checked at compile time.
     */
    void storeTicketIds(final String key, final ArrayList ids);
}
