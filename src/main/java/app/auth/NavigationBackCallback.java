/*
 * Handles the system back action for MainActivity in a fixed order. An open navigation drawer is
 * closed first. Otherwise, if a drawer fragment is showing, the fragment back stack is popped, or,
 * when that stack is empty, the drawer fragment is closed. Only when neither case applies is the
 * NavController's back stack popped, and the activity finishes when nothing could be popped. The
 * fragment back stack count and the navigation stack are logged before and after each press, so
 * the two states can be compared.
 */
package app.auth;

import com.calvivan.xopoz.R;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import kotlin.collections.CollectionsKt;

import com.calvivan.xopoz.MainActivity;

import androidx.navigation.NavBackStackEntry;

import java.util.ArrayList;

import app.logging.AppLogger;
import java.util.List;

public final class NavigationBackCallback extends OnBackPressedCallback {

    public final MainActivity activity;
    public final NavController navController;

    public NavigationBackCallback(MainActivity mainActivity, NavController navController) {
        // Passing true creates the callback enabled, so it receives back presses while it is
        // registered.
        super(true);
        this.activity = mainActivity;
        this.navController = navController;
    }

    /** A back stack entry in the log: its destination's label, or "?" when it has none. */
    private static String entryLabel(NavBackStackEntry entry) {
        CharSequence label = entry.getDestination().getLabel();
        return label == null ? "?" : label.toString();
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        AppLogger logger = AppLogger.logger;
        MainActivity mainActivity = this.activity;
        Fragment drawerFragment = mainActivity.drawerFragment;
        String fragmentName = null;
        logger.info("[NAV] Back callback invoked, currentDrawerFragment="
                + (drawerFragment != null ? drawerFragment.getClass().getSimpleName() : null));
        NavController navController = this.navController;
        List<NavBackStackEntry> backStackState = navController.getCurrentBackStack().getValue();
        // Builds a string such as "A > B > C" from destination labels; -1 means the number of
        // entries is not limited.
        String stackBefore = CollectionsKt.joinToString(backStackState, " > ", "", "", -1, "...", NavigationBackCallback::entryLabel);
        int fragmentBackStack = mainActivity.getSupportFragmentManager().getBackStackEntryCount();
        logger.info("[NAV-TROUBLESHOOTING] back phase=before fmBackStackEntryCount=" + fragmentBackStack
                + " navStack=[" + stackBefore + "]");
        DrawerLayout drawerLayout = mainActivity.drawerLayout;
        // 8388611 is Gravity.START, so only the start-edge drawer is checked here.
        if (drawerLayout.isDrawerOpen(8388611)) {
            mainActivity.drawerLayout.closeDrawers();
            logger.info("[NAV] Back pressed: Closing drawer (via callback)");
        } else if (mainActivity.drawerFragment != null) {
            int backStack = mainActivity.getSupportFragmentManager().getBackStackEntryCount();
            if (backStack > 0) {
                logger.info("[NAV] Back pressed: Popping backstack (returning to previous drawer fragment)");
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                // Pop the top fragment back stack entry now, so the lookup below finds the restored one
                fragmentManager.popBackStackImmediate();
                Fragment restoredFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
                // drawerFragment is reset to whatever now occupies the container, which may be
                // null.
                mainActivity.drawerFragment = restoredFragment;
                if (restoredFragment != null) {
                    fragmentName = restoredFragment.getClass().getSimpleName();
                }
                logger.info("[NAV] Restored drawer fragment: " + fragmentName);
            } else {
                Fragment closingFragment = mainActivity.drawerFragment;
                if (closingFragment != null) {
                    fragmentName = closingFragment.getClass().getSimpleName();
                }
                logger.info("[NAV] Back pressed: Closing drawer fragment " + fragmentName);
                // With an empty fragment back stack there is nothing to return to, so the drawer
                // fragment is closed entirely.
                mainActivity.closeDrawerFragment();
            }
        } else {
            // Pop the current destination off the navigation back stack
            boolean popped;
            // When there is no previous entry nothing is popped and the activity finishes.
            if (navController.getPreviousBackStackEntry() != null) {
                popped = navController.popBackStack();
            } else {
                popped = false;
            }
            logger.info("[NAV] Back pressed: navController.popBackStack() returned " + popped);
            // This is read after the pop, so it is the destination now shown, or the unchanged one
            // when nothing was popped.
            NavDestination newDestination = navController.getCurrentDestination();
            logger.info("[NAV-TROUBLESHOOTING] back popResult=" + popped + " newDest=" + (newDestination != null ? newDestination.getLabel() : null));
            if (!popped) {
                logger.info("[NAV] No more entries to pop \u2014 finishing activity");
                // The activity finishes only when popping failed, so the back press always has an
                // effect.
                mainActivity.finish();
            }
        }
        // This runs after every branch, including the drawer ones, so each press logs both stacks
        // before and after.
        String stackAfter = CollectionsKt.joinToString(navController.getCurrentBackStack().getValue(), " > ", "", "", -1, "...", NavigationBackCallback::entryLabel);
        int backStackAfter = mainActivity.getSupportFragmentManager().getBackStackEntryCount();
        logger.info("[NAV-TROUBLESHOOTING] back phase=after fmBackStackEntryCount=" + backStackAfter
                + " navStack=[" + stackAfter + "]");
    }
}
