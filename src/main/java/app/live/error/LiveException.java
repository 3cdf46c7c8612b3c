/*
 * Checked exception that pairs a message and an optional cause with an integer error code; the
 * code can be read or replaced after construction, and toString prints it beside the message.
 */
package app.live.error;

/**
 * 可以确定的错误类型的异常
 *
 */
public class LiveException extends Exception{

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BSYLiveException{" +
                "code=" + code +
                ", msg=" + getMessage() +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    private int code;

    public LiveException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public LiveException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }
}
