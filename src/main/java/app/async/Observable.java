/*
 * Lets a caller register a ResultListener to receive results through subscribe.
 */
package app.async;

public interface Observable<T> {

    void subscribe(ResultListener<T> observer);


}
