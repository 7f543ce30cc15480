/*
 * Unchecked exception that the builder throws, with a message, when writing to its byte stream
 * fails.
 */
package hu.lorvirix.ntak.escpos.exception;

/**
 * ESC/POS muveletek soran fellépő kivétel.
 */
public final class EscPosInternalException extends RuntimeException {

    public EscPosInternalException(final String message) {
        super(message);
    }

    public EscPosInternalException(final Exception exception) {
        super(exception);
    }

}
