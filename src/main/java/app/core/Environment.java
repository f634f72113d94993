package app.core;

/**
 * The backend the app talks to; ApiClientProvider picks it by ordinal (0 local, 1 remote, 2 fake).
 */
public enum Environment {
    DEV,
    PROD,
    TEST
}
