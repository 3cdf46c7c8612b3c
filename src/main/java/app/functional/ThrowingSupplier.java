package app.functional;

/**
 * A supplier which throwable errors
 *
 * @param <T> output param T
 */
public interface ThrowingSupplier<T, E extends Throwable> {

  /**
   * An supplier which throws
   *
   * @return The result
   * @throws E an Exception
   */
  T get() throws E;
}
