/*
 * Keeps a navigation bar view's menu in step with a NavController. On each destination change it
 * checks every menu item whose id DeviceIdGenerator.matchesDestination accepts for the new
 * destination. The view is held weakly, so once it has been collected the listener removes itself
 * from navController.q instead of reading a menu.
 */
package app.nav.menu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavController.OnDestinationChangedListener;
import androidx.navigation.NavDestination;
import androidx.navigation.d_2;

import g1.k_2;

import java.lang.ref.WeakReference;

import m3.h_2;

/**
 * Checks the menu items of a navigation bar view that match the current destination, removing itself
 * from the controller once the view is gone.
 */
public final class MenuDestinationListener implements OnDestinationChangedListener {

    /**
     * get() returns null once the view has been collected, and that is what triggers self-removal.
     */
    public final WeakReference menuRef;
    public final NavController navController;

    public MenuDestinationListener(WeakReference weakReference, NavController navController) {
        this.menuRef = weakReference;
        this.navController = navController;
    }

    @Override // androidx.navigation.NavController.OnDestinationChangedListener
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        h_2.e("controller", navController);
        h_2.e("destination", navDestination);
        k_2 navigationBarView = (k_2) this.menuRef.get();
        if (navigationBarView == null) {
            this.navController.q.remove(this);
            return;
        }
        // d_2 destinations return early and leave the checked items as they were.
        if (navDestination instanceof d_2) {
            return;
        }
        Menu menu = navigationBarView.getMenu();
        h_2.d("view.menu", menu);
        int size = menu.size();
        // Items are only ever set checked here, never unchecked; a null item aborts the loop with
        // IllegalStateException.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) {
                IllegalStateException illegalStateException = new IllegalStateException("getItem(index)".concat(" must not be null"));
                h_2.h(illegalStateException, h_2.class.getName());
                throw illegalStateException;
            }
            if (DeviceIdGenerator.matchesDestination(navDestination, item.getItemId())) {
                item.setChecked(true);
            }
        }
    }
}
