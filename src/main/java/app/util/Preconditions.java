package app.util;

import java.util.Objects;

/**
 * Method for argument validations
 */
public class Preconditions {

    /**
     * 检查对象为非null
     * @param reference the object
     * @param errorMessage the error message
     * @param <T> the type of object
     * @return the same object
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        // Throws NullPointerException with errorMessage when reference is null, otherwise returns
        // it unchanged.
        return Objects.requireNonNull(reference, errorMessage);
    }


}
