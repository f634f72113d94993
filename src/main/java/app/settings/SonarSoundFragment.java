/*
 * Dialog for choosing a sonar sound from the app's assets. onCreate takes the current choice from
 * the "current_selection" argument and fills soundFiles with the sorted .aac and .mp3 names under
 * assets/sonar_sounds. onCreateDialog shows that list through a SoundAdapter and wires the Cancel
 * and OK buttons to DialogOkListener. onAttach stores the target fragment as listener when it
 * implements SonarSoundListener. onDestroy releases the media player if one is set.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.UiUpdateLambda;
import app.common.StringFormat;
import com.calvivan.xopoz.R;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SonarSoundFragment extends DialogFragment {
    public static final SonarSoundFragmentCompanion Companion = new SonarSoundFragmentCompanion();

    public SoundAdapter soundAdapter;
    public SonarSoundListener listener;
    /**
     * May stay null; onDestroy releases it only when it is set.
     */
    public MediaPlayer player;
    /**
     * Default choice, also used when the argument bundle or its key is missing.
     */
    public String selectedSound = "sonar_03.aac";
    /**
     * Holds only names ending in .aac or .mp3, sorted as plain strings.
     */
    public final ArrayList<String> soundFiles = new ArrayList<>();


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String current_selection;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            current_selection = arguments.getString("current_selection");
        } else {
            current_selection = null;
        }
        if (current_selection == null) {
            current_selection = "sonar_03.aac";
        }
        this.selectedSound = current_selection;

        // Collect the .aac and .mp3 files listed under the sonar_sounds assets.
        try {
            // AssetManager.list gives the entry names directly under the folder. An IOException
            // goes to the outer catch, leaving soundFiles empty.
            String[] sounds = requireContext().getAssets().list("sonar_sounds");
            if (sounds != null) {
                ArrayList<String> soundFiles = this.soundFiles;
                try {
                    soundFiles.clear();
                    ArrayList<String> availableSounds = new ArrayList<>();
                    for (String it : sounds) {
                        Intrinsics.checkNotNull(it);
                        // The match is case-sensitive (ignoreCase false), so a name like
                        // "PING.AAC" is skipped.
                        if (StringsKt.endsWith(it, ".aac", false) || StringsKt.endsWith(it, ".mp3", false)) {
                            availableSounds.add(it);
                        }
                    }
                    // Strings compare character by character, so digits do not sort by numeric
                    // value. For example, "sonar_9.aac" and "sonar_10.aac" sort as "sonar_10.aac",
                    // "sonar_9.aac".
                    for (String f : (List<String>) CollectionsKt.sorted(availableSounds)) {
                        Intrinsics.checkNotNull(f);
                        soundFiles.add(f);
                    }
                } catch (Exception e) {
                    // The list was cleared before filtering, so a failure here can leave it partly
                    // filled.
                    Timber.e(e, "Error loading available sonar sounds");
                }
            }
        } catch (Exception e2) {
            Timber.e(e2, "Error loading available sonar sounds");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Context context = requireContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "getLayoutInflater(...)");
        // Inflated with no parent because the view becomes the dialog's content through setView.
        View view = layoutInflater.inflate(R.layout.dialog_sonar_sound, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.soundsRecyclerView);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        ArrayList<String> sounds = this.soundFiles;
        String selection = this.selectedSound;
        UiUpdateLambda uiUpdateLambda = new UiUpdateLambda(3, this);
        this.soundAdapter = new SoundAdapter(sounds, selection, uiUpdateLambda);
        requireContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        SoundAdapter soundAdapter = this.soundAdapter;
        if (soundAdapter != null) {
            recyclerView.setAdapter(soundAdapter);
            // Both buttons share DialogOkListener; the 0 and 1 argument tells them apart.
            btnCancel.setOnClickListener(new DialogOkListener(this, 0));
            btnOk.setOnClickListener(new DialogOkListener(this, 1));
            MaterialAlertDialogBuilder alertParams = builder;
            alertParams.setView(view);
            alertParams.setTitle("Choose Sonar Sound");
            return builder.create();
        }
        Intrinsics.throwUninitializedPropertyAccessException("soundAdapter");
        throw null;
    }

    @Override
    public final void onAttach(Context context) {
        SonarSoundListener targetListener;
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The code that shows this dialog must set the target fragment; otherwise listener stays
        // null and only error logs are written.
        Fragment target = getTargetFragment();
        if (target instanceof SonarSoundListener) {
            targetListener = (SonarSoundListener) target;
        } else {
            targetListener = null;
        }
        this.listener = targetListener;
        if (targetListener == null) {
            Timber.e("\u274c Target fragment does not implement SonarSoundSelectionListener");
            Fragment currentTarget = getTargetFragment();
            Timber.e(StringFormat.concat("\u274c TargetFragment type: ", currentTarget != null ? currentTarget.getClass().getSimpleName() : null));
        } else {
            Timber.d("\u2705 SonarSoundSelectionListener properly set");
        }
    }
}

// The static companion holder (it has no members).
final class SonarSoundFragmentCompanion {
}
