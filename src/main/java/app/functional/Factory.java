/*
 * Lets callers obtain a T through create, without knowing how it is made.
 */
package app.functional;

public interface Factory<T> {
    T create();
}
