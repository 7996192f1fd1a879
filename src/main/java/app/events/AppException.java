/*
 * Unchecked exception with message-only, cause-only and message-plus-cause constructors.
 */
package app.events;

public class AppException extends RuntimeException{
    private static final long serialVersionUID = -2912559384646531479L;

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }

    public AppException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
