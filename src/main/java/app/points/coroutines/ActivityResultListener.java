package app.points.coroutines;

import android.net.Uri;

import com.calvivan.xopoz.ui.points.PointsFragment;

import coroutines.BuildersKt;

/**
 * Receives a chosen document Uri. Kind 0 exports a points backup to it, and any other kind imports
 * one.
 */
public final class ActivityResultListener implements androidx.activity.result.b_2 {

    public final PointsFragment fragment;

    public final int kind;

    public ActivityResultListener(PointsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void b(Object uri) {
        switch (kind) {
            case 0:
                Uri uri2 = (Uri) uri;
                // A null Uri, as when no document is picked, starts nothing.
                if (uri2 != null) {
                    BuildersKt.launch(androidx.lifecycle.L_2.e(fragment), null,
                            new ExportPointsBackup(fragment, uri2, null), 3);
                }
                break;

            default:
                Uri uri1 = (Uri) uri;
                if (uri1 != null) {
                    BuildersKt.launch(androidx.lifecycle.L_2.e(fragment), null,
                            new ImportPointsBackup(fragment, uri1, null), 3);
                }
        }
    }
}
