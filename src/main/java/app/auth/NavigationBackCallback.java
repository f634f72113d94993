package app.auth;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.L_2;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import collections.CollectionJoins;

import com.calvivan.xopoz.MainActivity;

import flow.MutableState;
import flow.ReadOnlyState;

import format.BooleanConcat;

import java.util.ArrayList;

import logging.AppLogger;
import logging.LogTree;

import runtime.KotlinClasses;

import text.Concat;

public final class NavigationBackCallback extends OnBackPressedCallback {

    public final MainActivity activity;
    public final NavController navController;

    public NavigationBackCallback(MainActivity mainActivity, NavController navController) {
        // Enabled from the start, so this callback takes every back press while it is registered.
        super(true);
        this.activity = mainActivity;
        this.navController = navController;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        LogTree logger = AppLogger.logger;
        MainActivity mainActivity = this.activity;
        Fragment drawerFragment = mainActivity.currentDrawerFragment;
        String fragmentName = null;
        logger.info(Concat.join("[NAV] Back callback invoked, currentDrawerFragment=",
                drawerFragment != null ? KotlinClasses.get(drawerFragment.getClass()).getSimpleName() : null));
        NavController navController = this.navController;
        // Read once here and read again after handling, so both log lines show the same navigation
        // state.
        ReadOnlyState backStackState = navController.i;
        String stackBefore = CollectionJoins.joinToString((Iterable) ((MutableState) backStackState.delegate).getValue(), " > ", null, null, new NavStackFormatter(4), 30);
        ArrayList fragmentBackStack = mainActivity.getSupportFragmentManager().d;
        // The fragment back stack list may be null, and it then counts as 0.
        logger.info("[NAV-TROUBLESHOOTING] back phase=before fmBackStackEntryCount=" + (fragmentBackStack != null ? fragmentBackStack.size() : 0)
                + " navStack=[" + stackBefore + "]");
        DrawerLayout drawerLayout = mainActivity._drawerLayout;
        View drawer = drawerLayout.e(8388611);
        // The first branch whose condition holds handles the press. The activity finishes only if
        // the last branch pops nothing.
        if (drawer != null ? DrawerLayout.n(drawer) : false) {
            mainActivity._drawerLayout.c();
            logger.info("[NAV] Back pressed: Closing drawer (via callback)");
        } else if (mainActivity.currentDrawerFragment != null) {
            ArrayList backStack = mainActivity.getSupportFragmentManager().d;
            // With entries on the fragment back stack, the previous drawer fragment is restored.
            // With none, the drawer fragment is closed instead.
            if ((backStack != null ? backStack.size() : 0) > 0) {
                logger.info("[NAV] Back pressed: Popping backstack (returning to previous drawer fragment)");
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                // Queue a pop of the top fragment back stack entry
                fragmentManager.v(new L_2(fragmentManager, null, -1, 0), false);
                // currentDrawerFragment is read again from the container because the pop above
                // changes which fragment it holds.
                Fragment restoredFragment = mainActivity.getSupportFragmentManager().findFragmentById(2131296552);
                mainActivity.currentDrawerFragment = restoredFragment;
                if (restoredFragment != null) {
                    fragmentName = KotlinClasses.get(restoredFragment.getClass()).getSimpleName();
                }
                logger.info(Concat.join("[NAV] Restored drawer fragment: ", fragmentName));
            } else {
                Fragment closingFragment = mainActivity.currentDrawerFragment;
                if (closingFragment != null) {
                    fragmentName = KotlinClasses.get(closingFragment.getClass()).getSimpleName();
                }
                logger.info(Concat.join("[NAV] Back pressed: Closing drawer fragment ", fragmentName));
                mainActivity.closeDrawerFragment();
            }
        } else {
            // Pop the current destination off the navigation back stack
            boolean popped;
            // When g is empty nothing is popped and the activity finishes. Otherwise popped stays
            // true only if both calls succeed.
            if (!navController.g.isEmpty()) {
                NavDestination currentDestination = navController.getCurrentDestination();
                int destinationId = currentDestination.k;
                popped = true;
                if (!navController.l(destinationId, true, false) || !navController.c()) {
                    popped = false;
                }
            } else {
                popped = false;
            }
            logger.info(BooleanConcat.join("[NAV] Back pressed: navController.popBackStack() returned ", popped));
            NavDestination newDestination = navController.getCurrentDestination();
            logger.info("[NAV-TROUBLESHOOTING] back popResult=" + popped + " newDest=" + (newDestination != null ? newDestination.g : null));
            if (!popped) {
                logger.info("[NAV] No more entries to pop \u2014 finishing activity");
                mainActivity.finish();
            }
        }
        String stackAfter = CollectionJoins.joinToString((Iterable) ((MutableState) backStackState.delegate).getValue(), " > ", null, null, new NavStackFormatter(5), 30);
        ArrayList backStackAfter = mainActivity.getSupportFragmentManager().d;
        logger.info("[NAV-TROUBLESHOOTING] back phase=after fmBackStackEntryCount=" + (backStackAfter != null ? backStackAfter.size() : 0)
                + " navStack=[" + stackAfter + "]");
    }
}
