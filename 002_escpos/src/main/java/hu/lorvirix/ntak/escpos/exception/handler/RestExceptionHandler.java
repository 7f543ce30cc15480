/*
 * Converts exceptions escaping the controllers into ResponseDto bodies that hold an ErrorDto.
 * There are three paths: EscposClientHttpException keeps its own status code, message and params,
 * and bean-validation failures become BAD_REQUEST. Every other exception becomes
 * INTERNAL_SERVER_ERROR. Spring chooses the most specific @ExceptionHandler, so
 * EscposClientHttpException reaches its dedicated method even though the catch-all also matches.
 * Each path logs the ErrorDto with the exception at error level.
 */
package hu.lorvirix.ntak.escpos.exception.handler;

import hu.lorvirix.ntak.escpos.exception.EscposClientHttpException;
import hu.lorvirix.ntak.escpos.model.enumeration.ResponseStatusCode;
import hu.lorvirix.ntak.escpos.model.response.ErrorDto;
import hu.lorvirix.ntak.escpos.model.response.ResponseDto;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.NonNull;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class RestExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger log = LogManager.getLogger(RestExceptionHandler.class);
    private static final String HTTP_ERROR_MESSAGE = "Hiba lépett fel a HTTP kérés kiszolgálása során: {}";

    /**
     * The catch-all never puts the exception's own message into the body; the client sees only the
     * generic INTERNAL_SERVER_ERROR code and message.
     */
    @ExceptionHandler(Exception.class)
    public final ResponseEntity<ResponseDto<Object>> escposClientHttpException(final Exception exception) {

        ResponseEntity<ResponseDto<Object>> response =
                this.createResponseEntity(ResponseStatusCode.INTERNAL_SERVER_ERROR);

        // createResponseEntity always sets a body, so requireNonNull cannot fail here. Log4j
        // treats the trailing exception argument beyond the placeholder as a throwable and logs
        // its stack trace.
        log.error(HTTP_ERROR_MESSAGE, Objects.requireNonNull(response.getBody()).getError(), exception);

        return response;
    }

    @ExceptionHandler(EscposClientHttpException.class)
    public final ResponseEntity<ResponseDto<Object>> escposClientHttpException(final EscposClientHttpException exception) {
        // The code field comes from the status code's toString, the message from the status code,
        // and the params from the exception.
        ErrorDto errorDto =
                new ErrorDto(Objects.nonNull(exception.getStatusCode()) ? exception.getStatusCode().toString() : null,
                        exception.getStatusCode().getMessage(), exception.getParams());

        ResponseDto<Object> body = new ResponseDto<>(errorDto);

        // The HTTP status comes from the enum constant, so each ResponseStatusCode alone decides
        // what status the client receives.
        HttpStatus httpStatusCode = exception.getStatusCode().getHttpStatus();
        log.error(HTTP_ERROR_MESSAGE, errorDto, exception);

        return new ResponseEntity<>(body, httpStatusCode);
    }

    @Override
    @NonNull
    public ResponseEntity<Object> handleMethodArgumentNotValid(@NonNull MethodArgumentNotValidException exception,
                                                               @NonNull HttpHeaders headers, @NonNull HttpStatus status,
                                                               @NonNull WebRequest request) {
        ResponseEntity<ResponseDto<Object>> response = this.createResponseEntity(ResponseStatusCode.BAD_REQUEST);

        log.error("Validációs hiba lépett fel a HTTP kérés kiszolgálása során: {}",
                Objects.requireNonNull(response.getBody()).getError(), exception);

        // Re-wrapped because the overridden signature must return ResponseEntity<Object> rather
        // than ResponseEntity<ResponseDto<Object>>.
        return new ResponseEntity<>(response.getBody(), response.getStatusCode());
    }

    /**
     * Shared builder that uses the two-argument ErrorDto, so these responses carry no params.
     */
    private ResponseEntity<ResponseDto<Object>> createResponseEntity(
            final ResponseStatusCode responseStatusCode) {

        ErrorDto errorDto = new ErrorDto(responseStatusCode.toString(), responseStatusCode.getMessage());

        ResponseDto<Object> body = new ResponseDto<>(errorDto);

        HttpStatus httpStatusCode = responseStatusCode.getHttpStatus();

        return new ResponseEntity<>(body, httpStatusCode);
    }
}
