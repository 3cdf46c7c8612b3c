/*
 * Names two modes, ERROR and RETRY, as plain enum constants.
 */
package app.playback.retry;

public enum RetryMode {
    ERROR, RETRY
}
