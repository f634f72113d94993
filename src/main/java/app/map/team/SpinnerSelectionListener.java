/*
 * Reacts to a team being picked in a spinner by launching TeamSpinnerContinuation on the
 * fragment's lifecycle scope. It hands over the team spinner, the shared teams reference and the
 * collection spinner. The position and id arguments are not forwarded; the coroutine gets the
 * spinner itself. Clearing the selection does nothing.
 */
package app.map.team;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MapFragment mapFragment;
    public final Spinner spinner;
    public final Ref.ObjectRef teams;
    public final Spinner collectionSpinner;

    public SpinnerSelectionListener(Spinner spinner, Spinner collectionSpinner, MapFragment mapFragment, Ref.ObjectRef teams) {
        this.mapFragment = mapFragment;
        this.spinner = spinner;
        this.teams = teams;
        this.collectionSpinner = collectionSpinner;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Each selection starts a separate coroutine and does not cancel earlier ones; all of them
        // are cancelled when the fragment's lifecycle is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mapFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TeamSpinnerContinuation(spinner, teams, mapFragment, collectionSpinner, null));
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
