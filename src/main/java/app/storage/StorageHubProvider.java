package app.storage;

public final class StorageHubProvider {

    public static StorageHub getInstance() {
        // Fails fast before createInstance has run instead of handing out null.
        if (StorageHub.instance == null) {
            throw new IllegalStateException("StorageHub not initialized - call createInstance() first");
        }
        StorageHub instance = StorageHub.instance;
        return instance;
    }
}
