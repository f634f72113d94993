/*
 * Shows the form for an alarm message. It inflates the layout, binds the message field, the send
 * button and the recipient label, and lists the selected teams' names in the label. Teams come
 * from the static defaultTeams list, which is read only in onCreateView, so it must be filled
 * before the view is created. Clicks on the send button go to an ActionClickListener built with
 * action code 3 and this fragment.
 */
package app.alarm;

import app.auth.ActionClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.components.XopozStyledButton;

import app.core.MemoryLogger;

import app.storage.StorageHub;
import app.storage.StorageHubProvider;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/* Fragment for composing an alarm message sent to the selected teams. */
public final class AlarmCompositionFragment extends Fragment {
    public List selectedTeams;
    public EditText messageInput;
    public XopozStyledButton sendButton;
    public TextView teamNamesTextView;
    public StorageHub dataStore;
    /**
     * Starts empty, so a fragment created before this list is replaced shows no recipients.
     */
    public static List defaultTeams = CollectionsKt.emptyList();

    @Override
    public final void onPause() {
        MemoryLogger.logMemory("AlarmCompositionFragment.onPause", "");
        super.onPause();
    }

    @Override
    public final void onResume() {
        MemoryLogger.logMemory("AlarmCompositionFragment.onResume", "");
        super.onResume();
        // The store is fetched again on every resume, so the fragment holds the provider's current
        // instance after coming back.
        this.dataStore = StorageHubProvider.get();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_alarm_composition, viewGroup, false);
        this.dataStore = StorageHubProvider.get();
        this.messageInput = (EditText) inflate.findViewById(R.id.message_input);
        this.sendButton = (XopozStyledButton) inflate.findViewById(R.id.send_button);
        this.teamNamesTextView = (TextView) inflate.findViewById(R.id.team_names_text);
        this.selectedTeams = defaultTeams;
        // Joins the team names with comma separators and no limit (-1), so the "..." truncation
        // marker is never added. Two teams "Red" and "Blue" become "Red, Blue", and an empty list
        // gives an empty string, which leaves the label reading "Send to: ".
        String str = CollectionsKt.joinToString(this.selectedTeams, ", ", "", "", -1, "...", (kotlin.jvm.functions.Function1<Object, String>) team -> ((com.calvivan.xopoz.model.TeamInfo) team).getTeamName());
        TextView textView = this.teamNamesTextView;
        if (textView == null) {
            // findViewById returns null if the layout lacks the ID; this throws with the property
            // name instead of failing later.
            Intrinsics.throwUninitializedPropertyAccessException("_teamNamesTextView");
            throw null;
        }
        textView.setText("Send to: ".concat(str));
        XopozStyledButton xopozStyledButton = this.sendButton;
        if (xopozStyledButton != null) {
            xopozStyledButton.setOnClickListener(new ActionClickListener(3, this));
            return inflate;
        }
        Intrinsics.throwUninitializedPropertyAccessException("_sendButton");
        throw null;
    }
}
