/*
 * Checked exception that carries an integer API code along with its message and optional cause;
 * the code can be replaced later through setApiCode.
 */
package net.jalrinor;

public class HttpApiException extends Exception {

    private int apiCode;

    public int getApiCode() {
        return apiCode;
    }

    public HttpApiException(int apiCode, String message) {
        super(message);
        this.apiCode = apiCode;
    }

    public HttpApiException(int apiCode, String message, Throwable cause) {
        super(message, cause);
        this.apiCode = apiCode;
    }

    @Override
    public String toString() {
        // Prints the stored code and the quoted message inside braces.
        return "BSYHttpApiException{" +
                "apiCode=" + apiCode +
                "message=\"" + getMessage() + "\"" +
                '}';
    }

    public void setApiCode(int apiCode) {
        this.apiCode = apiCode;
    }
}
