/*
 * Coroutine body that writes one track, with its points, as GPX text to a content URI and yields a
 * Boolean. It yields true only when the point list is non-empty and building, writing and flushing
 * raise no exception. Any Exception is logged and turned into false instead of reaching the
 * caller.
 */
package app.trackmanager;

import android.content.Context;
import android.net.Uri;

import com.calvivan.xopoz.dto.TrackDto;

import java.io.OutputStream;
import java.util.List;

import app.export.GpxExporter;
import app.util.ToastHelper;

public final class GpxExportLambda extends e3.j_2 implements l3.p_2 {
    public final GpxExporter exporter;
    public final TrackDto track;
    public final List points;
    public final Uri outputUri;

    public GpxExportLambda(GpxExporter gpxExporter, TrackDto trackDto, List list, Uri uri, c3.d_2 continuation) {
        super(2, continuation);
        this.exporter = gpxExporter;
        this.track = trackDto;
        this.points = list;
        this.outputUri = uri;
    }

    @Override
    public final c3.d_2 create(Object obj, c3.d_2 continuation) {
        // Builds a fresh instance with the same captured exporter, track, points and URI, bound to
        // the new continuation.
        return new GpxExportLambda(this.exporter, this.track, this.points, this.outputUri, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation runs on its own new instance, so state from an earlier run is never
        // reused.
        return ((GpxExportLambda) create((v3.B_2) obj, (c3.d_2) obj2)).invokeSuspend(Y2.v_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d3.a_2 suspended = d3.a_2.COROUTINE_SUSPENDED;
        a.a_2.c0(obj);
        m3.h_2.e("track", this.track);
        m3.h_2.e("outputUri", this.outputUri);
        boolean success = false;
        try {
            // An empty point list is logged as a warning and gives false without opening the
            // output stream.
            if (this.points.isEmpty()) {
                O3.c_2.a.h("GpxExporter.exportTrack: no points for track '" + this.track.getName() + "'");
            } else {
                String buildTrackGpx = GpxExporter.buildTrackGpx(this.track, this.points);
                OutputStream openOutputStream = ((Context) this.exporter.context).getContentResolver().openOutputStream(this.outputUri);
                if (openOutputStream != null) {
                    try {
                        byte[] bytes = buildTrackGpx.getBytes(t3.a_2.a);
                        m3.h_2.d("getBytes(...)", bytes);
                        openOutputStream.write(bytes);
                        openOutputStream.flush();
                    } catch (Throwable th) {
                        // On a write failure the stream is closed with the failure attached, then
                        // the error is rethrown; the outer catch turns an Exception into false.
                        io.ktor.utils.io.o_2.f(openOutputStream, th);
                        throw th;
                    }
                    // Closed here only after a successful write and flush; the failure path closes
                    // it in the catch above.
                    openOutputStream.close();
                }
                O3.c_2.a.d("GpxExporter.exportTrack: wrote " + this.points.size() + " points for '" + this.track.getName() + "'");
                success = true;
            }
        } catch (Exception e) {
            O3.c_2.a.c(ToastHelper.concat("GpxExporter.exportTrack: failed for '", this.track.getName(), "'"), new Object[0], e);
        }
        return Boolean.valueOf(success);
    }
}
