package com.calvivan.xopoz.ui.support;

import common.FragmentListener;

import app.remote.ApiClientProvider;

import api.RemoteApiClient;

import app.location.SecureKeyStore;

import app.core.MemoryLogger;

import app.support.ticket.PaginationScrollListener;
import app.support.ticket.TicketAdapter;
import app.support.ticket.TicketCallback;
import app.support.ticket.TicketListLoadTask;

import m3.h_2;

import v3.D_2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.v_2;
import androidx.lifecycle.L_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvivan.xopoz.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paged list of support tickets, with swipe-to-refresh and loading of further pages while
 * scrolling.
 */
public final class TicketListFragment extends v_2 {
    public RemoteApiClient viewModel;
    public RecyclerView recyclerView;
    public TicketAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public ProgressBar progressBar;
    public boolean isLoading;
    /**
     * Pages are numbered from 1. The first load and a refresh both request page 1.
     */
    public int currentPage = 1;
    public int nextPage = 1;

    @Override
    public final void P(View view) {
        h_2.e("view", view);
        Context context = V();
        RemoteApiClient apiService = ApiClientProvider.create(new SecureKeyStore(context));
        this.viewModel = apiService;

        View findViewById = view.findViewById(R.id.recyclerView);
        this.recyclerView = (RecyclerView) findViewById;
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        this.emptyView = (TextView) view.findViewById(R.id.emptyView);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The two callbacks differ only by their index, 0 or 1, and go to the adapter in that
        // order.
        TicketCallback ticketCallback = new TicketCallback(this, 0);

        TicketCallback ticketCallback2 = new TicketCallback(this, 1);

        this.adapter = new TicketAdapter(ticketCallback, ticketCallback2);
        V();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            h_2.j("_recyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            h_2.j("_recyclerView");
            throw null;
        }
        TicketAdapter ticketAdapter = this.adapter;
        if (ticketAdapter == null) {
            h_2.j("_adapter");
            throw null;
        }
        recyclerView2.setAdapter(ticketAdapter);
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            h_2.j("_recyclerView");
            throw null;
        }
        // The pagination listener needs the same layout manager that was set on the list, so it
        // can read the scroll position.
        recyclerView3.j(new PaginationScrollListener(linearLayoutManager, this));
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new FragmentListener(5, this));
            // The first load runs only after every view field is assigned, because loadTickets
            // reads progressBar and emptyView.
            loadTickets(1, false);
        } else {
            h_2.j("_swipeRefresh");
            throw null;
        }
    }

    /**
     * A refresh only sets isLoading, since the swipe layout draws its own spinner. A normal load
     * shows the progress bar and hides the empty view while it waits.
     */
    public final void loadTickets(int page, boolean isRefresh) {
        if (isRefresh) {
            this.isLoading = true;
        } else {
            View view = this.progressBar;

            if (view == null) {
                h_2.j("_progressBar");
                throw null;
            }
            view.setVisibility(0);
            View view2 = this.emptyView;
            if (view2 != null) {
                view2.setVisibility(8);
            } else {
                h_2.j("_emptyView");
                throw null;
            }
        }
        // The page and the refresh flag are handed to TicketListLoadTask, which does the actual
        // load.
        D_2.m(L_2.e(r()), null, new TicketListLoadTask(this, page, isRefresh, null), 3);
    }

    @Override
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        h_2.e("inflater", layoutInflater);
        return layoutInflater.inflate(2131492953, viewGroup, false);
    }

    @Override
    public final void J() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("TicketListFragment.onPause", "");
        H = true;
    }

    @Override
    public final void L() {
        AtomicInteger atomicInteger = MemoryLogger.sequence;
        MemoryLogger.logMemory("TicketListFragment.onResume", "");
        H = true;
    }

}
