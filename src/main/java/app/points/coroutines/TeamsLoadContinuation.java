/*
 * Continuation object for PointsFragment.displaySharedTeams. Its fields give that function slots
 * for the fragment, the team list, its iterator and a layout. invokeSuspend stores the resumed
 * value, sets the top bit of label and calls the function again with this object and null.
 */
package app.points.coroutines;

import android.widget.LinearLayout;

import com.calvivan.xopoz.ui.points.PointsFragment;

import continuation.SuspendContinuation;

import java.util.Iterator;
import java.util.List;

public final class TeamsLoadContinuation extends SuspendContinuation {
    public PointsFragment fragment;
    public List<?> teams;
    public LinearLayout layout;

    public Iterator<?> iterator;

    public Object result;
    public int label;

    public final PointsFragment owner;

    public TeamsLoadContinuation(
           PointsFragment owner,
            SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= 0x80000000;
        return PointsFragment.displaySharedTeams(owner,
                null, this);
    }
}
