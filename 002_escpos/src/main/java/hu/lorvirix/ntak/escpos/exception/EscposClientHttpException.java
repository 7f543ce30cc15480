/*
 * Unchecked exception carrying a ResponseStatusCode that RestExceptionHandler turns into the HTTP
 * status and error body. Wrapping an arbitrary exception defaults the code to
 * INTERNAL_SERVER_ERROR.
 */
package hu.lorvirix.ntak.escpos.exception;

import hu.lorvirix.ntak.escpos.model.enumeration.ResponseStatusCode;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class EscposClientHttpException extends RuntimeException {

    protected final ResponseStatusCode statusCode;
    /**
     * Initialised to an immutable empty map and never reassigned, so error bodies built from this
     * exception carry no parameters.
     */
    private final Map<String, Serializable> params = Collections.emptyMap();

    public EscposClientHttpException(final ResponseStatusCode statusCode) {
        super(statusCode.getMessage());
        this.statusCode = statusCode;
    }

    /**
     * Keeps the wrapped exception as the cause, so its stack trace is logged by the handler.
     */
    public EscposClientHttpException(final Exception exception) {
        super(exception);
        statusCode = ResponseStatusCode.INTERNAL_SERVER_ERROR;
    }

    public ResponseStatusCode getStatusCode() {
        return statusCode;
    }

    public Map<String, Serializable> getParams() {
        return params;
    }
}
