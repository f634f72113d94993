/*
 * Holds the suspended state of CsvExporter.export: its result, resume label and the saved Uri and
 * exporter.
 */
package app.gpx;

import android.net.Uri;
import app.export.CsvExporter;
import coroutines.ContinuationImpl;

public final class UriContinuation extends ContinuationImpl {
    public Object result;
    public final CsvExporter owner;
    public int label;
    public Uri uri;
    public CsvExporter exporter;

    public UriContinuation(CsvExporter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with its sign bit and re-enters export with null arguments plus this
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.export(null, null, this);
    }
}
