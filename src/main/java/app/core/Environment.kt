package app.core

/** Where the app's backend lives; ApiClientProvider picks the backend by this order. */
enum class Environment {
    /** The server at http://localhost:5210, this machine. */
    DEV,
    /** The production server. */
    PROD,
    /** FakeApiService, the in-memory backend. */
    TEST,
}
