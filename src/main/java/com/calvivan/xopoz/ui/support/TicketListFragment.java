/*
 * Shows a paged list of support tickets. onViewCreated builds the API client and binds the list,
 * empty text, progress bar and pull-to-refresh. It attaches a TicketAdapter with two
 * TicketCallback hooks and a PaginationScrollListener, then loads page 1. loadTickets prepares the
 * screen and launches a TicketListLoadTask, and showState sets the final visibility once a load is
 * done. The paging fields are public, and both the scroll listener and the load task are given
 * this fragment.
 */
package com.calvivan.xopoz.ui.support;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

import common.FragmentListener;

import app.remote.ApiClientProvider;

import api.RemoteApiClient;

import app.location.SecureKeyStore;

import app.core.MemoryLogger;

import app.support.ticket.PaginationScrollListener;
import app.support.ticket.TicketAdapter;
import app.support.ticket.TicketCallback;
import app.support.ticket.TicketListLoadTask;


import kotlinx.coroutines.BuildersKt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.R;

import java.util.concurrent.atomic.AtomicInteger;

public final class TicketListFragment extends Fragment {
    public RemoteApiClient viewModel;
    public RecyclerView recyclerView;
    public TicketAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * loadTickets sets this only on its refresh path.
     */
    public boolean isLoading;
    /**
     * Both page counters start at 1, the page onViewCreated asks for first.
     */
    public int currentPage = 1;
    public int nextPage = 1;
    public boolean isLastPage;

    // The name the list jobs (TicketListLoadTask, TicketDeleteTask) read the API client under.
    public RemoteApiClient get_apiGate() { return viewModel; }

    /** After a load: the list, or the empty text when there are no tickets; the progress bar goes. */
    public final void showState(boolean empty) {
        // Reads the views without the guards used elsewhere, so a call before onViewCreated fails
        // with a NullPointerException.
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Context context = requireContext();
        RemoteApiClient apiService = ApiClientProvider.create(new SecureKeyStore(context));
        this.viewModel = apiService;

        View findViewById = view.findViewById(R.id.recyclerView);
        this.recyclerView = (RecyclerView) findViewById;
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        this.emptyView = (TextView) view.findViewById(R.id.emptyView);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        TicketCallback ticketCallback = new TicketCallback(this, 0);

        TicketCallback ticketCallback2 = new TicketCallback(this, 1);

        this.adapter = new TicketAdapter(ticketCallback, ticketCallback2);
        requireContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_recyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_recyclerView");
            throw null;
        }
        TicketAdapter ticketAdapter = this.adapter;
        if (ticketAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adapter");
            throw null;
        }
        recyclerView2.setAdapter(ticketAdapter);
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_recyclerView");
            throw null;
        }
        recyclerView3.addOnScrollListener(new PaginationScrollListener(linearLayoutManager, this));
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefresh;
        if (swipeRefreshLayout != null) {
            // The refresh listener is set before the first load, which is a normal page-1 load
            // with the progress bar rather than a refresh.
            swipeRefreshLayout.setOnRefreshListener(new FragmentListener(5, this));
            loadTickets(1, false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_swipeRefresh");
            throw null;
        }
    }

    /**
     * A refresh only sets isLoading. A normal load shows the progress bar and hides the empty text
     * instead.
     */
    public final void loadTickets(int page, boolean isRefresh) {
        if (isRefresh) {
            this.isLoading = true;
        } else {
            View view = this.progressBar;

            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_progressBar");
                throw null;
            }
            // 0 and 8 are View.VISIBLE and View.GONE, the constants showState uses by name.
            view.setVisibility(0);
            View view2 = this.emptyView;
            if (view2 != null) {
                view2.setVisibility(8);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("_emptyView");
                throw null;
            }
        }
        // Runs in the view lifecycle's scope, so the task is cancelled when the view is destroyed.
        // Calling this while no view exists throws IllegalStateException from
        // getViewLifecycleOwner.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TicketListLoadTask(this, page, isRefresh, null));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return layoutInflater.inflate(2131492953, viewGroup, false);
    }

    @Override
    public final void onPause() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        // Logs memory use at each pause and resume before handing on to the superclass.
        MemoryLogger.logMemory("TicketListFragment.onPause", "");
        super.onPause();
    }

    @Override
    public final void onResume() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("TicketListFragment.onResume", "");
        super.onResume();
    }

}
