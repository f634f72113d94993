/*
 * One confirmation handler shared by several settings dialogs; action selects the operation. Case
 * 0 deletes log files and case 2 clears the osmdroid tile cache, both synchronously on the calling
 * thread. Cases 1, 3 and 4, and any other value, launch a job in the fragment view's lifecycle
 * scope. Those jobs are DeletePositionHistoryJob, DeletePositionFilesJob, LogoutJob and
 * DeleteAccountJob. They return at once and are cancelled when that view lifecycle is destroyed.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.log.file.FileLoggingTree;
import app.request.RequestUtils;
import app.common.StringFormat;
import app.common.ToastHelper;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.io.File;
import java.util.List;

import org.osmdroid.config.Configuration;
import timber.log.Timber;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.CoroutineScope;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsFragment settingsFragment;

    public SettingsDialogClickListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0: {
                // CLEAR LOG FILES action
                FileLoggingTree fileTree = RequestUtils.currentFileTree();
                // The current file logger's writer is closed before deletion, so the active log
                // file is not held open while it is removed. With no tree present there is nothing
                // to close.
                if (fileTree != null) {
                    fileTree.closeWriter();
                }
                List<File> files = RequestUtils.listLogFiles();
                int deletedCount = 0;
                for (File file : files) {
                    try {
                        // File.delete returns false instead of throwing when a file cannot be
                        // removed, so such files are just not counted. The catch handles thrown
                        // exceptions such as SecurityException.
                        if (file.delete()) {
                            deletedCount++;
                        }
                    } catch (Exception e) {
                        Timber.e(e, StringFormat.concat("Failed to delete log file: ", file.getName()));
                    }
                }
                Timber.d(ToastHelper.formatCount(deletedCount, "Cleared ", " log files"));
                // Example: 5 listed files with 4 removed logs "Cleared 4 log files" and shows the
                // toast "Deleted 4 log files".
                Toast.makeText(this.settingsFragment.requireContext(), "Deleted " + deletedCount + " log files", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                // DELETE POSITION HISTORY action
                Timber.d("[USR-CLK] Delete position history from server");
                CoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this.settingsFragment.getViewLifecycleOwner());
                DeletePositionHistoryJob job = new DeletePositionHistoryJob(this.settingsFragment, null);
                // The launch returns at once, so the dialog is dismissed while the job is still
                // running.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
                dialogInterface.dismiss();
                break;
            }
            case 2: {
                // CLEAR MAP CACHE action
                SettingsFragment fragment = this.settingsFragment;
                try {
                    // The cache folder comes from osmdroid's global Configuration. A missing path,
                    // or one that is not a directory, only produces a notice.
                    File cacheDir = Configuration.getInstance().getOsmdroidTileCache();
                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        int deletedFiles = fragment.deleteDirectoryContents(cacheDir);
                        Toast.makeText(fragment.requireContext(), "Map cache cleared (" + deletedFiles + " files deleted)", Toast.LENGTH_SHORT).show();
                        Timber.d("Map cache cleared: " + deletedFiles + " files deleted");
                    } else {
                        Toast.makeText(fragment.requireContext(), "No map cache found to clear", Toast.LENGTH_SHORT).show();
                        Timber.d("No map cache directory found");
                    }
                    // The broadcast goes out whether or not anything was deleted. It is sent
                    // through LocalBroadcastManager, so it stays inside this app's process.
                    Intent intent = new Intent("com.calvivan.xopoz.MAP_CACHE_CLEARED");
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                } catch (Exception exception) {
                    // Any exception in this block, including one from the cache lookup or the
                    // broadcast, is logged and its message shown in a long toast; the dialog is
                    // still dismissed afterwards.
                    Timber.e(exception, "Error clearing map cache");
                    Context context = fragment.requireContext();
                    ToastHelper.showToast("Error clearing map cache: ", exception.getMessage(), context, Toast.LENGTH_LONG);
                }
                dialogInterface.dismiss();
                break;
            }
            case 3: {
                SettingsFragment fragment2 = this.settingsFragment;
                CoroutineScope scope2 = LifecycleOwnerKt.getLifecycleScope(fragment2.getViewLifecycleOwner());
                DeletePositionFilesJob job2 = new DeletePositionFilesJob(fragment2, null);
                BuildersKt.launch(scope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job2);
                dialogInterface.dismiss();
                break;
            }
            case 4: {
                CoroutineScope scope3 = LifecycleOwnerKt.getLifecycleScope(this.settingsFragment.getViewLifecycleOwner());
                LogoutJob logoutJob = new LogoutJob(this.settingsFragment, null);
                BuildersKt.launch(scope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, logoutJob);
                dialogInterface.dismiss();
                break;
            }
            // Any action value not handled above, not only 5, starts DeleteAccountJob.
            default: {
                CoroutineScope scope4 = LifecycleOwnerKt.getLifecycleScope(this.settingsFragment.getViewLifecycleOwner());
                DeleteAccountJob deleteAccountJob = new DeleteAccountJob(this.settingsFragment, null);
                BuildersKt.launch(scope4, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, deleteAccountJob);
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
