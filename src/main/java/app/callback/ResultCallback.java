package app.callback;

/**
 * 结果回调
 */
public interface ResultCallback<T> {
    /**
     * 异常回调
     *
     * @param code error code
     * @param msg  error message
     */
    void onError(int code, String msg);

    /**
     * 结果成功
     *
     * @param value result
     */
    void onSuccess(T value);
}
