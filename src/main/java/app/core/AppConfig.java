package app.core;

/**
 * Глобальная конфигурация приложения.
 */
public abstract class AppConfig {

    /**
     * Volatile so a change made on one thread is seen by readers on others; starts as DEV.
     */
    public static volatile Environment environment = Environment.DEV;

    /** The getter form the debug screen reads it by. */
    public static Environment getEnvironment() {
        return environment;
    }

}
