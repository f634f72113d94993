/*
 * Coroutine body that loads an offline MBTiles map into a map fragment from a URI string. It
 * resolves the URI to a file path through the fragment, requires that file to exist, hands it to
 * the fragment's loader, and shows a toast naming the file only when the loader reports success.
 * Any exception is logged and shown through the fragment's error display instead of propagating to
 * the coroutine. create copies the captured URI, fragment and file name into a fresh instance for
 * each start, and invoke runs that instance at once.
 */
package app.map.team;

import android.net.Uri;
import android.widget.Toast;

import com.calvivan.xopoz.ui.map.MapFragment;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import app.logging.Logger;

public final class MBTilesLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String uriString;
    public final MapFragment fragment;
    public final String fileName;

    public MBTilesLoader(String uriString, MapFragment fragment, String fileName, Continuation completion) {
        super(2, completion);
        this.uriString = uriString;
        this.fragment = fragment;
        this.fileName = fileName;
    }

    @java.lang.Override()
    public final Object invokeSuspend(Object result) {
        MapFragment fragment = this.fragment;
        // Rethrows if the coroutine was resumed with a failed result, before any work is done.
        ResultKt.throwOnFailure(result);
        try {
            Uri uri = Uri.parse(uriString);
            Intrinsics.checkNotNull(uri);
            String path = MapFragment.resolveFilePath(fragment, uri);
            // A null path and a missing file both raise the same exception, which the catch below
            // turns into the message the user sees.
            if (path == null || !new File(path).exists()) {
                throw new UnsupportedOperationException("Cannot access MBTiles file from this location. Please move the file to Downloads folder or another directly accessible location and try again.");
            }
            Logger.tree.info("Using direct file access: ".concat(path));
            // A refused file (vector tiles) or a failed setup has shown its error already.
            if (!MapFragment.loadMbtilesFile(fragment, new File(path))) return Unit.INSTANCE;
            // requireContext throws when the fragment is no longer attached; that exception is
            // caught below and reported like any load error.
            Toast.makeText(fragment.requireContext(), "Offline map loaded: ".concat(fileName), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.tree.errorCaught("Error loading offline MBTiles map", new Object[0], e);
            String message = "Error loading offline map: " + e.getMessage();
            fragment.showError(message);
        }
        return Unit.INSTANCE;
    }

    @java.lang.Override()
    public final Continuation create(Object value, Continuation completion) {
        MapFragment fragment = this.fragment;
        String fileName = this.fileName;
        return new MBTilesLoader(uriString, fragment, fileName, completion);
    }

    @java.lang.Override()
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        MBTilesLoader loader = (MBTilesLoader) create(p1, p2);
        Unit unit = Unit.INSTANCE;
        loader.invokeSuspend(unit);
        return unit;
    }
}
