/*
 * Reloads the points fragment's list for whichever tab is current. invoke builds a fresh instance
 * through create and runs invokeSuspend on it at once. invokeSuspend then picks private or shared
 * data and logs the outcome.
 */
package app.points.coroutines;

import com.calvivan.xopoz.ui.points.PointsFragment;

public final class RefreshDisplayCoroutine extends e3.j_2 implements l3.p_2 {
    public final PointsFragment fragment;
    public RefreshDisplayCoroutine(PointsFragment fragment, c3.d_2 completion) {
        super(2, completion);
        this.fragment = fragment;
    }
    @Override
    public final c3.d_2 create(final Object value, final c3.d_2 completion) {
        return new RefreshDisplayCoroutine(fragment,completion);
    }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        return ((RefreshDisplayCoroutine) this.create((v3.B_2) p1,(c3.d_2) p2)).invokeSuspend(Y2.v_2.a);
    }
    @Override
    public final Object invokeSuspend(final Object result) {
        PointsFragment fragment = this.fragment;
        final Object object = (Object) d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(result);
        try {
            // Any tab value other than "private" falls through to the shared data.
            if (m3.h_2.a(fragment.currentTab, "private")) {
                fragment.loadPrivateData();
            } else {
                fragment.loadSharedData();
            }
            O3.c_2.a.a("RefreshDisplay() - POI display refreshed");
        } catch (Exception e) {
            O3.c_2.a.c("Error in RefreshDisplay()", new Object[0], e);
        }
        return Y2.v_2.a;
    }
}
