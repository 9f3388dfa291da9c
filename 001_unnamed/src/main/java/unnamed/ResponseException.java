/*
 * Exception that carries either a message or a numeric error code. getMessage formats a
 * non-negative code as "Response has error code=N" and otherwise returns the plain message.
 */
package unnamed;

public final class ResponseException extends Exception {
    private int errorCode;

    public ResponseException(String errorMessage) {
        super(errorMessage);
        this.errorCode = -1;
    }

    public ResponseException(int errorCode) {
        this.errorCode = -1;
        this.errorCode = errorCode;
    }

    public final String getMessage() {
        if (this.errorCode < 0) {
            return super.getMessage();
        }
        return new StringBuffer().append("Response has error code=").append(this.errorCode).toString();
    }
}
