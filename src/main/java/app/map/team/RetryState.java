package app.map.team;

/**
 * Plain mutable fields that start at 0 attempts and 0 ms.
 */
public final class RetryState {
    public int attempts;
    public long lastAttemptMillis;
}
