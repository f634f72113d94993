/*
 * Refreshes the track spinner after a group is chosen in the group spinner. invoke looks up the
 * selected group's tracks in tracksByGroup and sorts them. It stores the sorted list in the shared
 * DataHolder, fills the track spinner with their names, and enables the action button only when
 * the group has tracks. The list stored in trackListState.value is the one whose names fill the
 * spinner, so a track spinner position indexes that list.
 */
package app.trackmanager;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.calvivan.xopoz.dto.TrackDto;
import com.calvivan.xopoz.dto.TrackGroupDto;
import com.calvivan.xopoz.ui.components.XopozStyledButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import app.export.ToastPresenter;

import state.DataHolder;

import app.auth.SortingComparator;

import collections.CollectionUtils;
import collections.EmptyLists;
import collections.ListUtils;

public final class TrackGroupSelectedCallback
implements l3.a_2 {
    public final XopozStyledButton actionButton;
    public final TrackManagerFragment fragment;
    public final List groups;
    public final Spinner groupSpinner;
    public final LinkedHashMap tracksByGroup;
    public final DataHolder trackListState;
    public final Spinner trackSpinner;

    public TrackGroupSelectedCallback(List list, Spinner spinner, DataHolder holder, LinkedHashMap linkedHashMap, TrackManagerFragment tracks, Spinner trackSpinner, XopozStyledButton xopozStyledButton) {
        this.groups = list;
        this.groupSpinner = spinner;
        this.trackListState = holder;
        this.tracksByGroup = linkedHashMap;
        this.fragment = tracks;
        this.trackSpinner = trackSpinner;
        this.actionButton = xopozStyledButton;
    }

    @Override
    public final Object invoke() {
        // The selected position indexes groups directly, so groups must hold the group spinner's
        // entries in the same order.
        int position = this.groupSpinner.getSelectedItemPosition();
        Integer groupId = ((TrackGroupDto)this.groups.get(position)).getId();
        List list = (List)this.tracksByGroup.get(groupId);
        // A group with no entry in the map is treated the same as a group with an empty list.
        if (list == null) {
            list = (List)EmptyLists.EMPTY;
        }
        Comparator comparator = new SortingComparator(22);
        List sortedTracks = ListUtils.sortedWith(list, comparator);
        DataHolder holder = this.trackListState;
        holder.value = sortedTracks;
        List trackNames;
        if (sortedTracks.isEmpty()) {
            // An empty group still gets one placeholder row so the spinner is not blank. The
            // stored list stays empty, which keeps the button disabled below.
            trackNames = ToastPresenter.listOf("(no tracks in this group)");
        } else {
            Iterable tracks = (Iterable)holder.value;
            ArrayList names = new ArrayList<>(CollectionUtils.sizeOrDefault(tracks, 10));
            for (TrackDto dto : (Iterable<TrackDto>)tracks) {
                names.add(dto.getName());
            }
            trackNames = names;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter((Context)this.fragment.V(), 17367048, (List)trackNames);
        arrayAdapter.setDropDownViewResource(17367049);
        this.trackSpinner.setAdapter((SpinnerAdapter)arrayAdapter);
        XopozStyledButton deleteButton = this.actionButton;
        // The check reads the stored track list rather than trackNames, so the placeholder row
        // never enables the button.
        boolean enabled = !((Collection)holder.value).isEmpty();
        deleteButton.setEnabled(enabled);
        return Y2.v_2.a;
    }
}
