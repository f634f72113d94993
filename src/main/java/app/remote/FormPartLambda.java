/*
 * A function object that, when given a team secId, launches PopulateGroupSpinner in the
 * MapFragment's lifecycle scope, passing the spinner and the team it holds.
 */
package app.remote;

import android.widget.Spinner;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.map.team.PopulateGroupSpinner;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * first, second and third are the map fragment, the group spinner and the team (the multipart
 * part of ordinal 0 is built in XopozApiClient).
 */
public final class FormPartLambda implements Function1<Object, Unit> {
    public final Object first;
    /**
     * The switch has only a default branch, so every ordinal behaves the same.
     */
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
    public final Unit invoke(Object $composer) {
        switch (this.$$ordinal) {
            default:
                // The argument must be a String, or the cast throws ClassCastException before
                // anything is launched.
                String initialTeamSecId = (String) $composer;
                MapFragment mapFragment = (MapFragment) this.first;
                // Coroutines in the lifecycle scope are cancelled when the fragment's lifecycle is
                // destroyed, so the spinner work stops with the fragment.
                LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(mapFragment);
                // launch returns without waiting, so the spinner is filled later by the coroutine
                // while invoke returns Unit at once.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PopulateGroupSpinner(mapFragment, (Spinner) this.second, initialTeamSecId, (TeamInfo) this.third, null));
                return Unit.INSTANCE;
        }
    }
}
