/*
 * Resumes PointsFragment.addTeamCard. invokeSuspend stores the incoming result, sets the top bit
 * of labelState and calls addTeamCard again with null arguments and this object, returning
 * whatever that returns.
 */
package app.points.coroutines;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.points.PointsFragment;

public final class TeamInfoContinuation extends e3.c_2 {
    public Object result;
    public int labelState;
    public PointsFragment fragment;
    public TeamInfo teamInfo;
    public LinearLayout groupLayout;
    public LinearLayout pointsLayout;
    public TextView titleView;
    public LinearLayout memberLayout;
    public final PointsFragment fragmentRef;
    public TeamInfoContinuation(PointsFragment fragment, e3.c_2 completion) {
        super(completion);
        this.fragmentRef = fragment;
    }
    @Override
    public final Object invokeSuspend(final Object p) {
        this.result = p;
        // OR-ing with Integer.MIN_VALUE sets only the sign bit and leaves the lower bits of
        // labelState unchanged.
        this.labelState |= Integer.MIN_VALUE;
        return fragmentRef.addTeamCard(null, null, this);
    }
}
