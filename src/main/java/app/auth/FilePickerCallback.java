/*
 * Receives the Uri picked by a document picker and acts on it according to the type fixed at
 * construction. Type 0 starts a GPX export and type 1 a CSV export, each as a coroutine on the
 * activity's lifecycle scope. Any other type treats the file as an offline MBTiles map. A null Uri
 * means the picker was dismissed and is only logged. The MBTiles branch loads nothing itself: it
 * checks the file name and passes the Uri on in a local broadcast.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvivan.xopoz.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.Locale;

import app.logging.AppLogger;

public final class FilePickerCallback implements ActivityResultCallback<Uri> {

    /**
     * Chooses which branch onActivityResult runs: 0, 1, or anything else.
     */
    public final int callbackType;

    public final MainActivity activity;

    public FilePickerCallback(MainActivity mainActivity, int i) {
        this.callbackType = i;
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Uri obj) {
        MainActivity mainActivity = this.activity;
        Uri uri = (Uri) obj;
        switch (this.callbackType) {
            case 0:
                if (uri != null) {
                    // Launching on the lifecycle scope ties the export to the activity, so it is
                    // cancelled if the activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportGpxCoroutine(mainActivity, uri, null));
                } else {
                    AppLogger.logger.info("GPX export cancelled by user");
                }
                return;
            case 1:
                if (uri != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportCsvCoroutine(mainActivity, uri, null));
                } else {
                    AppLogger.logger.info("CSV export cancelled by user");
                }
                return;
            default:
                if (uri != null) {
                    try {
                        String fileName = mainActivity.getFileName(uri);
                        if (fileName == null) {
                            // A name that cannot be resolved falls back to "unknown", which then
                            // fails the extension check below.
                            fileName = "unknown";
                        }
                        // Locale.ROOT keeps the lowercasing independent of the device language, so
                        // "MAP.MBTILES" matches as well.
                        String lowerName = fileName.toLowerCase(Locale.ROOT);
                        // A wrong extension gets a long toast (duration 1) and a warning, and
                        // nothing is broadcast.
                        if (!lowerName.endsWith(".mbtiles")) {
                            Toast.makeText(mainActivity, "Please select a .mbtiles file", 1).show();
                            AppLogger.logger.warn("Invalid file selected for MBTiles: ".concat(fileName));
                        } else {
                            AppLogger.logger.debug("Loading MBTiles map from: " + uri + " (filename: " + fileName + ")");
                            // The map is loaded by whichever receiver listens for this action; the
                            // Uri is sent as a string extra.
                            Intent intent = new Intent("com.calvivan.xopoz.LOAD_MBTILES_MAP");
                            intent.putExtra("mbtiles_uri", uri.toString());
                            intent.putExtra("mbtiles_filename", fileName);
                            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                            Toast.makeText(mainActivity, "Loading offline map: ".concat(fileName), 1).show();
                        }
                    } catch (Exception e) {
                        // Any exception, including one from resolving the file name, is logged and
                        // reported with a short toast instead of escaping the callback.
                        AppLogger.logger.error("Error loading MBTiles map", new Object[0], e);
                        Toast.makeText(mainActivity, "Error loading offline map file", 0).show();
                    }
                } else {
                    AppLogger.logger.info("MBTiles file selection cancelled by user");
                }
                return;
        }
    }
}
