/*
 * An IOException that also carries an ErrorCode, set by either constructor next to the message and
 * optional cause. toString prints both the code and the message.
 */
package com.zenrira.warrior.video.player.exception;

import java.io.IOException;

public class BSYPlayException extends IOException {
  private ErrorCode code;

  public BSYPlayException(ErrorCode code, String message) {
    super(message);
    this.code = code;
  }

  public BSYPlayException(ErrorCode code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public ErrorCode getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "BSYPlayException{" +
        "code=" + code +
        ", message=" + this.getMessage() +
        '}';
  }
}
