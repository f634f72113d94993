/*
 * Function1 that receives a ticket secId and acts by kind: kind 0 opens TicketDetailsFragment for
 * that id, and any other kind launches TicketDeleteTask for it. Both paths return Unit.
 */
package app.support.ticket;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.logging.AppLogger;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleOwnerKt;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.support.TicketDetailsFragment;
import com.calvivan.xopoz.ui.support.TicketListFragment;


public final class TicketCallback implements Function1 {
  public final TicketListFragment fragment;
  // 0 opens the ticket details, any other value deletes the ticket
  public final int kind;

  public TicketCallback(final TicketListFragment fragment, final int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(final Object o) {

    Object unit;
    switch (kind) {
      case 0: {
        String ticketSecId = (String) o;
        Intrinsics.checkNotNullParameter(ticketSecId, "ticketSecId");
        AppLogger logger = AppLogger.logger;
        logger.a("[NAV] Clicked ticket: " + ticketSecId);
        TicketDetailsFragment frag = new TicketDetailsFragment();
        // The id travels in the arguments bundle under the key "ticketSecId", so it is kept if the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("ticketSecId", ticketSecId);
        frag.setArguments(args);
        androidx.fragment.app.Fragment f = fragment;
        androidx.fragment.app.FragmentManager manager = f.getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // This replaces whatever fragment holds that container, and adding the transaction to the
        // back stack lets Back return to the list.
        transaction.replace(2131296552, frag, (String) null);
        transaction.addToBackStack(null);
        transaction.commit();
        FragmentActivity act = f.getActivity();
        MainActivity mainActivity = null;
        // Only a MainActivity host records the details fragment in drawerFragment; any other host
        // skips this step.
        if (act instanceof MainActivity) {
          mainActivity = (MainActivity) act;
        }
        if (mainActivity != null) {
          mainActivity.drawerFragment = frag;
        }
        logger.d("[NAV] Replaced with TicketDetails fragment from TicketList");
        unit = Unit.INSTANCE;
        break;

      }
      default: {
        String ticketSecId = (String) o;
        Intrinsics.checkNotNullParameter(ticketSecId, "ticketSecId");
        // The delete runs in the view lifecycle scope, so it is cancelled when the fragment's view
        // is destroyed. getViewLifecycleOwner throws if the view does not exist.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TicketDeleteTask(fragment, ticketSecId, null));
        unit = Unit.INSTANCE;
        break;
      }
    }
    return unit;
  }
}
