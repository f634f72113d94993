/*
 * One Function1 whose kind, fixed at construction, selects one of many unrelated small lambdas.
 * They format navigation destinations, back stack entries and fragments as log text, and configure
 * an HTTP client's content negotiation and JSON settings. Others name teams, devices and map
 * servers, or test whether a map overlay belongs to a drawn track. Configurator kinds change the
 * object passed in and return Unit; the others return a new value. A caller must pass the exact
 * type its kind casts to, or invoke throws ClassCastException.
 */
package app.auth;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import app.alarm.AlarmCompositionFragment;
import app.alarm.ExportFormatDialog;
import app.map.team.MapFragmentCompanion;
import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.map.MapFragment;

import core.Unit;
import functions.Function1;
import http.ClientConfig;
import io.ktor.utils.io.RadixCheck;
import json.JsonSettings;
import negotiation.Negotiation;
import negotiation.NegotiationConfig;
import runtime.NullChecks;
import runtime.TypeUtils;
import serialization.JsonSupport;
import text.StringPrefix;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public final class ValueMapper implements Function1 {
    /**
     * Selects the branch in invoke; 29 and above, and any negative value, all reach the map server
     * branch.
     */
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Set only by kind 26, the overlay test.
        boolean isTrack;
        // Shared return value for the configurator kinds, which do their work by changing the
        // argument.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                NavDestination destination = (NavDestination) obj;
                MainActivityCompanion companion = MainActivity.Companion;
                NullChecks.checkParameterNotNull("it", destination);
                // The label joined with the id in lower-case hex, e.g. label Home and id 255 give
                // "Home(0xff)". A null label is written as "null" by string concatenation.
                CharSequence label = destination.getLabel();
                int id = destination.getId();
                RadixCheck.checkRadix(16);
                String hex = Integer.toString(id, 16);
                NullChecks.checkExpressionNotNull("toString(...)", hex);
                return label + "(0x" + hex + ")";
            }
            case 1: {
                Fragment fragment = (Fragment) obj;
                MainActivityCompanion companion = MainActivity.Companion;
                // Uses the Kotlin class's simple name, e.g.
                // "MapFragment(visible=true,added=true)", giving a log line that shows each
                // fragment's state.
                return TypeUtils.kotlinClass(fragment.getClass()).getSimpleName() + "(visible=" + fragment.isVisible() + ",added=" + fragment.isAdded() + ")";
            }
            case 2: {
                NavBackStackEntry entry = (NavBackStackEntry) obj;
                MainActivityCompanion companion = MainActivity.Companion;
                NullChecks.checkParameterNotNull("it", entry);
                // Kinds 2, 4 and 5 all give the destination label as a string, or "?" when the
                // destination has no label.
                CharSequence label = entry.getDestination().getLabel();
                String text = label != null ? label.toString() : null;
                return text == null ? "?" : text;
            }
            case 3: {
                int intValue = (Integer) obj;
                MainActivityCompanion companion = MainActivity.Companion;
                RadixCheck.checkRadix(16);
                // Formats a bare int the same way as the id in kind 0, e.g. 4096 gives "0x1000".
                String hex = Integer.toString(intValue, 16);
                NullChecks.checkExpressionNotNull("toString(...)", hex);
                return "0x".concat(hex);
            }
            case 4: {
                NavBackStackEntry entry = (NavBackStackEntry) obj;
                NullChecks.checkParameterNotNull("it", entry);
                CharSequence label = entry.getDestination().getLabel();
                String text = label != null ? label.toString() : null;
                return text == null ? "?" : text;
            }
            case 5: {
                NavBackStackEntry entry = (NavBackStackEntry) obj;
                NullChecks.checkParameterNotNull("it", entry);
                CharSequence label = entry.getDestination().getLabel();
                String text = label != null ? label.toString() : null;
                return text == null ? "?" : text;
            }
            case 6: {
                ClientConfig clientConfig = (ClientConfig) obj;
                NullChecks.checkParameterNotNull("$this$HttpClient", clientConfig);
                // Installs content negotiation on the client and configures it with a new
                // ValueMapper of kind 8, so this branch depends on kind 8 staying the negotiation
                // setup.
                clientConfig.install(Negotiation.PLUGIN, new ValueMapper(8));
                return unit;
            }
            case 7: {
                // Kinds 7, 10 to 20, 22 to 24, 27 and 28 set up a JSON builder. They differ only
                // in which of ignoreUnknownKeys, prettyPrint and isLenient they set, so each
                // caller must use the kind with the flags it needs.
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                // Lets decoding skip JSON fields that the target class does not declare, instead
                // of failing on them.
                settings.ignoreUnknownKeys = true;
                // Affects only the layout of encoded output, not what it contains.
                settings.prettyPrint = true;
                return unit;
            }
            case 8: {
                NegotiationConfig negotiationConfig = (NegotiationConfig) obj;
                NullChecks.checkParameterNotNull("$this$install", negotiationConfig);
                // Registers JSON serialization on the negotiation config, passing null and 3 as
                // the remaining arguments.
                JsonSupport.json(negotiationConfig, null, 3);
                return unit;
            }
            case 9: {
                // Identity mapping: the string comes back unchanged after the null check.
                String value = (String) obj;
                NullChecks.checkParameterNotNull("it", value);
                return value;
            }
            case 10: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                // isLenient also accepts input that strict JSON rejects, such as unquoted keys and
                // string values.
                settings.isLenient = true;
                return unit;
            }
            case 11: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 12: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 13: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                settings.prettyPrint = true;
                return unit;
            }
            case 14: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.prettyPrint = true;
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 15: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                settings.prettyPrint = true;
                return unit;
            }
            case 16: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 17: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 18: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                // Kinds 18, 22 and 24 set prettyPrint to false explicitly, so encoded output is
                // compact whatever the builder started with.
                settings.prettyPrint = false;
                return unit;
            }
            case 19: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.prettyPrint = true;
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 20: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.prettyPrint = true;
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 21: {
                TeamInfo teamInfo = (TeamInfo) obj;
                ExportFormatDialog exportFormatDialog = AlarmCompositionFragment.Companion;
                NullChecks.checkParameterNotNull("it", teamInfo);
                // Maps a team to its name; a null team fails the check above it under the name it.
                return teamInfo.getTeamName();
            }
            case 22: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                settings.prettyPrint = false;
                return unit;
            }
            case 23: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                return unit;
            }
            case 24: {
                JsonSettings settings = (JsonSettings) obj;
                NullChecks.checkParameterNotNull("$this$Json", settings);
                settings.ignoreUnknownKeys = true;
                settings.prettyPrint = false;
                return unit;
            }
            case 25: {
                TeamDeviceCore teamDeviceCore = (TeamDeviceCore) obj;
                MapFragmentCompanion mapFragmentCompanion = MapFragment.Companion;
                NullChecks.checkParameterNotNull("it", teamDeviceCore);
                // Device label built as owner name, a dash, then ticker, e.g. owner "Owner" and
                // ticker "T1" give "Owner-T1".
                return teamDeviceCore.getOwnerDisplayName() + "-" + teamDeviceCore.getTicker();
            }
            case 26: {
                // true for overlays that belong to a drawn track
                Overlay overlay = (Overlay) obj;
                MapFragmentCompanion mapFragmentCompanion = MapFragment.Companion;
                // Only a Polyline whose id starts with TRACK_LINE_ or a Marker whose id starts
                // with TRACK_PT_ counts as part of a track. A null id, another prefix, or any
                // other overlay type gives false, e.g. a Polyline with id "ROUTE_1".
                if (overlay instanceof Polyline) {
                    String id = ((Polyline) overlay).getId();
                    if (id != null && StringPrefix.startsWith(id, "TRACK_LINE_", false)) {
                        isTrack = true;
                    } else {
                        isTrack = false;
                    }
                } else if (overlay instanceof Marker) {
                    String markerId = ((Marker) overlay).getId();
                    if (markerId != null && StringPrefix.startsWith(markerId, "TRACK_PT_", false)) {
                        isTrack = true;
                    } else {
                        isTrack = false;
                    }
                } else {
                    isTrack = false;
                }
                return Boolean.valueOf(isTrack);
            }
            case 27:
                ((JsonSettings) obj).prettyPrint = true;
                return unit;
            case 28:
                ((JsonSettings) obj).ignoreUnknownKeys = true;
                return unit;
            default: {
                // Every kind not matched above returns the map server's name; a null server fails
                // the check first.
                MapServer mapServer = (MapServer) obj;
                NullChecks.checkParameterNotNull("it", mapServer);
                return mapServer.getName();
            }
        }
    }
}
