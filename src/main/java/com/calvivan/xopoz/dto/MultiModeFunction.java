/*
 * Packs three unrelated one-argument callbacks into one CollectionCallback, with kind choosing the
 * behaviour and target and argument holding what that behaviour needs. Kind 0 hands a Continuation
 * to ILocalDeviceDao_Impl.runInTransaction, kind 1 filters TeamDeviceCore items, and every other
 * kind starts a coroutine that fills a map Spinner for the String it receives. invoke casts
 * target, argument and input without checks, so they must match the kind.
 */
package com.calvivan.xopoz.dto;

import core.Unit;

import android.widget.Spinner;

import androidx.lifecycle.L_2;

import app.context.Continuation;

import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.ui.map.MapFragment;

import app.map.team.PopulateGroupSpinnerCoroutine;

import java.util.List;

import functions.CollectionCallback;

import runtime.Intrinsics;

import coroutines.BuildersKt;

public final class MultiModeFunction implements CollectionCallback {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * General form: the caller pairs kind with a target and argument of the types that invoke
     * casts them to for that kind.
     */
    public MultiModeFunction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Filter form, with kind fixed to 1. argument is the team id to match and target the list of
     * device ids to leave out.
     */
    public MultiModeFunction(String argument, List target) {
        this.kind = 1;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object input) {
        switch (this.kind) {
            case 0:
                return ILocalDeviceDao_Impl.runInTransaction((ILocalDeviceDao_Impl)this.target, (String)this.argument, (Continuation)input);
            case 1:
                // True for devices of the given team whose id is not in the list
                final TeamDeviceCore it = (TeamDeviceCore)input;
                boolean result = false;
                // Intrinsics.areEqual is null-aware, so a device with a null team id matches only
                // a null argument.
                if (Intrinsics.areEqual(it.getTeamSecId(), (String)this.argument)) {
                    final String deviceSecId = it.getDeviceSecId();
                    byte absent;
                    // contains uses equals. For team "A" and list ["d1"], device ("A","d1") gives
                    // false and ("A","d2") gives true.
                    if (!((List)this.target).contains(deviceSecId)) {
                        absent = 1;
                    }
                    else {
                        absent = 0;
                    }
                    if (absent != 0) {
                        result = true;
                    }
                }
                return result;
            // Any kind other than 0 or 1 lands here, including values no constructor was meant to
            // pass.
            default:
                final String s = (String)input;
                final MapFragment mapFragment = (MapFragment)this.target;
                final L_2 scope = L_2.e(mapFragment);
                // The coroutine is only launched here, so invoke returns Unit at once and the
                // spinner is filled later, not before the call returns.
                BuildersKt.launch(scope, null, new PopulateGroupSpinnerCoroutine(mapFragment, (Spinner)this.argument, s, (Continuation)null), 3);
                return Unit.INSTANCE;
        }
    }
}
