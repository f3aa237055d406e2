package app.client.core.factory;

/**
 * Login data and licence the application keeps outside the scanner core, read back through
 * {@link CacheInitializer}. Each value may be null when the application keeps none.
 */
public interface Credentials {

    /**
     * A null result is passed on unchanged by CacheInitializer.getLicense.
     */
    String getLicense();

    String getUserName();

    String getPassword();
}
