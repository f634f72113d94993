/*
 * Serves two activity-result launchers, chosen by mode. Mode 0 imports the picked file into the
 * track at the fragment's selectedIndex. Any other mode exports the fragment's selectedTrack as
 * GPX to the chosen URI. Both start their work as coroutines in the view lifecycle scope.
 */
package app.trackmanager;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.calvivan.xopoz.dto.TrackDto;

public final class UriResultCallback implements ActivityResultCallback<Uri> {
    public final int mode;
    public final TrackManagerFragment viewModel;

    public UriResultCallback(TrackManagerFragment fragment, int i) {
        this.mode = i;
        this.viewModel = fragment;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        switch (this.mode) {
            case 0:
                Uri uri = (Uri) obj;
                // The URI is null when the user leaves the picker without choosing, so nothing is
                // imported.
                if (uri != null) {
                    TrackManagerFragment viewModel = this.viewModel;
                    int i = viewModel.selectedIndex;
                    // A negative selectedIndex means no target track is selected, so the import is
                    // skipped.
                    if (i >= 0) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewModel.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImportTrackFile(uri, viewModel, i, null));
                        break;
                    }
                }
                break;
            default:
                Uri uri2 = (Uri) obj;
                TrackManagerFragment viewModel = this.viewModel;
                TrackDto trackDto = viewModel.selectedTrack;
                if (uri2 != null && trackDto != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewModel.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportTrackGpx(viewModel, trackDto, uri2, null));
                }
                // selectedTrack is cleared whether or not the export was launched, so a cancelled
                // picker leaves no stale selection behind for the next result.
                viewModel.selectedTrack = null;
                break;
        }
    }
}
