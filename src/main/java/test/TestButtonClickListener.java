/*
 * Handles clicks from the test screen's buttons, choosing the work by the action index given at
 * construction. Actions 1, 2, 3, 5, 6, 7 and 8 log the click and launch a coroutine step in the
 * fragment's lifecycle scope. Action 4 builds a dialog that lists the stored teams, each with a
 * button to delete its key. Action 0 and every other value only show a test message. Each branch
 * catches exceptions from its own work, logs them and shows a toast with the exception message, so
 * the click handler itself does not throw.
 */
package test;

import util.ToastHelper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.auth.DialogDismissListener;
import app.location.SecureKeyStore;
import app.map.team.DialogClickListener;
import app.storage.StorageHub;

import com.calvivan.xopoz.model.TeamInfo;
import com.calvivan.xopoz.ui.test.TestFragment;

import dialogs.AlertDialogBuilder;
import logging.AppLogger;
import async.CoroutineLauncher;

import java.util.List;

public final class TestButtonClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; any negative value or any value above 8 falls to the default.
     */
    public final int action;
    public final TestFragment fragment;

    public TestButtonClickListener(TestFragment testFragment, int i) {
        this.action = i;
        this.fragment = testFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.action) {
            case 0:
                AppLogger.logger.d("[USR-CLK] test10");
                // Shows a message directly, with no coroutine and no try block.
                this.fragment.showTestMessage("Test10");
                return;
            case 1:
                AppLogger.logger.d("[USR-CLK] test1");
                TestFragment testFragment = this.fragment;
                try {
                    // The scope comes from the fragment's lifecycle, and the androidx library
                    // cancels it when that lifecycle is destroyed, so the step cannot outlive the
                    // fragment's lifecycle.
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment), null, new EncryptionPerfTest(testFragment, null), 3);
                    return;
                } catch (Exception e) {
                    AppLogger.logger.c("Error running position encryption performance test", new Object[0], e);
                    Context requireContext = testFragment.requireContext();
                    // The toast text is the prefix plus getMessage(), which can be null for an
                    // exception created without a message.
                    ToastHelper.showToast("Test1 failed: ", e.getMessage(), requireContext, 0);
                    return;
                }
            case 2:
                AppLogger.logger.d("[USR-CLK] test2 sos loopback");
                TestFragment testFragment2 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment2), null, new RunTestStepH(testFragment2, null), 3);
                    return;
                } catch (Exception e2) {
                    AppLogger.logger.c("Error sending loopback SOS message", new Object[0], e2);
                    Context requireContext2 = testFragment2.requireContext();
                    ToastHelper.showToast("SOS loopback failed: ", e2.getMessage(), requireContext2, 0);
                    return;
                }
            case 3:
                AppLogger.logger.d("[USR-CLK] test3");
                TestFragment testFragment3 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment3), null, new RunTestStepD(testFragment3, null), 3);
                    return;
                } catch (Exception e3) {
                    AppLogger.logger.c("Error feeding fake users", new Object[0], e3);
                    Context requireContext3 = testFragment3.requireContext();
                    ToastHelper.showToast("Feed fake users failed: ", e3.getMessage(), requireContext3, 0);
                    return;
                }
            case 4:
                AppLogger.logger.d("[USR-CLK] test4 delete team crypto key");
                TestFragment testFragment4 = this.fragment;
                try {
                    // A single key store is created here and handed to every row's listener, so
                    // all the rows check and delete keys through the same instance.
                    SecureKeyStore keyStore = new SecureKeyStore(testFragment4.requireContext());
                    StorageHub storageHub = testFragment4.storageHub;
                    List<TeamInfo> teams = storageHub.prefStore.getTeams();
                    // A null list and an empty list both stop here with a short toast, and no
                    // dialog is built.
                    if (teams == null || teams.isEmpty()) {
                        Toast.makeText(testFragment4.requireContext(), "No teams available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LinearLayout container = new LinearLayout(testFragment4.requireContext());
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setPadding(40, 20, 40, 20);
                    AlertDialogBuilder msgDialog = new AlertDialogBuilder(testFragment4.requireContext());
                    // The title string, the row container, the Close label and the dismiss
                    // listener are assigned to the parameter object's fields d, o, i and j.
                    f.d_2 alertParams = (f.d_2) msgDialog.P;
                    alertParams.d = "Delete team crypto key";
                    alertParams.o = container;
                    DialogDismissListener dialogDismissListener = new DialogDismissListener(7);
                    alertParams.i = "Close";
                    alertParams.j = dialogDismissListener;
                    // The dialog is created before the loop fills the container, and it is shown
                    // only after every row has been added.
                    Dialog create = msgDialog.create();
                    // one row per team with a button to delete its key
                    for (TeamInfo teamInfo : teams) {
                        LinearLayout row = new LinearLayout(testFragment4.requireContext());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(0, 12, 0, 12);
                        TextView teamName = new TextView(testFragment4.requireContext());
                        teamName.setText(teamInfo.getTeamName());
                        teamName.setTextSize(16.0f);
                        // Width 0 with weight 1 lets the team name take all the space the button
                        // leaves; -2 is WRAP_CONTENT for the height.
                        teamName.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        row.addView(teamName);
                        Button deleteKeyButton = new Button(testFragment4.requireContext());
                        // hasTeamKey is called twice, once for the label and once for the enabled
                        // flag. A team without a key gets a disabled button that reads (no key).
                        deleteKeyButton.setText(keyStore.hasTeamKey(teamInfo.getSecId()) ? "Delete key" : "(no key)");
                        deleteKeyButton.setEnabled(keyStore.hasTeamKey(teamInfo.getSecId()));
                        deleteKeyButton.setOnClickListener(new DialogClickListener(teamInfo, keyStore, testFragment4, deleteKeyButton, 6));
                        row.addView(deleteKeyButton);
                        container.addView(row);
                    }
                    create.show();
                    return;
                } catch (Exception e4) {
                    AppLogger.logger.c("Error showing delete team crypto key dialog", new Object[0], e4);
                    Context requireContext4 = testFragment4.requireContext();
                    ToastHelper.showToast("Failed to open dialog: ", e4.getMessage(), requireContext4, 0);
                    return;
                }
            case 5:
                AppLogger.logger.d("[USR-CLK] test5 chat loopback");
                TestFragment testFragment5 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment5), null, new RunTestStepE(testFragment5, null), 3);
                    return;
                } catch (Exception e5) {
                    AppLogger.logger.c("Error sending loopback chat message", new Object[0], e5);
                    Context requireContext5 = testFragment5.requireContext();
                    ToastHelper.showToast("Chat loopback failed: ", e5.getMessage(), requireContext5, 0);
                    return;
                }
            case 6:
                AppLogger.logger.d("[USR-CLK] test6 ring loopback");
                TestFragment testFragment6 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment6), null, new RunTestStepG(testFragment6, null), 3);
                    return;
                } catch (Exception e6) {
                    AppLogger.logger.c("Error sending loopback ring message", new Object[0], e6);
                    Context requireContext6 = testFragment6.requireContext();
                    ToastHelper.showToast("Ring loopback failed: ", e6.getMessage(), requireContext6, 0);
                    return;
                }
            case 7:
                AppLogger.logger.d("[USR-CLK] test7 geofencing req loopback");
                TestFragment testFragment7 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment7), null, new RunTestStepF(testFragment7, null), 3);
                    return;
                } catch (Exception e7) {
                    AppLogger.logger.c("Error sending loopback geofence request", new Object[0], e7);
                    Context requireContext7 = testFragment7.requireContext();
                    ToastHelper.showToast("GeoFence req loopback failed: ", e7.getMessage(), requireContext7, 0);
                    return;
                }
            case 8:
                AppLogger.logger.d("[USR-CLK] test8 truncate local MsgSec");
                TestFragment testFragment8 = this.fragment;
                try {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(testFragment8), null, new RunTestStepI(testFragment8, null), 3);
                    return;
                } catch (Exception e8) {
                    AppLogger.logger.c("Error truncating local MsgSec", new Object[0], e8);
                    Context requireContext8 = testFragment8.requireContext();
                    ToastHelper.showToast("Truncate MsgSec failed: ", e8.getMessage(), requireContext8, 0);
                    return;
                }
            // Any index not matched above, including 9, logs test9 and shows Test9.
            default:
                AppLogger.logger.d("[USR-CLK] test9");
                this.fragment.showTestMessage("Test9");
                return;
        }
    }
}
