/*
 * Serves three callbacks from one class, and each callback reads its two stored objects
 * differently. Bottom-navigation taps go through DeviceIdGenerator.onDestinationSelected and are
 * logged, with a detailed navigation dump when a tap is not handled. Swipe-to-refresh gives haptic
 * feedback and launches a forced team refresh in the fragment's lifecycle scope. A cancellation
 * signal ends an animator. Each instance suits one of these uses, since the casts fail when the
 * stored objects do not match.
 */
package app.auth;

import android.animation.Animator;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import com.google.android.material.navigation.NavigationBarView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.teams.TeamsFragment;

import app.nav.menu.DeviceIdGenerator;
import app.teams.ForceRefreshTeams;
import app.common.StringFormat;
import app.logging.AppLogger;
import android.os.CancellationSignal;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

/**
 * Shared handler for bottom-navigation taps, swipe-to-refresh and animation cancellation;
 * the meaning of the two captured values depends on which callback is used.
 */
public final class NavMenuSwipeListener implements NavigationBarView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, CancellationSignal.OnCancelListener {
    public final Object primary;      // navigation controller, SwipeRefreshLayout or Animator
    public final Object secondary;    // MainActivity, TeamsFragment or fragment operation

    public NavMenuSwipeListener(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        MainActivityCompanion companion = MainActivity.Companion;
        NavController navController = (NavController) this.primary;
        boolean handled = DeviceIdGenerator.onDestinationSelected(item, navController);
        AppLogger logger = AppLogger.logger;
        int itemId = item.getItemId();
        // Ids are logged in base 16 without padding, so 255 prints as "ff" after the 0x prefix,
        // and a negative id keeps its minus sign.
        String itemIdHex = Integer.toString(itemId, 16);
        CharSequence title = item.getTitle();
        NavDestination currentDest = navController.getCurrentDestination();
        // Stays null unless the probe below finds a current destination; otherwise the warning
        // shows "(0xnull)".
        String currentIdHex = null;
        CharSequence currentLabel = currentDest != null ? currentDest.getLabel() : null;
        logger.debug("[NAV-TROUBLESHOOTING] bottomNav tap itemId=0x" + itemIdHex + " title='" + title + "' handled=" + handled
                + " currentDest=" + currentLabel);
        // The extra state is gathered only for unhandled taps, since it walks the whole graph and
        // the fragment list; the secondary object is cast to MainActivity only here.
        if (!handled) {
            int startDestId = navController.getGraph().getStartDestinationId();
            NavGraph graph = navController.getGraph();
            // Iterating the NavGraph yields its direct child destinations; a limit of -1 means no
            // truncation, so the "..." marker never appears.
            String chain = CollectionsKt.joinToString(graph, ",", "", "", -1, "...", (Function1<NavDestination, String>) d -> d.getLabel() + "(0x" + Integer.toString(d.getId(), 16) + ")");
            NavDestination probeDest = navController.getCurrentDestination();
            List fragmentList = ((MainActivity) this.secondary).getSupportFragmentManager().getFragments();
            String fragments = CollectionsKt.joinToString(fragmentList, ",", "", "", -1, "...", (Function1<androidx.fragment.app.Fragment, String>) f -> f.getClass().getSimpleName() + "(visible=" + f.isVisible() + ",added=" + f.isAdded() + ")");
            String startDestHex = Integer.toString(startDestId, 16);
            CharSequence probeLabel = probeDest != null ? probeDest.getLabel() : null;
            if (probeDest != null) {
                int probeId = probeDest.getId();
                currentIdHex = Integer.toString(probeId, 16);
            }
            StringBuilder builder = new StringBuilder("[NAV-TROUBLESHOOTING] handled=false probe: startDest=0x");
            builder.append(startDestHex);
            builder.append(" currentDest=");
            builder.append((Object) probeLabel);
            builder.append("(0x");
            builder.append(currentIdHex).append(") graphDests=[").append(chain).append("] fmFrags=[");
            logger.warn(builder.append(fragments).append("]").toString());
        }
        return handled;
    }

    @Override
    public final void onRefresh() {
        AppLogger.logger.info("Swipe-to-refresh triggered - forcing API refresh and clearing cache");
        View refreshLayout = (SwipeRefreshLayout) this.primary;
        // Throws NullPointerException if no layout was stored, before any feedback or refresh.
        Intrinsics.checkNotNull(refreshLayout);
        try {
            // Haptic feedback is requested only on API level 30 or newer; a failure is logged, and
            // the refresh still starts.
            if (Build.VERSION.SDK_INT >= 30) {
                refreshLayout.performHapticFeedback(16);
            }
        } catch (Exception e) {
            AppLogger logger = AppLogger.logger;
            String message = StringFormat.concat("Vibrate.Ack failed: ", e.getMessage());
            logger.error(message);
        }
        TeamsFragment teamsFragment = (TeamsFragment) this.secondary;
        // The refresh runs in the fragment's lifecycle scope and is cancelled if the fragment is
        // destroyed first.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(teamsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForceRefreshTeams(teamsFragment, null));
    }

    /**
     * Animator.end jumps the animation to its final values rather than stopping it midway.
     */
    @Override
    public final void onCancel() {
        ((Animator) this.primary).end();
    }
}
