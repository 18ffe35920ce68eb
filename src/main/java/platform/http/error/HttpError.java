/*
 * Transport-level failure carrying a message and the underlying cause.
 */
package platform.http.error;

public class HttpError extends Exception {
    public HttpError(String message, Throwable cause) {
        super(message, cause);
    }
}
