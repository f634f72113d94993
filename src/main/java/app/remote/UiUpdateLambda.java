/*
 * One function object whose $$ordinal selects among six callbacks on target. Three are predicates:
 * a device matched by hardware id, a message matched by secId, and a team device whose team is in
 * a set. The others play the chosen sonar sound in SonarSoundFragment, remove a screenshot from
 * SupportFragment, and redraw the teams list in TeamsFragment. As a LiveData Observer it forwards
 * each value to invoke. The predicates return boxed Booleans and the other branches return Unit.
 */
package app.remote;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.LinearLayout;

import app.logging.AppLogger;
import app.settings.SonarSoundFragment;
import app.ui.FragmentTeamsBinding;

import com.calvivan.xopoz.model.Device;
import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.MsgSec;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.support.SupportFragment;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.lifecycle.Observer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UiUpdateLambda implements Function1, Observer {
    public final int $$ordinal;
    /**
     * Its type depends on the ordinal: DeviceDetails, MsgSec, Set, SonarSoundFragment,
     * SupportFragment, and TeamsFragment for 5 and any other value; a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public UiUpdateLambda(int i, Object obj) {
        this.$$ordinal = i;
        this.target = obj;
    }

    /** As a LiveData observer (the teams list): each new value runs the same update. */
    @Override
    public final void onChanged(Object value) {
        invoke(value);
    }

    @Override
    public final Object invoke(Object $composer) {
        switch (this.$$ordinal) {
            case 0:
                Device it = (Device) $composer;
                // Objects.equals also counts two null hardware ids as a match.
                return Objects.equals(it.getHardwareId(), ((DeviceDetails) this.target).getHardwareId());
            case 1:
                MsgSec it2 = (MsgSec) $composer;
                return Objects.equals(it2.getSecId(), ((MsgSec) this.target).getSecId());
            case 2:
                TeamDeviceCore it3 = (TeamDeviceCore) $composer;
                // True only when the device's team id is in the set.
                return ((Set) this.target).contains(it3.getTeamSecId());
            case 3:
                String filename = (String) $composer;
                AppLogger logger = AppLogger.logger;
                SonarSoundFragment sonarSoundFragment = (SonarSoundFragment) this.target;
                logger.debug("\ud83c\udfb5 Dialog selectedSoundFilename updated: '" + sonarSoundFragment.selectedSound + "' -> '" + filename + "'");
                // The new filename is stored before playback starts, so it stays selected even if
                // playback below fails.
                sonarSoundFragment.selectedSound = filename;
                try {
                    // The previous player is released first, so switching sounds does not leave
                    // the old player holding its resources.
                    MediaPlayer previousPlayer = sonarSoundFragment.player;
                    if (previousPlayer != null) {
                        previousPlayer.release();
                    }

                    sonarSoundFragment.player = new MediaPlayer();
                    String assetPath = "sonar_sounds/" + filename;
                    // Assets are read from the sonar_sounds folder; for example, beep.wav opens
                    // sonar_sounds/beep.wav.
                    AssetFileDescriptor afd = sonarSoundFragment.requireContext().getAssets().openFd(assetPath);
                    MediaPlayer sourcePlayer = sonarSoundFragment.player;
                    if (sourcePlayer != null) {
                        sourcePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }

                    // MediaPlayer keeps its own reference to the descriptor once setDataSource
                    // returns, so it can be closed here.
                    afd.close();
                    MediaPlayer completionPlayer = sonarSoundFragment.player;
                    if (completionPlayer != null) {
                        // After playback ends the player releases itself, while the fragment field
                        // still holds the reference.
                        completionPlayer.setOnCompletionListener(MediaPlayer::release);
                    }

                    MediaPlayer errorPlayer = sonarSoundFragment.player;
                    if (errorPlayer != null) {
                        // Returning true marks the error as handled, so no completion callback
                        // follows.
                        errorPlayer.setOnErrorListener((player, what, extra) -> {
                            AppLogger.logger.warn("Sonar sound playback error: " + what + "/" + extra);
                            player.release();
                            return true;
                        });
                    }

                    MediaPlayer preparedPlayer = sonarSoundFragment.player;
                    if (preparedPlayer != null) {
                        // prepare is synchronous and blocks the calling thread until the asset is
                        // ready.
                        preparedPlayer.prepare();
                    }

                    MediaPlayer startedPlayer = sonarSoundFragment.player;
                    if (startedPlayer != null) {
                        startedPlayer.start();
                    }

                    logger.debug("Playing sonar sound: " + filename);
                } catch (Exception e) {
                    // Any failure, such as a missing asset, is logged and the partly set-up player
                    // released; the method still returns Unit.
                    AppLogger.logger.errorWithCause("Error playing sonar sound: " + filename, new Object[0], e);
                    MediaPlayer failedPlayer = sonarSoundFragment.player;
                    if (failedPlayer != null) {
                        failedPlayer.release();
                    }
                }

                return Unit.INSTANCE;
            case 4:
                int it4 = ((Number) $composer).intValue();
                SupportFragment supportFragment = (SupportFragment) this.target;
                // Passes a primitive int, so on a List this removes by position: 2 drops the third
                // entry.
                supportFragment.screenshotUris.remove(it4);
                // The thumbnails are rebuilt after the removal so that the display matches the
                // list again.
                supportFragment.refreshThumbnails();
                return Unit.INSTANCE;
            default:
                Map teamDevices = (Map) $composer;
                TeamsFragment teamsFragment = (TeamsFragment) this.target;

                try {
                    FragmentTeamsBinding binding = teamsFragment.getBinding();
                    LinearLayout container = (LinearLayout) binding.teamsContainer;
                    // Views are cleared first, so each update replaces the team rows instead of
                    // appending to them.
                    container.removeAllViews();

                    for (Map.Entry entry : (Set<Map.Entry>) teamDevices.entrySet()) {
                        TeamInfo team = (TeamInfo) entry.getKey();
                        List devices = (List) entry.getValue();
                        teamsFragment.addTeamView(team, devices, container);
                    }

                    // Sums list sizes across teams; for example, teams with 3 and 2 devices log 2
                    // teams with 5 total devices.
                    int totalDevices = 0;

                    for (Object devices : teamDevices.values()) {
                        totalDevices += ((List) devices).size();
                    }

                    AppLogger.logger.info("Displayed " + teamDevices.size() + " teams with " + totalDevices + " total devices");
                } catch (Exception e) {
                    AppLogger.logger.errorWithCause("Error displaying teams from device map", new Object[0], e);
                }

                FragmentTeamsBinding binding;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE. An empty map shows both
                // empty-state layouts and hides the container; otherwise the reverse.
                if (teamDevices.isEmpty()) {
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.emptyStateLayout).setVisibility(0);
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.emptyHintLayout).setVisibility(0);
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.teamsContainer).setVisibility(8);
                } else {
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.emptyStateLayout).setVisibility(8);
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.emptyHintLayout).setVisibility(8);
                    binding = teamsFragment.getBinding();
                    ((LinearLayout) binding.teamsContainer).setVisibility(0);
                }

                return Unit.INSTANCE;
        }
    }
}
