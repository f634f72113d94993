/*
 * Hands out the StorageHub instance through four accessors, all routed to getInstance, which
 * throws IllegalStateException while the instance field is unset.
 */
package app.storage;

public final class StorageHubProvider {

    public static StorageHub getInstance() {
        // Fails fast before StorageHub.getInstance(envData, database) has run instead of handing out null.
        if (StorageHub.instance == null) {
            throw new IllegalStateException("StorageHub not initialized - call StorageHub.getInstance(envData, database) first");
        }
        StorageHub instance = StorageHub.instance;
        return instance;
    }

    /**
     * Alias that behaves exactly like getInstance, as do the two below it.
     */
    public static StorageHub get() { return getInstance(); }

    public static StorageHub getStorageHub() { return getInstance(); }

    public static StorageHub getHub() { return getInstance(); }
}
