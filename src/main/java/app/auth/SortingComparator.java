/*
 * Provides one Comparator class for many unrelated element types, and the integer passed to the
 * constructor chooses which branch of compare runs. Each branch casts both operands to its own
 * type, so the list being sorted must hold only that type or a ClassCastException follows. Most
 * branches delegate to Kotlin's compareValues, which uses natural order and places null before any
 * non-null value. Branches that pass obj2 first give a descending order. SpinnerItemListener, for
 * example, uses type 1 to sort map servers by name.
 */
package app.auth;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvivan.xopoz.dto.TrackDto;
import com.calvivan.xopoz.dto.TrackPointDto;
import com.calvivan.xopoz.model.MapServer;
import com.calvivan.xopoz.model.MenuItem;
import com.calvivan.xopoz.model.Poi;
import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.model.TicketCommentDto;
import com.calvivan.xopoz.model.TicketDetails;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Locale;

import androidx.core.view.ViewCompat;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/* Holds several orderings; the type chosen at construction selects which one is used. */
public final class SortingComparator implements Comparator {

    /**
     * Selects the ordering. Values 0 to 26 (but 18, 19 and 23) have their own branches; any other
     * value reaches the default branch, which casts both operands to Pair.
     */
    public final int type;

    public SortingComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int result = 0;
        switch (this.type) {
            // Cases 0, 1 and 20 are identical: names are lowercased with Locale.ROOT so the order
            // does not change with the device language, e.g. 'alpha' sorts before 'Beta'.
            case 0:
                MapServer mapServer = (MapServer) obj;
                MapServer mapServer2 = (MapServer) obj2;
                String lowerCase = mapServer.getName().toLowerCase(Locale.ROOT);
                String lowerCase2 = mapServer2.getName().toLowerCase(Locale.ROOT);
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            case 1:
                MapServer mapServer3 = (MapServer) obj;
                MapServer mapServer4 = (MapServer) obj2;
                String lowerCase3 = mapServer3.getName().toLowerCase(Locale.ROOT);
                String lowerCase4 = mapServer4.getName().toLowerCase(Locale.ROOT);
                return ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 2:
                // Cases 2 and 3 are the same oldest-first order on comment creation time.
                return ComparisonsKt.compareValues(((TicketCommentDto) obj).getCreatedAt().toTimestamp(), ((TicketCommentDto) obj2).getCreatedAt().toTimestamp());
            case 3:
                return ComparisonsKt.compareValues(((TicketCommentDto) obj).getCreatedAt().toTimestamp(), ((TicketCommentDto) obj2).getCreatedAt().toTimestamp());
            case 4:
                return ComparisonsKt.compareValues(((TicketDetails) obj).getCreatedAt().toTimestamp(), ((TicketDetails) obj2).getCreatedAt().toTimestamp());
            case 5:
                return ComparisonsKt.compareValues(((TicketDetails) obj).getUpdatedAt().toTimestamp(), ((TicketDetails) obj2).getUpdatedAt().toTimestamp());
            case 6:
                // Priority is compared by enum ordinal, so the order follows the declaration order
                // of the priority values, lowest ordinal first.
                return ComparisonsKt.compareValues(((TicketDetails) obj).getPriority().ordinal(), ((TicketDetails) obj2).getPriority().ordinal());
            case 7:
                // Cases 7 to 10 swap the operands, so the newest or highest-ordinal tickets come
                // first; cases 8 and 10 are the same.
                return ComparisonsKt.compareValues(((TicketDetails) obj2).getCreatedAt().toTimestamp(), ((TicketDetails) obj).getCreatedAt().toTimestamp());
            case 8:
                return ComparisonsKt.compareValues(((TicketDetails) obj2).getUpdatedAt().toTimestamp(), ((TicketDetails) obj).getUpdatedAt().toTimestamp());
            case 9:
                return ComparisonsKt.compareValues(((TicketDetails) obj2).getPriority().ordinal(), ((TicketDetails) obj).getPriority().ordinal());
            case 10:
                return ComparisonsKt.compareValues(((TicketDetails) obj2).getUpdatedAt().toTimestamp(), ((TicketDetails) obj).getUpdatedAt().toTimestamp());
            case 11:
                // Cases 11 and 12 are both oldest-first by timestamp.
                return ComparisonsKt.compareValues(((PozCore) obj).getTimestamp().toTimestamp(), ((PozCore) obj2).getTimestamp().toTimestamp());
            case 12:
                return ComparisonsKt.compareValues(((PozCore) obj).getTimestamp().toTimestamp(), ((PozCore) obj2).getTimestamp().toTimestamp());
            case 13:
                return ComparisonsKt.compareValues(((TrackPointDto) obj).getSeq(), ((TrackPointDto) obj2).getSeq());
            case 14:
                File file = (File) obj;
                // Newest file first: the modification time of obj2 is passed first, so a file
                // modified later sorts earlier.
                return ComparisonsKt.compareValues(((File) obj2).lastModified(), file.lastModified());
            case 15:
                View view = (View) obj;
                View view2 = (View) obj2;
                // Plain subtraction of top edges: a view at top 40 compared with one at 100 gives
                // -60, so the view higher up on screen sorts first.
                return view.getTop() - view2.getTop();
            case 16:
                // Constructors with more parameters sort first, e.g. a two-argument constructor
                // before a no-argument one.
                return ComparisonsKt.compareValues(((Constructor) obj2).getParameterTypes().length, ((Constructor) obj).getParameterTypes().length);
            case 17:
                // Names compare case-sensitively here, unlike the map server cases, so 'Zoo' sorts
                // before 'apple'.
                return ComparisonsKt.compareValues(((Poi) obj).getName(), ((Poi) obj2).getName());
            case 20:
                MapServer mapServer5 = (MapServer) obj;
                MapServer mapServer6 = (MapServer) obj2;
                String lowerCase5 = mapServer5.getName().toLowerCase(Locale.ROOT);
                String lowerCase6 = mapServer6.getName().toLowerCase(Locale.ROOT);
                return ComparisonsKt.compareValues(lowerCase5, lowerCase6);
            case 21:
                // Cases 21 and 22 are the same ascending order on track name.
                return ComparisonsKt.compareValues(((TrackDto) obj).getName(), ((TrackDto) obj2).getName());
            case 22:
                return ComparisonsKt.compareValues(((TrackDto) obj).getName(), ((TrackDto) obj2).getName());
            case 24:
                return ComparisonsKt.compareValues(((MenuItem) obj).getOrder(), ((MenuItem) obj2).getOrder());
            case 25:
                View view3 = (View) obj;
                View view4 = (View) obj2;
                // Higher elevation first
                float elevation = ViewCompat.getZ(view3);
                float otherElevation = ViewCompat.getZ(view4);
                // Example: a Z of 4 against 2 yields -1. Equal values, and any comparison
                // involving NaN, fall through with a result of 0.
                if (elevation > otherElevation) {
                    result = -1;
                } else if (elevation < otherElevation) {
                    result = 1;
                }
                return result;
            case 26:
                return ComparisonsKt.compareValues(((Charset) obj).name(), ((Charset) obj2).name());
            // Pairs are compared on their second value, read as Float, with obj2 passed first.
            default:
                // With a first pair (a, 0.9) and a second pair (b, 0.3), the call becomes
                // compareValues(0.3, 0.9), which is negative, so the larger score sorts first.
                Pair pair2 = (Pair) obj2;
                Pair pair1 = (Pair) obj;
                return ComparisonsKt.compareValues((Float) pair2.getSecond(), (Float) pair1.getSecond());
        }
    }
}
