package app.support.ticket;

import android.os.Bundle;

import com.calvivan.xopoz.MainActivity;
import com.calvivan.xopoz.ui.support.TicketDetailsFragment;
import com.calvivan.xopoz.ui.support.TicketListFragment;

import m3.h_2;

/**
 * A kind of 0 opens the ticket details. Any other kind deletes the ticket. In both cases the
 * argument must be a String secId, or the cast throws.
 */
public final class TicketCallback implements l3.l_2 {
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
        h_2.e("ticketSecId", ticketSecId);
        O3.a_2 logger = O3.c_2.a;
        logger.a("[NAV] Clicked ticket: " + ticketSecId);
        TicketDetailsFragment frag = new TicketDetailsFragment();
        Bundle args = new Bundle();
        // TicketDetailsFragment receives the ticket under the "ticketSecId" key.
        args.putString("ticketSecId", ticketSecId);
        frag.Z(args);
        androidx.fragment.app.v_2 f = fragment;
        androidx.fragment.app.N_2 manager = f.n();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
        transaction.j(2131296552, frag, (String) null);
        transaction.c(null);
        transaction.e(false);
        androidx.fragment.app.y_2 act = f.j();
        MainActivity mainActivity = null;
        // drawerFragment is updated only when the host activity is a MainActivity. Other hosts
        // still get the fragment swap.
        if (act instanceof MainActivity) {
          mainActivity = (MainActivity) act;
        }
        if (mainActivity != null) {
          mainActivity.drawerFragment = frag;
        }
        logger.d("[NAV] Replaced with TicketDetails fragment from TicketList");
        unit = Y2.v_2.a;
        break;

      }
      default: {
        String ticketSecId = (String) o;
        h_2.e("ticketSecId", ticketSecId);
        // The delete is handed to TicketDeleteTask, and this branch returns the same unit value as
        // the open branch.
        v3.D_2.m(androidx.lifecycle.L_2.e(fragment.r()), null, new TicketDeleteTask(fragment, ticketSecId, null), 3);
        unit = Y2.v_2.a;
        break;
      }
    }
    return unit;
  }
}
