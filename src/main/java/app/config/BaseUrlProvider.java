package app.config;

/**
 * The base URL of a backend, chosen by the current run mode.
 */
public interface BaseUrlProvider {
    String getBaseUrl();
}
