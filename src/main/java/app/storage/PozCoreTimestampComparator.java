/*
 * Compares two PozCore entries through compareValues on the value each timestamp's toTimestamp()
 * returns, so sorting with it puts smaller timestamps first.
 */
package app.storage;

import com.calvivan.xopoz.model.PozCore;

import java.util.Comparator;

// Orders PozCore entries by timestamp; every mode compares the same way.
public final class PozCoreTimestampComparator implements Comparator {
    /**
     * Any int is accepted; 0 and 1 have their own cases and every other value goes to default.
     */
    public final int sortMode;

    public PozCoreTimestampComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.sortMode) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(((PozCore) a).getTimestamp().toTimestamp(), ((PozCore) b).getTimestamp().toTimestamp());
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((PozCore) a).getTimestamp().toTimestamp(), ((PozCore) b).getTimestamp().toTimestamp());
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((PozCore) a).getTimestamp().toTimestamp(), ((PozCore) b).getTimestamp().toTimestamp());
        }
    }
}
