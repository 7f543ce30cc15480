/*
 * Lists the error codes that HTTP responses can carry. Each pairs a fixed user-facing message with
 * the HTTP status to answer with; both are set once in the constructor and only read through the
 * getters.
 */
package hu.lorvirix.ntak.escpos.model.enumeration;

import org.springframework.http.HttpStatus;

/**
 * A HTTP válaszokban visszaadott hibakódok, üzenetükkel és HTTP státuszukkal.
 */
public enum ResponseStatusCode {

    INTERNAL_SERVER_ERROR("Belső hiba lépett fel a kérés kiszolgálása során.", HttpStatus.INTERNAL_SERVER_ERROR),
    BAD_REQUEST("Hibás kérés.", HttpStatus.BAD_REQUEST),
    /**
     * A missing printer maps to 404 Not Found rather than to a server error.
     */
    DEVICE_NOT_CONNECTED("A nyomtató nincs csatlakoztatva.", HttpStatus.NOT_FOUND);

    private final String message;
    private final HttpStatus httpStatus;

    ResponseStatusCode(final String message, final HttpStatus httpStatus) {
        this.message = message;
        this.httpStatus = httpStatus;
    }

    public String getMessage() {
        return message;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
