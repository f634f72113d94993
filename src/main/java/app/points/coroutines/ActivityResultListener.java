/*
 * Turns a document-picker result into a backup job on the points screen. Kind 0 starts an export
 * of the points to the returned Uri, and every other kind starts an import from it. Each job runs
 * as a coroutine in the fragment's lifecycle scope, and a null Uri starts nothing.
 */
package app.points.coroutines;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.calvivan.xopoz.ui.points.PointsFragment;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActivityResultListener implements ActivityResultCallback<Uri> {

    public final PointsFragment fragment;

    public final int kind;

    public ActivityResultListener(PointsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        // Only kind 0 exports; any other value, including negative ones, falls to the import
        // branch.
        switch (kind) {
            case 0:
                Uri uri2 = (Uri) uri;
                // A null result starts no coroutine, so no backup job runs.
                if (uri2 != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new ExportPointsBackup(fragment, uri2, null));
                }
                break;

            default:
                Uri uri1 = (Uri) uri;
                if (uri1 != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new ImportPointsBackup(fragment, uri1, null));
                }
        }
    }
}
