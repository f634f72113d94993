/*
 * Handles taps on the items of a dialog shown from MainActivity, first dismissing that dialog on
 * every path. By action it logs out through a coroutine, recreates the activity, or puts a support
 * or ticket-list fragment into the drawer container. The two fragment branches close the current
 * drawer fragment, show the container, add the new fragment in a transaction and record it in the
 * activity's drawerFragment field.
 */
package app.auth;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import android.app.Dialog;
import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.support.SupportFragment;
import com.calvivan.xopoz.ui.support.TicketListFragment;
import app.logging.AppLogger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DrawerItemClickListener implements View.OnClickListener {
    // 0: logout, 1: recreate, 2: open support, other: open ticket list
    public final int action;

    /**
     * The dialog that raised the click; each branch dismisses it before doing its own work.
     */
    public final Dialog dialog;
    public final MainActivity activity;

    public DrawerItemClickListener(Dialog alertDialog, MainActivity mainActivity, int action) {
        this.action = action;
        this.dialog = alertDialog;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Dialog alertDialog = this.dialog;
        // Only 0, 1 and 2 are matched exactly; any other value, including negatives, opens the
        // ticket list.
        switch (this.action) {
            case 0: {
                MainActivityCompanion companion = MainActivity.Companion;
                alertDialog.dismiss();
                // Logout runs as a LogoutJob in the activity's lifecycle scope with the default
                // context and start mode. The click returns at once, and the job is cancelled if
                // that lifecycle is destroyed first.
                BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LogoutJob(mainActivity, null));
                return;
            }
            case 1: {
                MainActivityCompanion companion = MainActivity.Companion;
                alertDialog.dismiss();
                mainActivity.recreate();
                return;
            }
            case 2: {
                MainActivityCompanion companion = MainActivity.Companion;
                alertDialog.dismiss();
                // Runs while drawerFragment still refers to the old fragment; the field is
                // overwritten with the new one only after the commit below.
                mainActivity.closeDrawerFragment();
                mainActivity.showDrawerContainer();
                SupportFragment supportFragment = new SupportFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                // Works only as a null check: a null manager throws here, before any transaction
                // begins.
                fragmentManager.getClass();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.drawer_container, supportFragment, (String) null);
                // commit schedules the transaction instead of running it at once, so the fragment
                // is attached on a later pass of the main thread, after this method has logged and
                // returned.
                transaction.commit();
                mainActivity.drawerFragment = supportFragment;
                AppLogger.logger.debug("[NAV] Added Support fragment to drawer container");
                return;
            }
            default: {
                MainActivityCompanion companion = MainActivity.Companion;
                alertDialog.dismiss();
                mainActivity.closeDrawerFragment();
                mainActivity.showDrawerContainer();
                // Same steps as the support branch, differing only in the fragment class and the
                // log text; a change to one branch usually needs the same change in the other.
                TicketListFragment ticketListFragment = new TicketListFragment();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                fragmentManager.getClass();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.drawer_container, ticketListFragment, (String) null);
                transaction.commit();
                mainActivity.drawerFragment = ticketListFragment;
                AppLogger.logger.debug("[NAV] Added TicketList fragment to drawer container");
                return;
            }
        }
    }
}
