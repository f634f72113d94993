package app.auth;

import android.view.MenuItem;

import app.nav.menu.DeviceIdGenerator;
import navbar.ItemSelectedCallback;
import navbar.ItemSelectedListener;
import runtime.Intrinsics;

/**
 * Delegates straight to DeviceIdGenerator.onDestinationSelected and returns its result, with none
 * of the logging in NavMenuSwipeListener.
 */
public final class NavItemSelectedListener implements ItemSelectedCallback, ItemSelectedListener {
    public final androidx.navigation.A_2 navController;

    public NavItemSelectedListener(androidx.navigation.A_2 navController) {
        this.navController = navController;
    }

    @Override
    public final boolean onItemSelected(MenuItem item) {
        androidx.navigation.A_2 navController = this.navController;
        Intrinsics.e("item", item);

        return DeviceIdGenerator.onDestinationSelected(item, navController);
    }
}
