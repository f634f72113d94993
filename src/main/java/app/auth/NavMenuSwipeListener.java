package app.auth;

import android.animation.Animator;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.a0_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import app.nav.menu.DeviceIdGenerator;
import app.teams.ForceRefreshTeams;
import app.util.ToastHelper;
import cancellation.CancelListener;
import collections.ListUtils;
import coroutines.BuildersKt;
import logging.AppLogger;
import logging.Logger;
import navbar.ItemSelectedListener;
import refresh.RefreshListener;
import runtime.Intrinsics;
import sequences.CollectionUtils;
import strings.StringFormat;

import java.util.List;

/**
 * Shared handler for bottom-navigation taps, swipe-to-refresh and animation cancellation;
 * the meaning of the two captured values depends on which callback is used.
 */
public final class NavMenuSwipeListener implements ItemSelectedListener, RefreshListener, CancelListener {
    public final Object primary;      // navigation controller, SwipeRefreshLayout or Animator
    public final Object secondary;    // MainActivity, TeamsFragment or fragment operation

    public NavMenuSwipeListener(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final boolean onItemSelected(MenuItem item) {
        MainActivityCompanion companion = MainActivity.Companion;
        Intrinsics.e("item", item);
        androidx.navigation.A_2 navController = (androidx.navigation.A_2) this.primary;
        // The value returned is the navigation result. Everything after this point only logs.
        boolean handled = DeviceIdGenerator.onDestinationSelected(item, navController);
        Logger logger = AppLogger.logger;
        int itemId = item.getItemId();
        io.ktor.utils.io.q_2.g(16);
        // Ids are logged in hex, for example 255 gives "ff". A negative id prints with a minus
        // sign, not as two's complement.
        String itemIdHex = Integer.toString(itemId, 16);
        Intrinsics.d("toString(...)", itemIdHex);
        CharSequence title = item.getTitle();
        androidx.navigation.w_2 currentDest = navController.f();
        // Stays null when there is no current destination.
        String currentIdHex = null;
        CharSequence currentLabel = currentDest != null ? currentDest.g : null;
        logger.debug("[NAV-TROUBLESHOOTING] bottomNav tap itemId=0x" + itemIdHex + " title='" + title + "' handled=" + handled
                + " currentDest=" + currentLabel);
        // Only an unhandled tap gets the expensive probe. It lists the start destination, the
        // graph's destinations and the fragment manager's fragments, and logs them as a warning.
        if (!handled) {
            int startDestId = navController.g().o;
            androidx.navigation.y_2 graph = navController.g();
            String chain = CollectionUtils.joinToString(CollectionUtils.asSequence(new androidx.navigation.x_2(graph)), ",", new ValueMapper(0), 30);
            androidx.navigation.w_2 probeDest = navController.f();
            List fragmentList = ((MainActivity) this.secondary).p().c.f();
            Intrinsics.d("getFragments(...)", fragmentList);
            String fragments = ListUtils.joinToString(fragmentList, ",", null, null, new ValueMapper(1), 30);
            io.ktor.utils.io.q_2.g(16);
            String startDestHex = Integer.toString(startDestId, 16);
            Intrinsics.d("toString(...)", startDestHex);
            CharSequence probeLabel = probeDest != null ? probeDest.g : null;
            if (probeDest != null) {
                int probeId = probeDest.k;
                io.ktor.utils.io.q_2.g(16);
                currentIdHex = Integer.toString(probeId, 16);
                Intrinsics.d("toString(...)", currentIdHex);
            }
            StringBuilder builder = new StringBuilder("[NAV-TROUBLESHOOTING] handled=false probe: startDest=0x");
            builder.append(startDestHex);
            builder.append(" currentDest=");
            builder.append((Object) probeLabel);
            builder.append("(0x");
            ToastHelper.appendParts(builder, currentIdHex, ") graphDests=[", chain, "] fmFrags=[");
            logger.warn(StringFormat.appendAndBuild(builder, fragments, "]"));
        }
        return handled;
    }

    @Override
    public final void onRefresh() {
        AppLogger.logger.info("Swipe-to-refresh triggered - forcing API refresh and clearing cache");
        View refreshLayout = (SwipeRefreshLayout) this.primary;
        Intrinsics.checkNotNull(refreshLayout);
        try {
            // Haptic feedback is requested only on API 30 and up. A failure is logged, so the
            // refresh below still runs.
            if (Build.VERSION.SDK_INT >= 30) {
                refreshLayout.performHapticFeedback(16);
            }
        } catch (Exception e) {
            Logger logger = AppLogger.logger;
            String message = StringFormat.concat("Vibrate.Ack failed: ", e.getMessage());
            logger.error(message);
        }
        TeamsFragment teamsFragment = (TeamsFragment) this.secondary;
        // This runs even if the haptic call failed.
        BuildersKt.m(androidx.lifecycle.L_2.e(teamsFragment), null, new ForceRefreshTeams(teamsFragment, null), 3);
    }

    @Override
    public final void onCancel() {
        a0_2 operation = (a0_2) this.secondary;
        Intrinsics.e("$operation", operation);
        ((Animator) this.primary).end();
        if (androidx.fragment.app.N_2.G(2)) {
            operation.toString();
        }
    }
}
