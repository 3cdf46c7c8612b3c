package app.async;

/**
 * Observable of common objects
 *
 * @param <T> type of object
 */
public abstract class AbstractObservable<T> implements Observable<T> {

}
