package app.remote;

import android.widget.Spinner;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import app.map.team.PopulateGroupSpinner;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.List;

/**
 * $$ordinal decides how first, second and third are read. For 0 they are the bytes, content type
 * and file name; otherwise they are the fragment, spinner and team.
 */
public final class FormPartLambda implements l3.l_2 {
    public final Object first;
    public final int $$ordinal;
    public final Object second;
    public final Object third;

    public FormPartLambda(Object obj, Object obj2, Object obj3, int i) {
        this.$$ordinal = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object $composer) {
        switch (this.$$ordinal) {
            case 0:
                E2.a_2 formData = (E2.a_2) $composer;
                I2.o_2 headers = I2.p_2.a;
                I2.q_2 headersBuilder = new I2.q_2(1);
                List emptyValues = I2.u_2.a;
                headersBuilder.b("Content-Type", (String) this.second);
                // The file name is placed between quotes exactly as given.
                headersBuilder.b("Content-Disposition", "filename=\"" + ((String) this.third) + "\"");
                I2.r_2 partHeaders = headersBuilder.h();
                byte[] bytes = (byte[]) this.first;
                // Each invocation appends one part, so calling it twice adds the file twice.
                formData.a.add(new E2.g(bytes, partHeaders));

                return Y2.v_2.a;
            default:
                String initialTeamSecId = (String) $composer;
                MapFragment mapFragment = (MapFragment) this.first;
                LifecycleCoroutineScopeImpl scope = androidx.lifecycle.L_2.e(mapFragment);
                // The invocation argument becomes initialTeamSecId and is passed with the captured
                // spinner and team.
                v3.D_2.m(scope, null, new PopulateGroupSpinner(mapFragment, (Spinner) this.second, initialTeamSecId, (TeamInfo) this.third, null), 3);
                return Y2.v_2.a;
        }
    }
}
