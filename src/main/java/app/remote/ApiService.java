/*
 * Declares the backend operations the app calls: account and authentication, profile and licence,
 * devices and stats, teams and their devices, messages, points of interest with their groups and
 * root, and support tickets with comments and attachments. ApiClientProvider wraps whichever
 * implementation it picks in a RemoteApiClient, and the continuation classes in this package
 * resume calls on those implementations. Under the Kotlin coroutine convention, the Object that a
 * suspending method returns is either its typed result or the suspension marker, with the result
 * then delivered through the continuation.
 */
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

import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.License;
import com.calvivan.xopoz.model.PagedResult;
import com.calvivan.xopoz.model.Pong;
import com.calvivan.xopoz.model.TeamDeviceSec;
import com.calvivan.xopoz.model.TicketAttachmentDto;
import com.calvivan.xopoz.model.TicketDetails;
import com.calvivan.xopoz.model.TicketSummary;
import com.calvivan.xopoz.model.UserProfile;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Backend contract met by both XopozApiClient and FakeApiService. Calls with a trailing
 * continuation are suspending, and their typed result comes back as Object, so callers must cast
 * it.
 */
public interface ApiService {
    /**
     * Completes with Unit, so success shows only as a normal return; failure can surface only as a
     * thrown Exception.
     */
    Object register(final Credentials credentials, Continuation<? super Unit> continuation) throws Exception;

    /**
     * Takes only a token string and completes with AuthData, the same type that authenticate and
     * refreshToken yield.
     */
    Object verifyEmailWithPassword(final String token, Continuation<? super AuthData> continuation) throws Exception;

    Object authenticate(final Credentials credentials, Continuation<? super AuthData> continuation) throws Exception;

    Object refreshToken(final String refreshToken, Continuation<? super AuthData> continuation) throws Exception;

    /**
     * Takes no arguments, so the session being ended has to come from the implementation's own
     * state.
     */
    Object logout(Continuation<? super Boolean> continuation) throws Exception;

    Object resetPassword(final String email, Continuation<? super Unit> continuation) throws Exception;

    /**
     * Combines the reset token with the new password and completes with AuthData, whereas
     * resetPassword completes with Unit.
     */
    Object confirmPasswordReset(final String token, final String newPassword, Continuation<? super AuthData> continuation) throws Exception;

    /**
     * getDevices, getProfile and several others declare no checked exception.
     * The rest declare Exception, which callers have to handle.
     */
    Object getDevices(Continuation<? super List<DeviceDetails>> continuation);

    /**
     * Completes with a Boolean and declares no checked exception, unlike changePassword beside it.
     */
    Object deleteAccount(Continuation<? super Boolean> continuation);

    Object changePassword(final String newPassword, Continuation<? super Unit> continuation) throws Exception;

    Object getProfile(Continuation<? super UserProfile> continuation);

    /**
     * Takes a UserDetails but completes with a UserProfile, the same type that getProfile returns.
     */
    Object updateProfile(final UserDetails userDetails, Continuation<? super UserProfile> continuation);

    Object getLicense(Continuation<? super License> continuation) throws Exception;

    /**
     * pushPozToTeam and pushPozesToTeam take no continuation and return directly on the caller's
     * thread.
     */
    boolean pushPozToTeam(final String teamSecId, final PozSec pozSec);

    /**
     * Returns void, so a caller cannot tell whether the batch went through, unlike the boolean
     * from pushPozToTeam.
     */
    void pushPozesToTeam(final String teamSecId, final List<PozSec> pozSecs);

    /**
     * Completes with a DeviceDetails, which may differ from the one passed in. updateDevice
     * follows the same pattern.
     */
    Object registerDevice(final DeviceDetails deviceDetails, Continuation<? super DeviceDetails> continuation) throws Exception;

    Object deleteDevice(final DeviceDetails deviceDetails, Continuation<? super Boolean> continuation) throws Exception;

    /**
     * Declares no checked exception, so implementations must report failure through the Boolean or
     * an unchecked exception.
     */
    Object pushStatsToBackend(final DeviceStats deviceStats, Continuation<? super Boolean> continuation);

    Object updateDevice(final DeviceDetails deviceDetails, Continuation<? super DeviceDetails> continuation) throws Exception;

    Object deleteHistoryOfDevice(Continuation<? super Boolean> continuation) throws Exception;

    /**
     * Takes a team id and a DateTime and completes with a list of TeamDeviceSec.
     */
    Object getTeamDevices(final String teamSecId, final DateTime since, Continuation<? super List<TeamDeviceSec>> continuation) throws Exception;

    /**
     * Paging and sorting are passed as plain ints and strings and are not checked by the
     * interface; the result is a PagedResult of TicketSummary.
     */
    Object listUserTickets(final int page, final int pageSize, final String sortBy, final String sortDirection, Continuation<? super PagedResult<TicketSummary>> continuation) throws Exception;

    /**
     * The timeout is an int in milliseconds, so the largest value is Integer.MAX_VALUE, about 24.8
     * days.
     */
    Object ping(final int timeoutMilliSec, Continuation<? super Pong> continuation);

    Object getMessages(Continuation<? super List<MsgSec>> continuation);

    Object sendMessage(final MsgSec msgSec, Continuation<? super Boolean> continuation);

    Object createTeam(final String teamName, Continuation<? super TeamInfo> continuation);

    Object deletePoi(final String poiSecId, Continuation<? super Boolean> continuation) throws Exception;

    /**
     * Completes with a String rather than the ticket object.
     */
    Object createTicket(final SupportTicket ticket, Continuation<? super String> continuation) throws Exception;

    Object getTicketById(final String ticketSecId, Continuation<? super TicketDetails> continuation) throws Exception;

    Object deleteTicket(final String ticketSecId, Continuation<? super Unit> continuation) throws Exception;

    Object closeTicket(final String ticketSecId, Continuation<? super Unit> continuation) throws Exception;

    /**
     * Completes with the TicketDetails of the ticket rather than only the new comment.
     */
    Object addComment(final String ticketId, final AddCommentRequest request, Continuation<? super TicketDetails> continuation) throws Exception;

    /**
     * The whole attachment is passed as one byte array, so it must fit in memory.
     */
    Object uploadAttachment(final String ticketId, final String fileName, final String contentType, final byte[] data, Continuation<? super TicketAttachmentDto> continuation) throws Exception;

    Object setTeamChallenge(final String teamSecId, final String challenge, Continuation<? super Boolean> continuation) throws Exception;

    /**
     * Answers only yes or no for the given DateTime; getPoiRoot returns the full tree.
     */
    Object hasRootUpdateSince(final DateTime since, Continuation<? super Boolean> continuation);

    Object getPoiRoot(Continuation<? super PoiRoot> continuation);

    Object createPoi(final String groupSecId, final Poi poi, Continuation<? super Boolean> continuation) throws Exception;

    /**
     * Completes with a Poi, while the other point-of-interest and group writes complete with
     * Boolean.
     */
    Object updatePoi(final Poi poi, Continuation<? super Poi> continuation);

    Object createPoiGroup(final PoiGroup group, Continuation<? super Boolean> continuation);

    Object updatePoiGroup(final PoiGroup group, Continuation<? super Boolean> continuation);

    Object deletePoiGroup(final String groupSecId, Continuation<? super Boolean> continuation);

    Object updatePoiRoot(final PoiRoot root, Continuation<? super Boolean> continuation) throws Exception;

    Object movePoi(final String poiSecId, final String toGroupSecId, Continuation<? super Boolean> continuation) throws Exception;

    Object leaveTeam(final String teamSecId, Continuation<? super Boolean> continuation) throws Exception;

    Object getTeams(Continuation<? super List<TeamInfo>> continuation);

    Object joinTeam(final String teamSecId, final String code, Continuation<? super Boolean> continuation) throws Exception;

    Object deleteTeam(final String teamSecId, Continuation<? super Boolean> continuation) throws Exception;

    Object updateTeam(final String teamSecId, final TeamInfo teamInfo, Continuation<? super Boolean> continuation);
}
