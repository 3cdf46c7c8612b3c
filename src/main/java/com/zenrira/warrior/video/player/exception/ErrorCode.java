/*
 * Maps the player SDK's numeric codes to constants. valueOf(int) recognises only -1004 and -1003,
 * so any other number, even -1 or -101, becomes PLAY_ERROR; for example, valueOf(-101) returns
 * PLAY_ERROR.
 */
package com.zenrira.warrior.video.player.exception;

public enum ErrorCode {
  SDK_NOT_INIT(-1), PLAY_ERROR(-2), USER_ERROR(-101), TOKEN_INVALID(-1003), MEDIA_NOT_FIND(
      -1004);

  private int code;

  ErrorCode(int code) {
    this.code = code;
  }

  public int value() {
    return this.code;
  }

  public static ErrorCode valueOf(int code) {
    ErrorCode errorCode;
    if (code == MEDIA_NOT_FIND.value()) {
      errorCode = MEDIA_NOT_FIND;
    } else if (code == TOKEN_INVALID.value()) {
      errorCode = TOKEN_INVALID;
    } else {
      errorCode = PLAY_ERROR;
    }
    return errorCode;
  }
}
