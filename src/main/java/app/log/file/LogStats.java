/*
 * Immutable snapshot of a log folder: file count, total size in bytes and in megabytes, oldest and
 * newest log times as nullable boxed longs, and the folder path. The constructor sets all six
 * fields once, and equals, hashCode and toString each cover all six in constructor order.
 */
package app.log.file;

import kotlin.jvm.internal.Intrinsics;

public final class LogStats {
    public final int fileCount;
    public final String logDirectory;
    public final Long newestLogDate;
    public final Long oldestLogDate;
    public final long totalSizeBytes;
    /**
     * Taken as given; nothing here derives it from totalSizeBytes, so callers must keep the two
     * consistent.
     */
    public final double totalSizeMB;

    public LogStats(int fileCount, long totalSizeBytes, double totalSizeMB, Long oldestLogDate, Long newestLogDate, String logDirectory) {
        this.fileCount = fileCount;
        this.totalSizeBytes = totalSizeBytes;
        this.totalSizeMB = totalSizeMB;
        this.oldestLogDate = oldestLogDate;
        this.newestLogDate = newestLogDate;
        this.logDirectory = logDirectory;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof LogStats)) {
                return false;
            }
            LogStats logStats = (LogStats) obj;
            // The doubles are compared with Double.compare, so two NaN sizes count as equal while
            // 0.0 and -0.0 do not; a null date equals only null.
            if (this.fileCount != logStats.fileCount || this.totalSizeBytes != logStats.totalSizeBytes || Double.compare(this.totalSizeMB, logStats.totalSizeMB) != 0 || !Intrinsics.areEqual(this.oldestLogDate, logStats.oldestLogDate) || !Intrinsics.areEqual(this.newestLogDate, logStats.newestLogDate) || !Intrinsics.areEqual(this.logDirectory, logStats.logDirectory)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = (Long.hashCode(this.totalSizeBytes) + (Integer.hashCode(this.fileCount) * 31)) * 31;
        int hash = (((Double.hashCode(this.totalSizeMB) + hashCode) * 31) + (this.oldestLogDate == null ? 0 : this.oldestLogDate.hashCode())) * 31;
        Long newest = this.newestLogDate;
        // A 31-multiplier fold over the fields. Null dates contribute 0, but logDirectory is
        // dereferenced directly, so it must not be null.
        return this.logDirectory.hashCode() + ((hash + (newest != null ? newest.hashCode() : 0)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("LogStats(fileCount=");
        sb.append(this.fileCount);
        sb.append(", totalSizeBytes=");
        sb.append(this.totalSizeBytes);
        sb.append(", totalSizeMB=");
        sb.append(this.totalSizeMB);
        sb.append(", oldestLogDate=");
        sb.append(this.oldestLogDate);
        sb.append(", newestLogDate=");
        sb.append(this.newestLogDate);
        sb.append(", logDirectory=");
        return sb.append(this.logDirectory).append(")").toString();
    }
}
