/*
 * Routes checkbox and switch changes to one of five handlers chosen by kind, casting owner and
 * payload to the objects that handler expects; the roles of the two values differ per kind. The
 * team and geofence branches edit a selection collection in place and refresh dependent views. The
 * POI branches store a group's visibility and ask the host activity to redraw points. The track
 * branch hands the change to a job in the fragment's view lifecycle scope.
 */
package app.auth;

import android.widget.CompoundButton;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.dto.TrackDto;
import com.calvivan.xopoz.model.PoiGroup;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment;
import com.calvivan.xopoz.ui.points.PointsFragment;

import app.export.VisibilityManager;
import app.trackmanager.ToggleTrackVisibilityAndRefresh;
import app.trackmanager.TrackManagerFragment;
import app.common.StringFormat;
import app.logging.AppLogger;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.ArrayList;
import java.util.Set;

/**
 * Checked-change handler dispatching on kind: 0 team selection, 1 geofence team fanout,
 * 2 POI group visibility by id, 3 POI group visibility by group, otherwise track visibility.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /** Selects which handler runs. */
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * Arguments come in the order owner, kind, payload; the casts in onCheckedChanged assume each
     * kind receives the pair of types its branch reads.
     */
    public CheckedChangeListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Object capturedA = this.owner;
        Object capturedB = this.payload;

        switch (this.kind) {
            // Team selection
            case 0: {
                MainActivityCompanion companion = MainActivity.Companion;

                ArrayList ids = (ArrayList) capturedA;
                TeamInfo t = (TeamInfo) capturedB;
                if (checked) {
                    // The list is changed in place, so its creator sees the change. ArrayList
                    // allows duplicates: a second add without a remove stores the team twice, and
                    // remove drops only the first match.
                    ids.add(t);
                } else {
                    ids.remove(t);
                }
                break;
            }
            // Geofence team fanout
            case 1: {

                GeoFencingFragment geoFencingFragment = (GeoFencingFragment) capturedA;
                // While suppressChecks is set, changes are ignored entirely: nothing is logged and
                // neither the set nor the views change.
                if (!geoFencingFragment.suppressChecks) {
                    String groupId = (String) capturedB;

                    AppLogger.logger.info("[USR-CLK] geofence team fanout " + groupId + ": " + checked);
                    Set<String> set = geoFencingFragment.selectedMemberIds;
                    try {
                        if (checked) {
                            set.add(groupId);

                            // Only checking a team also calls removeGroupPois for that group;
                            // unchecking just drops the id from the set.
                            geoFencingFragment.removeGroupPois(groupId);
                        } else {
                            set.remove(groupId);
                        }
                        // Both view updates run after either change; an exception from the set or
                        // from these calls is logged and not rethrown.
                        geoFencingFragment.updateSendButton();
                        geoFencingFragment.updateRecapSentence();
                        AppLogger.logger.debug("Team fanout for " + groupId + ": " + checked);
                    } catch (Exception e) {
                        AppLogger.logger.errorWithCause(StringFormat.concat("Error setting team fanout for ", groupId), new Object[0], e);
                    }
                }
                break;
            }
            // POI group visibility by id
            case 2: {
                // For kind 2 the owner is the group id string and the payload is the
                // PointsFragment; kind 3 uses a PoiGroup as owner and takes its secId.
                AppLogger.logger.info("[USR-CLK] poi-group-visibility id=" + ((String) capturedA) + " visible=" + checked);
                PointsFragment pointsFragment = (PointsFragment) capturedB;
                VisibilityManager visibilityManager = pointsFragment.vizStorage;
                if (visibilityManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_vizStorage");
                    throw null;
                }
                visibilityManager.setPoiGroupVisibility((String) capturedA, checked);

                // When the fragment is detached, getActivity returns null; the redraw is also
                // skipped when the host is not MainActivity. In both cases the stored visibility
                // still changes.
                FragmentActivity activity = pointsFragment.getActivity();
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) mainActivity.refreshPoiVisibility();
                break;
            }
            // POI group visibility by group
            case 3: {

                AppLogger.logger.info("[USR-CLK] poi-group-visibility id=" + ((PoiGroup) capturedA).getSecId() + " visible=" + checked);
                PointsFragment pointsFragment = (PointsFragment) capturedB;
                VisibilityManager visibilityManager = pointsFragment.vizStorage;
                if (visibilityManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_vizStorage");
                    throw null;
                }
                visibilityManager.setPoiGroupVisibility(((PoiGroup) capturedA).getSecId(), checked);
                FragmentActivity activity = pointsFragment.getActivity();
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) mainActivity.refreshPoiVisibility();
                break;
            }
            // Track visibility
            default: {

                AppLogger.logger.info("[USR-CLK] track-visibility id=" + ((TrackDto) capturedA).getId() + " visible=" + checked);

                TrackManagerFragment trackManagerFragment = (TrackManagerFragment) capturedB;
                // Every kind other than 0 to 3 lands here. The job uses the view lifecycle owner's
                // scope, so it is cancelled when the fragment's view is destroyed, and
                // getViewLifecycleOwner throws if no view exists.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(trackManagerFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ToggleTrackVisibilityAndRefresh(trackManagerFragment, (TrackDto) capturedA, checked, null));
                break;
            }
        }
    }
}
