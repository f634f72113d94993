package app.trackmanager;

import android.net.Uri;

import androidx.lifecycle.L_2;

import com.calvivan.xopoz.dto.TrackDto;

/**
 * One class serves two result launchers: mode 0 imports into the selected slot, and any other mode
 * exports the selected track.
 */
public final class UriResultCallback implements androidx.activity.result.b_2 {
    public final int mode;
    public final TrackManagerFragment viewModel;

    public UriResultCallback(TrackManagerFragment fragment, int i) {
        this.mode = i;
        this.viewModel = fragment;
    }

    @Override
    public final void b(Object obj) {
        switch (this.mode) {
            case 0:
                Uri uri = (Uri) obj;
                if (uri != null) {
                    TrackManagerFragment viewModel = this.viewModel;
                    int i = viewModel.selectedIndex;
                    // Import runs only when selectedIndex is non-negative; otherwise the picked
                    // uri is ignored.
                    if (i >= 0) {
                        v3.D_2.m(L_2.e(viewModel.r()), null, new ImportTrackFile(uri, viewModel, i, null), 3);
                        break;
                    }
                }
                break;
            default:
                Uri uri2 = (Uri) obj;
                TrackManagerFragment viewModel = this.viewModel;
                TrackDto trackDto = viewModel.selectedTrack;
                if (uri2 != null && trackDto != null) {
                    v3.D_2.m(L_2.e(viewModel.r()), null, new ExportTrackGpx(viewModel, trackDto, uri2, null), 3);
                }
                // Cleared even when the picker returned null, so a later export never reuses an
                // old selection.
                viewModel.selectedTrack = null;
                break;
        }
    }
}
