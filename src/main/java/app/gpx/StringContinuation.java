/*
 * Holds the suspended state of GpxExporter.exportGpx: its result, resume label and the saved
 * exporter, Uri and text.
 */
package app.gpx;

import android.net.Uri;
import app.export.GpxExporter;
import coroutines.ContinuationImpl;

public final class StringContinuation extends ContinuationImpl {
    public Object result;
    public final GpxExporter owner;
    public int label;
    public GpxExporter exporter;
    public Uri uri;
    public String text;

    public StringContinuation(GpxExporter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with its sign bit and re-enters exportGpx with null arguments and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.exportGpx(null, null, this);
    }
}
