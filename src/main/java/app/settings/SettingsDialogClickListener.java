package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.log.file.FileLoggingTree;
import app.logging.RequestUtils;
import app.text.StringFormat;
import app.util.ToastHelper;
import com.calvivan.xopoz.ui.settings.SettingsFragment;

import java.io.File;
import java.util.List;

import org.osmdroid.config.Configuration;

/**
 * Click handler for confirmation dialogs. action picks the operation: 0 clears log files, 1
 * deletes position history, 2 clears the map cache, 3 runs DeletePositionFilesJob, 4 logs out, and
 * any other value deletes the account.
 */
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
                // The current writer is closed before deleting, so the file being written is not
                // held open while it is removed.
                if (fileTree != null) {
                    fileTree.closeWriter();
                }
                List<File> files = RequestUtils.listLogFiles();
                int deletedCount = 0;
                for (File file : files) {
                    try {
                        // When delete() returns false the file is silently not counted. Only
                        // exceptions are logged.
                        if (file.delete()) {
                            deletedCount++;
                        }
                    } catch (Exception e) {
                        O3.c_2.a.c(StringFormat.concat("Failed to delete log file: ", file.getName()), new Object[0], e);
                    }
                }
                O3.c_2.a.d(ToastHelper.formatCount(deletedCount, "Cleared ", " log files"));
                // The toast reports only files that were actually deleted, so it can read "Deleted
                // 0 log files".
                Toast.makeText(this.settingsFragment.V(), "Deleted " + deletedCount + " log files", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                // DELETE POSITION HISTORY action
                O3.c_2.a.d("[USR-CLK] Delete position history from server");
                v3.B_2 scope = androidx.lifecycle.L_2.e(this.settingsFragment.r());
                DeletePositionHistoryJob job = new DeletePositionHistoryJob(this.settingsFragment, null);
                v3.D_2.m(scope, null, job, 3);
                // The dialog is dismissed right after the job is launched, so the job finishes
                // after the dialog has closed.
                dialogInterface.dismiss();
                break;
            }
            case 2: {
                // CLEAR MAP CACHE action
                SettingsFragment fragment = this.settingsFragment;
                try {
                    File cacheDir = Configuration.getInstance().getOsmdroidTileCache();
                    // A missing cache path, or one that is not a directory, is reported as
                    // "nothing to clear" rather than as an error.
                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        int deletedFiles = SettingsFragment.deleteDirectoryContents(cacheDir);
                        Toast.makeText(fragment.V(), "Map cache cleared (" + deletedFiles + " files deleted)", Toast.LENGTH_SHORT).show();
                        O3.c_2.a.d("Map cache cleared: " + deletedFiles + " files deleted");
                    } else {
                        Toast.makeText(fragment.V(), "No map cache found to clear", Toast.LENGTH_SHORT).show();
                        O3.c_2.a.d("No map cache directory found");
                    }
                    // The MAP_CACHE_CLEARED intent is sent in both branches, even when no cache
                    // was found.
                    Intent intent = new Intent("com.calvivan.xopoz.MAP_CACHE_CLEARED");
                    e0.c_2.a(fragment.V()).c(intent);
                } catch (Exception exception) {
                    O3.c_2.a.c("Error clearing map cache", new Object[0], exception);
                    Context context = fragment.V();
                    ToastHelper.showToast("Error clearing map cache: ", exception.getMessage(), context, Toast.LENGTH_LONG);
                }
                // The dialog is dismissed whether clearing succeeded or failed.
                dialogInterface.dismiss();
                break;
            }
            case 3: {
                SettingsFragment fragment2 = this.settingsFragment;
                v3.B_2 scope2 = androidx.lifecycle.L_2.e(fragment2.r());
                DeletePositionFilesJob job2 = new DeletePositionFilesJob(fragment2, null);
                v3.D_2.m(scope2, null, job2, 3);
                dialogInterface.dismiss();
                break;
            }
            case 4: {
                v3.B_2 scope3 = androidx.lifecycle.L_2.e(this.settingsFragment.r());
                LogoutJob logoutJob = new LogoutJob(this.settingsFragment, null);
                v3.D_2.m(scope3, null, logoutJob, 3);
                dialogInterface.dismiss();
                break;
            }
            default: {
                v3.B_2 scope4 = androidx.lifecycle.L_2.e(this.settingsFragment.r());
                DeleteAccountJob deleteAccountJob = new DeleteAccountJob(this.settingsFragment, null);
                v3.D_2.m(scope4, null, deleteAccountJob, 3);
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
