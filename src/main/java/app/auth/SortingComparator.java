package app.auth;

import M.U_2;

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
import java.util.WeakHashMap;

import k0.o_2;
import k0.w_2;
import m3.h_2;
import r.f_2;
import U2.a_2;
import Y2.g;
import z0.y_2;
import M.H_2;

/* Holds several orderings; the type chosen at construction selects which one is used. */
public final class SortingComparator implements Comparator {

    /**
     * Selects the ordering. Values 0 to 26 have their own branches; any other value reaches the
     * default branch, which casts both operands to g.
     */
    public final int type;

    public SortingComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int result = 0;
        switch (this.type) {
            case 0:
                MapServer mapServer = (MapServer) obj;
                MapServer mapServer2 = (MapServer) obj2;
                // Locale.ROOT keeps the case folding the same on every device, so the order does
                // not change with the user's language (for example the Turkish dotted i).
                String lowerCase = mapServer.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase);
                String lowerCase2 = mapServer2.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase2);
                return y_2.O(lowerCase, lowerCase2);
            // SpinnerItemListener sorts the stored servers with this ordering and then reads the
            // selected row by index. The spinner must list the servers in this same order, or a
            // click picks a different server.
            case 1:
                MapServer mapServer3 = (MapServer) obj;
                MapServer mapServer4 = (MapServer) obj2;
                String lowerCase3 = mapServer3.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase3);
                String lowerCase4 = mapServer4.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase4);
                return y_2.O(lowerCase3, lowerCase4);
            case 2:
                return y_2.O(((TicketCommentDto) obj).getCreatedAt().toTimestamp(), ((TicketCommentDto) obj2).getCreatedAt().toTimestamp());
            // Same key and operand order as case 2.
            case 3:
                return y_2.O(((TicketCommentDto) obj).getCreatedAt().toTimestamp(), ((TicketCommentDto) obj2).getCreatedAt().toTimestamp());
            case 4:
                return y_2.O(((TicketDetails) obj).getCreatedAt().toTimestamp(), ((TicketDetails) obj2).getCreatedAt().toTimestamp());
            case 5:
                return y_2.O(((TicketDetails) obj).getUpdatedAt().toTimestamp(), ((TicketDetails) obj2).getUpdatedAt().toTimestamp());
            case 6:
                return y_2.O(((TicketDetails) obj).getPriority().ordinal(), ((TicketDetails) obj2).getPriority().ordinal());
            // Same keys as cases 4, 5 and 6, but obj2 is passed first, so each of cases 7 to 9
            // gives the opposite result of its partner.
            case 7:
                return y_2.O(((TicketDetails) obj2).getCreatedAt().toTimestamp(), ((TicketDetails) obj).getCreatedAt().toTimestamp());
            case 8:
                return y_2.O(((TicketDetails) obj2).getUpdatedAt().toTimestamp(), ((TicketDetails) obj).getUpdatedAt().toTimestamp());
            case 9:
                return y_2.O(((TicketDetails) obj2).getPriority().ordinal(), ((TicketDetails) obj).getPriority().ordinal());
            // Same as case 8.
            case 10:
                return y_2.O(((TicketDetails) obj2).getUpdatedAt().toTimestamp(), ((TicketDetails) obj).getUpdatedAt().toTimestamp());
            case 11:
                return y_2.O(((PozCore) obj).getTimestamp().toTimestamp(), ((PozCore) obj2).getTimestamp().toTimestamp());
            // Same as case 11.
            case 12:
                return y_2.O(((PozCore) obj).getTimestamp().toTimestamp(), ((PozCore) obj2).getTimestamp().toTimestamp());
            case 13:
                return y_2.O(((TrackPointDto) obj).getSeq(), ((TrackPointDto) obj2).getSeq());
            case 14:
                // obj2 is passed first here. File.lastModified reports 0 for a file that no longer
                // exists, so such files sort together at one end.
                File file = (File) obj;
                return y_2.O(((File) obj2).lastModified(), file.lastModified());
            case 15:
                View view = (View) obj;
                View view2 = (View) obj2;
                // Tops of 120 and 40 give 80, so the view lower on screen sorts after the higher
                // one.
                return view.getTop() - view2.getTop();
            case 16:
                // obj2 is passed first, so this is the reverse of comparing parameter counts in
                // list order.
                return y_2.O(((Constructor) obj2).getParameterTypes().length, ((Constructor) obj).getParameterTypes().length);
            case 17:
                return y_2.O(((Poi) obj).getName(), ((Poi) obj2).getName());
            case 18:
                o_2 item = (o_2) obj;
                o_2 otherItem = (o_2) obj2;
                // Plain int difference of the a fields. Values 7 and 3 give 4, so the item with 7
                // sorts after.
                return item.a - otherItem.a;
            case 19:
                w_2 task = (w_2) obj;
                w_2 otherTask = (w_2) obj2;
                RecyclerView recyclerView = task.d;
                // Entries with a RecyclerView come first
                if ((recyclerView == null) != (otherTask.d == null)) {
                    return recyclerView != null ? -1 : 1;
                }
                // When both entries have or both lack a RecyclerView, those whose a is true come
                // before those whose a is false.
                boolean hasPriority = task.a;
                if (hasPriority == otherTask.a) {
                    // b is subtracted in reverse, so the larger b comes first. With b of 5 and 3
                    // the result is -2, putting the 5 first. Equal b values fall back to ascending
                    // c.
                    int difference = otherTask.b - task.b;
                    return difference == 0 ? task.c - otherTask.c : difference;
                }
                return hasPriority ? -1 : 1;
            case 20:
                MapServer mapServer5 = (MapServer) obj;
                MapServer mapServer6 = (MapServer) obj2;
                String lowerCase5 = mapServer5.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase5);
                String lowerCase6 = mapServer6.getName().toLowerCase(Locale.ROOT);
                h_2.d("toLowerCase(...)", lowerCase6);
                return y_2.O(lowerCase5, lowerCase6);
            case 21:
                return y_2.O(((TrackDto) obj).getName(), ((TrackDto) obj2).getName());
            case 22:
                return y_2.O(((TrackDto) obj).getName(), ((TrackDto) obj2).getName());
            case 23:
                f_2 entry = (f_2) obj;
                f_2 otherEntry = (f_2) obj2;
                // Plain int difference of the e fields, so a smaller e sorts first.
                return entry.e - otherEntry.e;
            case 24:
                return y_2.O(((MenuItem) obj).getOrder(), ((MenuItem) obj2).getOrder());
            case 25:
                View view3 = (View) obj;
                View view4 = (View) obj2;
                WeakHashMap weakHashMap = U_2.a;
                // Higher elevation first
                float elevation = H_2.m(view3);
                float otherElevation = H_2.m(view4);
                // Equal elevations give 0. A NaN on either side also gives 0, because neither
                // comparison is true.
                if (elevation > otherElevation) {
                    result = -1;
                } else if (elevation < otherElevation) {
                    result = 1;
                }
                return result;
            case 26:
                return y_2.O(a_2.d((Charset) obj), a_2.d((Charset) obj2));
            // Pairs are compared on their e value, read as Float, with obj2 passed first.
            default:
                g pair2 = (g) obj2;
                g pair1 = (g) obj;
                return y_2.O((Float) pair2.e, (Float) pair1.e);
        }
    }
}
