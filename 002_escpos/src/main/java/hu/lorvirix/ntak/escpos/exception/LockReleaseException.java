/*
 * Unchecked exception that either wraps an Exception or other Throwable as its cause, or carries
 * no cause.
 */
package hu.lorvirix.ntak.escpos.exception;

public class LockReleaseException extends RuntimeException {

    public LockReleaseException(final Exception exception) {
        super(exception);
    }

    public LockReleaseException(final Throwable throwable) {
        super(throwable);
    }

    public LockReleaseException() {
        super();
    }
}
