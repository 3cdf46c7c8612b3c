/*
 * An IOException subtype for network failures, built from a message, a cause, or both, adding no
 * state of its own.
 */
package net.jalrinor;

import java.io.IOException;

public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

}
