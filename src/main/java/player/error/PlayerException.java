/*
 * Unchecked exception for player failures that pairs a message, and optionally a cause, with an
 * ErrorCode kept in a private field.
 */
package player.error;

import com.zenrira.warrior.video.player.exception.ErrorCode;

public class PlayerException extends RuntimeException {
    private ErrorCode errorCode;

    public PlayerException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public PlayerException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
