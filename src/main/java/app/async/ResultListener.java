package app.async;

/**
 * Listener for action
 *
 * @param <T> type of object
 */
public interface ResultListener<T> {

    /**
     * The success value is a String whatever T is.
     */
    void onSuccess(String result);

    void onFailure(Throwable throwable);

}
