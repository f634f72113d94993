/*
 * Shows the result of a latency check in a status TextView. When ok is true it shows "Ok —
 * latency: …ms" built from measurement.d, in green; otherwise it shows "Ko" in red. create builds
 * a new instance with the same three values and the given continuation. invoke calls create and
 * then invokeSuspend on the new instance.
 */
package app.settings;

import android.graphics.Color;
import android.widget.TextView;

public final class LatencyResultUpdater extends e3.j_2 implements l3.p_2 {
    public final boolean ok;
    public final TextView statusView;
    public final m3.m_2 measurement;

    public LatencyResultUpdater(boolean ok, TextView statusView, m3.m_2 measurement, c3.d_2 continuation) {
        super(2, continuation);
        this.ok = ok;
        this.statusView = statusView;
        this.measurement = measurement;
    }

    @Override
    public final c3.d_2 create(Object obj, c3.d_2 continuation) {
        return new LatencyResultUpdater(ok, statusView, measurement, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LatencyResultUpdater) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d3.a_2 singletons = d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(result);
        // Only the text and colour change; both branches return the same unit value.
        if (ok) {
            statusView.setText("Ok — latency: " + measurement.d + "ms");
            statusView.setTextColor(Color.parseColor("#4CAF50"));
        } else {
            statusView.setText("Ko");
            statusView.setTextColor(Color.RED);
        }
        return Y2.v_2.a;
    }
}
