/*
 * Lazily builds one shared RemoteApiClient, choosing its backend from AppConfig.environment, and
 * returns that same instance on later calls. The first check reads the volatile field without
 * locking. Only when it is null does a caller take lock and check again, so two threads racing
 * past the first check still build just one client.
 */
package app.remote;

import api.RemoteApiClient;
import app.core.AppConfig;
import app.core.Environment;
import app.location.DeviceStore;
import com.calvivan.xopoz.api.FakeApiService;

public abstract class ApiClientProvider {
    public static final Object lock = new Object();
    /**
     * Volatile so that a client published inside the lock is seen fully built by threads that read
     * it without locking.
     */
    public static volatile RemoteApiClient instance;

    /**
     * The DeviceStore is used only on the call that builds the client; once instance is set, later
     * arguments are ignored.
     */
    public static RemoteApiClient create(DeviceStore envData) {
        RemoteApiClient existing = instance;
        if (existing != null) {
            return existing;
        } else {
            synchronized (lock) {
                existing = instance;
                if (existing != null) {
                    return existing;
                }
                // Pick the backend for the configured environment
                Environment env = AppConfig.environment;
                // Ordinals 0 and 1 pick XopozApiClient at a local or remote base URL, and 2
                // picks FakeApiService. Any other ordinal throws and leaves instance null.
                ApiService backend;
                switch (env.ordinal()) {
                    case 0:
                        backend = new XopozApiClient(envData, "http://localhost:5210");
                        break;
                    case 1:
                        backend = new XopozApiClient(envData, "https://api.service.example/app");
                        break;
                    case 2:
                        backend = new FakeApiService(envData);
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                RemoteApiClient apiClient = new RemoteApiClient(backend);
                instance = apiClient;
                return apiClient;
            }
        }
    }
}
