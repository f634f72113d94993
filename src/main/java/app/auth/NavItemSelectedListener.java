/*
 * Passes bottom-navigation taps to DeviceIdGenerator.onDestinationSelected with the stored
 * controller, and handles a tap on the already selected item as a new selection.
 */
package app.auth;

import android.view.MenuItem;

import androidx.navigation.NavController;
import app.nav.menu.DeviceIdGenerator;
import com.google.android.material.navigation.NavigationBarView;

public final class NavItemSelectedListener implements NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {
    public final NavController navController;

    public NavItemSelectedListener(NavController navController) {
        this.navController = navController;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        NavController navController = this.navController;

        // The returned flag tells the navigation bar whether to show the item as selected.
        return DeviceIdGenerator.onDestinationSelected(item, navController);
    }

    /** A tap on the current tab navigates to it again, back to the tab's first screen. */
    @Override
    public final void onNavigationItemReselected(MenuItem item) {
        // The boolean result is dropped because the reselect callback returns nothing.
        onNavigationItemSelected(item);
    }
}
