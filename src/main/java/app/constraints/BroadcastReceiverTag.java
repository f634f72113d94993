package app.constraints;

import app.work.LogManager;

public abstract class BroadcastReceiverTag {
    /**
     * TAG is always 0.
     */
    public static final int TAG;

    static {
        TAG = 0;
        // The class load registers this log prefix once.
        LogManager.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
    }
}
