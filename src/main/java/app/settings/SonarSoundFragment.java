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
import app.text.StringFormat;
import com.calvivan.xopoz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing a sonar sound from the bundled assets. The chosen file name is kept in
 * selectedSound, which starts from the "current_selection" argument.
 */
public final class SonarSoundFragment extends androidx.fragment.app.o_2 {
    public static final MarkAsSentContinuation Companion = new MarkAsSentContinuation();

    public SoundAdapter soundAdapter;
    public SonarSoundListener listener;
    public MediaPlayer player;
    /**
     * This default is repeated in A(); keep the two values the same.
     */
    public String selectedSound = "sonar_03.aac";
    public final ArrayList<String> soundFiles = new ArrayList<>();


    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);

        String current_selection;
        BaseBundle arguments = this.i;
        if (arguments != null) {
            current_selection = arguments.getString("current_selection");
        } else {
            current_selection = null;
        }
        // A missing argument bundle and a missing "current_selection" key both fall back to
        // "sonar_03.aac".
        if (current_selection == null) {
            current_selection = "sonar_03.aac";
        }
        this.selectedSound = current_selection;

        // Collect the .aac and .mp3 files listed under the sonar_sounds assets.
        try {
            String[] sounds = V().getAssets().list("sonar_sounds");
            if (sounds != null) {
                ArrayList<String> soundFiles = this.soundFiles;
                try {
                    // The list is cleared before it is refilled, so running A() again does not add
                    // duplicate entries.
                    soundFiles.clear();
                    ArrayList<String> availableSounds = new ArrayList<>();
                    for (String it : sounds) {
                        m3.h_2.b(it);
                        // Only names that pass the ".aac" or ".mp3" check are kept. Other asset
                        // entries are skipped.
                        if (t3.l_2.I(it, ".aac", false) || t3.l_2.I(it, ".mp3", false)) {
                            availableSounds.add(it);
                        }
                    }
                    for (String f : (List<String>) Z2.k_2.F0(availableSounds)) {
                        m3.h_2.b(f);
                        soundFiles.add(f);
                    }
                } catch (Exception e) {
                    O3.c_2.a.c("Error loading available sonar sounds", new Object[0], e);
                }
            }
        } catch (Exception e2) {
            O3.c_2.a.c("Error loading available sonar sounds", new Object[0], e2);
        }
    }

    @Override
    public final void D() {
        H = true;
        // The player is released when the fragment is torn down. The field is not cleared, so it
        // still refers to the released player afterwards.
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public final Dialog e0(Bundle bundle) {
        Context context = V();
        E1.e_2 builder = new E1.e_2(context);

        LayoutInflater layoutInflater = U().getLayoutInflater();
        m3.h_2.d("getLayoutInflater(...)", layoutInflater);
        View view = layoutInflater.inflate(R.layout.dialog_sonar_sound, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.soundsRecyclerView);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        ArrayList<String> sounds = this.soundFiles;
        String selection = this.selectedSound;
        UiUpdateLambda uiUpdateLambda = new UiUpdateLambda(3, this);
        this.soundAdapter = new SoundAdapter(sounds, selection, uiUpdateLambda);
        V();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        SoundAdapter soundAdapter = this.soundAdapter;
        // soundAdapter was assigned just above, so the branch after this block is not reached.
        if (soundAdapter != null) {
            recyclerView.setAdapter(soundAdapter);
            // Tag 0 is used for Cancel and tag 1 for OK.
            btnCancel.setOnClickListener(new DialogOkListener(this, 0));
            btnOk.setOnClickListener(new DialogOkListener(this, 1));
            f.d_2 alertParams = (f.d_2) builder.f_3;
            alertParams.o = view;
            alertParams.d = "Choose Sonar Sound";
            return builder.a();
        }
        m3.h_2.j("soundAdapter");
        throw null;
    }

    /**
     * Takes the listener from the target fragment when attaching. If the target does not implement
     * SonarSoundListener, listener stays null and the mismatch is only logged.
     */
    @Override
    public final void z(androidx.fragment.app.y_2 context) {
        SonarSoundListener targetListener;
        m3.h_2.e("context", context);
        super.z(context);
        androidx.fragment.app.v_2 target = q(true);
        if (target instanceof SonarSoundListener) {
            targetListener = (SonarSoundListener) target;
        } else {
            targetListener = null;
        }
        this.listener = targetListener;
        if (targetListener == null) {
            O3.c_2.a.b("\u274c Target fragment does not implement SonarSoundSelectionListener");
            androidx.fragment.app.v_2 currentTarget = q(true);
            O3.c_2.a.b(StringFormat.concat("\u274c TargetFragment type: ", currentTarget != null ? currentTarget.getClass().getSimpleName() : null));
        } else {
            O3.c_2.a.d("\u2705 SonarSoundSelectionListener properly set");
        }
    }
}
